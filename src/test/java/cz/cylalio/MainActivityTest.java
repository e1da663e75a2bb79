/*
 * Robolectric tests of the tile screen. With no saved user it opens the login screen. With a
 * remembered user it stays, and each surf tile, found by a tag holding its surf type, starts
 * SurfActivity with that type in the surftype extra. After a return from a surf, tile clicks are
 * ignored until returningFromSurf clears. The menu opens the admin and portal pages, and logout
 * removes the saved name and returns to login.
 */
package cz.cylalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private MainActivity loggedIn() {
        // commit writes synchronously, so the saved user is in place before setupActivity runs the
        // activity's lifecycle.
        prefs().edit().putString("username", "alice").putBoolean("remember", true).commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void withoutSavedUserOpensLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberedUserStaysOnTilesAndSurfTileStartsSurf() {
        MainActivity activity = loggedIn();
        // No started activity shows that a remembered user is not sent to the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.getWindow().getDecorView().findViewWithTag("3").performClick();
        Intent surf = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurfActivity.class.getName(), surf.getComponent().getClassName());
        assertEquals(3, surf.getIntExtra("surftype", -1));
    }

    @Test
    public void afterASurfTheTilesWaitForTheDelay() {
        prefs().edit().putString("username", "alice").putBoolean("remember", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View tile = activity.getWindow().getDecorView().findViewWithTag("1");
        tile.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Pause, stop, restart, start and resume replay a return from the surf screen, after which
        // returningFromSurf is expected to be set.
        controller.pause().stop().restart().start().resume();
        tile.performClick();
        // A click during that delay starts nothing; once returningFromSurf turns false the same
        // tile starts a surf again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestServer.await(() -> !activity.returningFromSurf);
        tile.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuLogsOutAndOpensAdminAndPortal() {
        MainActivity activity = loggedIn();
        shadowOf(activity).clickMenuItem(R.id.action_admin);
        assertEquals("http://www.portal.example/administrace", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.portalLink).performClick();
        assertEquals("http://www.portal.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Logout removes the saved name itself, not just the remember flag, and opens the login
        // screen.
        assertFalse(prefs().contains("username"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
