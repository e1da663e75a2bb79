/*
 * Robolectric tests of the stats screen, opened from the main screen's stats tile. A known user's
 * seven figures are shown. A refresh shows a progress action view until it ends and then reflects
 * sites surfed meanwhile, and the home item closes the screen. An unknown user or a lost network
 * shows an alert, a new one for each failure.
 */
package cz.cylalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SurfServer;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    /**
     * The user is saved as remembered so MainActivity stays on its tiles, and StatsActivity is
     * then built from the intent the stats tile started.
     */
    private StatsActivity openStats(String username) {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("username", username).putBoolean("remember", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.statsTile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
    }

    /**
     * Joins the texts of the seven views with spaces in a fixed order: credits, hits, earnings,
     * rank, referrals, daily and total.
     */
    private String figures(StatsActivity stats) {
        StringBuilder shown = new StringBuilder();
        for (TextView view : new TextView[] {stats.creditsView, stats.hitsView, stats.earningsView, stats.rankView,
                stats.referralsView, stats.dailyView, stats.totalView}) {
            shown.append(view.getText()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void statsTileShowsTheUsersFigures() {
        StatsActivity stats = openStats("alice");
        TestServer.await(() -> stats.totalView.length() > 0);
        assertEquals("alice", ((TextView) stats.findViewById(R.id.usernameStatsView)).getText().toString());
        assertEquals("10 0 1 1 1 0 0", figures(stats));
    }

    @Test
    public void refreshShowsProgressAndTheViewsSurfedSince() throws Exception {
        StatsActivity stats = openStats("alice");
        TestServer.await(() -> stats.totalView.length() > 0);
        // Two surf requests for the same user with that day's key, made directly outside the app,
        // change the record before the refresh.
        String surf = "http://www.surfexchange.example/api_android.php?name=alice&type=auto&count=1&key=" + SurfServer.dailyKey("alice");
        StatsActivity.fetchText(surf);
        Thread.sleep(1100);
        StatsActivity.fetchText(surf);
        shadowOf(stats).clickMenuItem(R.id.menu_refresh_stats);
        // refreshItem carries an action view while the refresh runs, and it is removed when the
        // task ends, which the next wait relies on.
        assertNotNull(stats.refreshItem.getActionView());
        TestServer.await(() -> stats.refreshItem.getActionView() == null);
        // Against the first load's 10 0 1 1 1 0 0, credits, daily and total have each risen by
        // one.
        assertEquals("11 0 1 1 1 1 1", figures(stats));
        shadowOf(stats).clickMenuItem(android.R.id.home);
        assertTrue(stats.isFinishing());
    }

    @Test
    public void unknownUserOrOfflineShowsTheAlert() {
        StatsActivity stats = openStats("nobody");
        // The unknown user's record has an empty kredit, which StatsTask turns into null and so
        // into the alert.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ConnectivityManager) stats.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(stats).clickMenuItem(R.id.menu_refresh_stats);
        TestServer.await(() -> stats.refreshItem.getActionView() == null);
        // assertNotSame shows the failed offline refresh opened a second dialog rather than
        // reusing the first one.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }
}
