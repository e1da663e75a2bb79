/*
 * Robolectric tests that drive SurfActivity through whole surf rounds against the TestServer rule.
 * Each test opens the surf from its tile on the main screen and waits for the request task. It
 * then repeats a loop: wait for pendingUrl, call onPageFinished by hand to start the countdown,
 * and wait for the counter, the credits or the next site. The tests cover autosurf, manual rating,
 * the best-rated list, pause, skip, pay surf, video surf, the background notification, the
 * progress bar and the offline alert.
 */
package cz.cylalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SurfActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private ActivityController<SurfActivity> controller;
    private SurfActivity activity;

    @Before
    public void setUp() {
        // A remembered user keeps MainActivity on its tiles instead of sending it to the login
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("username", "alice").putBoolean("remember", true).commit();
    }

    //opens the surf from its tile; Robolectric's spinner reports the first selection twice,
    //so the app asks for two sites and shows the second
    private void surf(int type) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.getWindow().getDecorView().findViewWithTag(String.valueOf(type)).performClick();
        controller = Robolectric.buildActivity(SurfActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        // The wait ends once the latest request task has finished, so its site has been handed to
        // the web view.
        TestServer.await(() -> activity.requestTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    //waits for the next site and plays its page load; returns the site shown in the status
    private String nextSite() {
        // SurfUrlTask sets pendingUrl and onPageFinished clears it, so a non-empty value means a
        // site is waiting. Passing the last loaded URL to onPageFinished starts the countdown as a
        // finished load would.
        TestServer.await(() -> !activity.pendingUrl.isEmpty());
        activity.webView.getWebViewClient().onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        return activity.statusView.getText().toString();
    }

    private void awaitText(View view, String text) {
        TestServer.await(() -> text.equals(((android.widget.TextView) view).getText().toString()));
    }

    private void rate(int stars) {
        // The listener is called directly with fromUser true, as a touch would call it; a call
        // with false would be ignored.
        activity.ratingBar.getOnRatingBarChangeListener().onRatingChanged(activity.ratingBar, stars, true);
    }

    private void select(int itemId) {
        // Going through onOptionsItemSelected runs the activity's own menu handling for the item.
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(itemId));
    }

    @Test
    public void autosurfGoesFromSiteToSiteEarningCredits() {
        surf(0);
        // In autosurf each countdown's end requests the next site itself, so nextSite can follow
        // at once. Over three sites the credits read 10, 11 and 12 while the counter reaches 2.
        assertEquals("http://alice.example/", nextSite());
        awaitText(activity.creditsView, "10");
        assertEquals("http://bob.example/", nextSite());
        assertEquals("1", activity.counterView.getText().toString());
        awaitText(activity.creditsView, "11");
        nextSite();
        awaitText(activity.counterView, "2");
        awaitText(activity.creditsView, "12");
    }

    @Test
    public void manualRatingLoadsTheNextSiteAndBestShowsTheBestRatedFirst() {
        surf(1);
        assertEquals("http://alice.example/", nextSite());
        // For surf type 1 the countdown's end shows the rating controls instead of fetching, so
        // the wait is for them.
        TestServer.await(() -> activity.controlsLayout.getVisibility() == View.VISIBLE);
        awaitText(activity.creditsView, "11");
        // Rating hides the controls, resets the bar to 0 and requests the next site with a rating
        // of 5.
        rate(5);
        assertEquals(View.GONE, activity.controlsLayout.getVisibility());
        assertEquals(0f, activity.ratingBar.getRating(), 0);
        assertEquals("http://bob.example/", nextSite());
        // Type 2 starts again from the site just rated 5, as the first of the best-rated.
        new NavigationListener(activity).onNavigationItemSelected(2, 2);     //the list's choice, reported once
        assertEquals("http://alice.example/", nextSite());
        // With type 2 selected, none of the menu's items are visible.
        assertFalse(activity.optionsMenu.hasVisibleItems());
    }

    @Test
    public void pauseHoldsTheCountdownAndSkipIsNotCredited() throws Exception {
        surf(0);
        nextSite();
        select(R.id.menu_nextpause);
        assertFalse(activity.surfActive);
        assertEquals(activity.getString(R.string.tabResume), activity.optionsMenu.findItem(R.id.menu_nextpause).getTitle());
        // One and a half seconds of pause would span at least one tick, yet the counter stays
        // empty, so nothing was counted.
        Thread.sleep(1500);
        TestServer.await(() -> true);
        assertEquals("", activity.counterView.getText().toString());
        select(R.id.menu_nextpause);
        // Resuming lets the held countdown run out, which is what raises the counter to 1 and the
        // credits to 11.
        assertTrue(activity.surfActive);
        awaitText(activity.counterView, "1");
        awaitText(activity.creditsView, "11");
        nextSite();
        select(R.id.menu_skip);
        // Skip disables its item until SurfUrlTask enables it again with the new site. The server
        // still shows 11 credits, so the skipped site earned nothing.
        assertFalse(activity.optionsMenu.findItem(R.id.menu_skip).isEnabled());
        TestServer.await(() -> activity.optionsMenu.findItem(R.id.menu_skip).isEnabled());
        assertTrue(StatsActivity.fetchText("http://www.surfexchange.example/android?name=alice").contains("<kredit>11<"));
    }

    @Test
    public void paySurfEarnsPaidCredits() {
        surf(3);
        assertEquals("http://bob.example/offer", nextSite());
        // Pay surf raises the paid credits to 2 while the ordinary credits stay at 10.
        awaitText(activity.earningsView, "2");
        assertEquals("10", activity.creditsView.getText().toString());
    }

    @Test
    public void videoSurfLoadsTheEmbedPageAndHidesControlsInLandscape() {
        surf(4);
        assertEquals("http://www.youtube.com/watch?v=Ab12Cd34Ef5", nextSite());
        // statusView keeps the watch URL, while the web view has loaded the autoplaying embed page
        // for the same video id.
        assertEquals("http://www.youtube.com/embed/Ab12Cd34Ef5?autoplay=1", shadowOf(activity.webView).getLastLoadedUrl());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration hides the controls view through onConfigurationChanged.
        activity.onConfigurationChanged(landscape);
        assertEquals(View.GONE, activity.findViewById(R.id.controlsSurfView).getVisibility());
    }

    @Test
    public void autosurfInTheBackgroundKeepsANotification() {
        surf(0);
        nextSite();
        // Pausing while autosurf runs posts a notification that names the current site. The next
        // site replaces its text, and resuming removes it.
        controller.pause();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(666);
        assertEquals(activity.getString(R.string.actionBackgroundContent) + ": http://alice.example/",
                shadowOf(notification).getContentText().toString());
        nextSite();
        assertEquals(activity.getString(R.string.actionBackgroundContent) + ": http://bob.example/",
                shadowOf(shadowOf(notifications).getNotification(666)).getContentText().toString());
        controller.resume();
        assertNull(shadowOf(notifications).getNotification(666));
    }

    @Test
    public void progressShowsWhileLoadingStatusOpensTheSiteAndBackFinishes() {
        surf(1);
        // Below 100 the bar shows and holds the value; at 100 it is hidden.
        activity.webView.getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        activity.webView.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        nextSite();
        // Clicking the status opens the shown site with a view intent, and back finishes the surf
        // screen.
        activity.statusView.performClick();
        assertEquals("http://alice.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheAlertOnceUntilDismissed() {
        surf(0);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, skip's request fails and shows the alert. A second failure while it is still
        // shown adds no dialog, and only after dismissal does a third failure open another.
        select(R.id.menu_skip);
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        select(R.id.menu_skip);
        TestServer.await(() -> activity.requestTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        select(R.id.menu_skip);
        TestServer.await(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
    }
}
