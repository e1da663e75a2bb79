/*
 * Starts a countdown only for the page load that follows a site request. A non-empty pendingUrl
 * marks such a load. Clearing it first means any later page finish only updates currentUrl.
 */
package cz.cylalio;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//starts the countdown once the site asked for has loaded
final class SurfWebViewClient extends WebViewClient {

	final SurfActivity surfActivity;

	SurfWebViewClient(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		surfActivity.currentUrl = url;
		if (surfActivity.pendingUrl.length() > 0) {
			surfActivity.pendingUrl = "";
			surfActivity.timerTask = new CountdownTask(surfActivity);
			//on the pool: a running countdown must not hold up the next site's request
			surfActivity.timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, surfActivity.pendingCount);
		}
	}
}
