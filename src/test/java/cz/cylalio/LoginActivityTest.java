/*
 * Robolectric tests of the login screen, run against the TestServer rule. A known user logs in
 * through the button or the keyboard action and is saved to the prefs preferences, with remember
 * following the autologin box. An empty name, an unknown name and a missing network all fail
 * without saving. Back without a saved user keeps the screen, and the portal link opens the
 * portal. Background work is awaited with TestServer.await.
 */
package cz.cylalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private LoginActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private void signIn(String name) {
        activity.emailField.setText(name);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void knownUserLogsInAndIsRemembered() {
        activity.autologinCheck.setChecked(true);
        signIn("alice");
        // A successful login finishes the activity, so the test waits for isFinishing before
        // reading the saved preferences.
        TestServer.await(activity::isFinishing);
        assertEquals("alice", prefs().getString("username", null));
        assertTrue(prefs().getBoolean("remember", false));
    }

    @Test
    public void keyboardActionLogsIn() {
        activity.emailField.setText("bob");
        activity.emailField.onEditorAction(R.id.login);
        TestServer.await(activity::isFinishing);
        assertEquals("bob", prefs().getString("username", null));
        // Autologin is left unchecked, so remember must be stored as false; the default of true
        // proves the value was written.
        assertFalse(prefs().getBoolean("remember", true));
    }

    @Test
    public void emptyUnknownAndOfflineLoginsFail() {
        signIn("");
        // An empty name is refused before any task starts, so loginTask stays null.
        assertEquals(activity.getString(0x7f070018), activity.emailField.getError().toString());
        assertNull(activity.loginTask);

        signIn("nobody");
        // loginTask goes back to null when the login task ends, which is what this wait relies on.
        TestServer.await(() -> activity.loginTask == null);
        assertEquals(activity.getString(R.string.dialogLoginTextUser), activity.emailField.getError().toString());
        assertFalse(activity.isFinishing());
        // A failed login leaves no saved name behind.
        assertFalse(prefs().contains("username"));

        // With no active network the login fails at once with the alert and still starts no task.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("alice");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(activity.loginTask);
    }

    @Test
    public void backWithoutSavedUserKeepsTheScreenAndPortalLinkOpensPortal() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.portalLink).performClick();
        assertEquals("http://www.portal.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
