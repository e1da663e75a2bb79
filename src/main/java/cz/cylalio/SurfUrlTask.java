/*
 * Requests the next site from the surf API off the UI thread and hands it to the web view on the
 * UI thread. The URL goes into pendingUrl and statusView, and the seconds go into pendingCount.
 * Any running countdown is cancelled and the skip item is enabled again. SurfWebViewClient starts
 * the new countdown from pendingUrl and pendingCount once the page has loaded. A device that is
 * offline, a failed fetch or a malformed reply brings up the alert instead.
 */
package cz.cylalio;

import android.os.AsyncTask;
import android.view.MenuItem;

import java.io.IOException;
import java.net.URLEncoder;

//asks the server for the next site: params type, count and an optional rating of the last site
final class SurfUrlTask extends AsyncTask<String, Void, String[]> {

	final SurfActivity surfActivity;

	SurfUrlTask(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	protected final String[] doInBackground(String[] params) {
		if (!SurfActivity.isOnline(surfActivity)) return null;
		try {
			// The rating parameter is added only when a third task parameter was given, as
			// RatingChangeListener does.
			String url = "http://www.surfexchange.example/api_android.php?name=" + URLEncoder.encode(surfActivity.username, "UTF-8")
					+ "&type=" + params[0] + "&count=" + params[1] + "&key=" + surfActivity.dailyKey
					+ (params.length > 2 ? "&rating=" + params[2] : "");
			String[] site = SurfActivity.fetchText(url).trim().split("\\s+");		//URL SECONDS
			// The reply must be exactly two whitespace-separated tokens, the second all digits: a
			// URL followed by 15 gives that URL and 15. A reply with three tokens or a non-numeric
			// second token gives null.
			return site.length == 2 && site[1].matches("\\d+") ? site : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(String[] site) {
		if (site == null) {
			SurfActivity.showAlertDialog(surfActivity);
			return;
		}
		// Cancelling here means a countdown still running for the previous site is never credited.
		if (surfActivity.timerTask != null) surfActivity.timerTask.cancel(true);
		// Surf type 4 loads an autoplaying embed page built from the video id, while statusView
		// still shows the URL the server sent.
		surfActivity.pendingUrl = surfActivity.surfType == 4
				? "http://www.youtube.com/embed/" + SurfActivity.extractVideoId(site[0]) + "?autoplay=1" : site[0];
		surfActivity.pendingCount = Integer.parseInt(site[1]);
		surfActivity.statusView.setText(site[0]);
		surfActivity.webView.loadUrl(surfActivity.pendingUrl);
		MenuItem skipItem = surfActivity.optionsMenu == null ? null : surfActivity.optionsMenu.findItem(R.id.menu_skip);
		// Skip is disabled while its request runs; it is enabled again only when a new site has
		// arrived.
		if (skipItem != null) skipItem.setEnabled(true);
		// While paused in the background, showNotification is called again for each new site.
		if (surfActivity.pausedInBackground) surfActivity.showNotification();
	}
}
