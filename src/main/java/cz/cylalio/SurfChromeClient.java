/*
 * Mirrors the web view's loading progress in the surf screen's progress bar, showing the bar below
 * 100 and hiding it at 100.
 */
package cz.cylalio;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

//shows the loading progress of the site
final class SurfChromeClient extends WebChromeClient {

	final SurfActivity surfActivity;

	SurfChromeClient(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		surfActivity.progressBar.setProgress(progress);
		surfActivity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}
