/*
 * Fetches the user's account record in the background and writes its kredit and paykr values into
 * the surf screen's credits and earnings views. A failed fetch leaves both views as they were.
 */
package cz.cylalio;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;

//shows the user's credits and paid credits
final class SiteInfoTask extends AsyncTask<Void, Void, String> {

	final SurfActivity surfActivity;

	SiteInfoTask(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	protected final String doInBackground(Void[] params) {
		try {
			// UnsupportedEncodingException is an IOException, so an encoding failure also ends in
			// the null result.
			return SurfActivity.fetchText("http://www.surfexchange.example/android?name=".concat(URLEncoder.encode(surfActivity.username, "UTF-8")));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(String xml) {
		if (xml == null) return;
		surfActivity.creditsView.setText(StatsTask.tagValue(xml, "kredit"));
		surfActivity.earningsView.setText(StatsTask.tagValue(xml, "paykr"));
	}
}
