/*
 * Loads the user's account record for the stats screen in the background and fills seven figure
 * views through tagValue. No network, a failed fetch or a record with an empty kredit all end in
 * the alert dialog instead. Either way the refresh progress is then stopped, once the options menu
 * exists.
 */
package cz.cylalio;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;

//loads the user's record and shows its figures
final class StatsTask extends AsyncTask<Void, Void, String> {

	final StatsActivity statsActivity;

	StatsTask(StatsActivity act) {
		statsActivity = act;
	}

	//the text between <tag> and </tag>, or an empty string
	static String tagValue(String xml, String tag) {
		// Only the first occurrence of each tag is used, with no nesting or attributes. Example:
		// in <kredit>10</kredit> start is 0, the value begins at 0 + 6 + 2 = 8 and the closing tag
		// is at 10, giving 10.
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		// A missing opening tag, or a closing tag that is missing or placed before it, gives an
		// empty string rather than an exception.
		return start < 0 || end < start ? "" : xml.substring(start + tag.length() + 2, end);
	}

	@Override
	protected final String doInBackground(Void[] params) {
		if (!StatsActivity.isOnline(statsActivity)) return null;
		try {
			String xml = StatsActivity.fetchText("http://www.surfexchange.example/android?name=".concat(URLEncoder.encode(statsActivity.username, "UTF-8")));
			return tagValue(xml, "kredit").length() == 0 ? null : xml;		//empty account data: no stats
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(String xml) {
		if (xml == null) {
			StatsActivity.showAlertDialog(statsActivity);
		} else {
			statsActivity.creditsView.setText(tagValue(xml, "kredit"));
			statsActivity.hitsView.setText(tagValue(xml, "hits"));
			statsActivity.earningsView.setText(tagValue(xml, "paykr"));
			statsActivity.rankView.setText(tagValue(xml, "rank"));
			statsActivity.referralsView.setText(tagValue(xml, "referrals"));
			statsActivity.dailyView.setText(tagValue(xml, "daily"));
			statsActivity.totalView.setText(tagValue(xml, "total"));
		}
		if (statsActivity.optionsMenu != null) StatsActivity.stopLoading(statsActivity);		//no menu yet: no progress shown
	}
}
