/*
 * Robolectric tests of registration. One test runs the whole path: the login screen's register
 * button, the form and the trip back, where the new name is saved. The other submits a series of
 * forms that break local rules, then a taken name and then an attempt without a network. Local
 * failures set an error on the field at fault without showing the progress view. The taken name
 * goes to the server and comes back as errorUsernameTaken.
 */
package cz.cylalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private RegisterActivity activity;

    private void register(String name, String password, String passwordCheck, String email) {
        activity.usernameField.setText(name);
        activity.passwordField.setText(password);
        activity.passwordCheckField.setText(passwordCheck);
        activity.emailField.setText(email);
        activity.findViewById(R.id.register_button).performClick();
    }

    private String error(TextView field) {
        return String.valueOf(field.getError());
    }

    @Test
    public void registeringCreatesTheAccountAndLogsItIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.button_register).performClick();
        // The for-result record keeps the request, so the same request can be passed back to the
        // login screen in receiveResult.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
        register("dave", "secret", "secret", "dave@mail.example");
        // registerStatus is shown in onPreExecute, straight after the click, before the server has
        // answered.
        assertEquals(View.VISIBLE, activity.registerStatus.getVisibility());
        TestServer.await(activity::isFinishing);
        ShadowActivity result = shadowOf(activity);
        // The register screen's result code and intent are handed to the login screen here. The
        // login screen then finishes and saves the new name.
        shadowOf(login).receiveResult(request, result.getResultCode(), result.getResultIntent());
        TestServer.await(login::isFinishing);
        assertEquals("dave", RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("username", null));
    }

    @Test
    public void invalidTakenAndOfflineRegistrationsFail() {
        activity = Robolectric.setupActivity(RegisterActivity.class);
        // Each form breaks one rule in turn: an email without @, passwords that differ, a
        // two-letter password, an empty name and a name with a punctuation mark. Each sets an
        // error on the field at fault.
        register("eve", "secret", "secret", "eve.mail.example");
        assertEquals(activity.getString(0x7f07001b), error(activity.emailField));
        register("eve", "secret", "secreT", "eve@mail.example");
        assertEquals(activity.getString(0x7f07001e), error(activity.passwordField));
        register("eve", "ab", "ab", "eve@mail.example");
        assertEquals(activity.getString(0x7f07001c), error(activity.passwordField));
        register("", "secret", "secret", "eve@mail.example");
        assertEquals(activity.getString(0x7f070018), error(activity.usernameField));
        register("eve!", "secret", "secret", "eve@mail.example");
        assertEquals(activity.getString(0x7f07001d), error(activity.usernameField));
        // None of these local failures showed the progress view, so no request was sent.
        assertEquals(View.GONE, activity.registerStatus.getVisibility());

        register("alice", "secret", "secret", "alice@mail.example");
        // The taken name passes every local check, so the task runs; the wait ends when its
        // onPostExecute hides registerStatus again.
        TestServer.await(() -> activity.registerStatus.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.errorUsernameTaken), error(activity.usernameField));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register("eve", "secret", "secret", "eve@mail.example");
        // With no network an alert appears and the progress view stays hidden.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, activity.registerStatus.getVisibility());
    }
}
