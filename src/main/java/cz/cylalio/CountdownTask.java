/*
 * Counts a site's viewing time down on a background thread, once a second, and shows each
 * remaining value in timeView. When the count ends it credits the visit in counterView and
 * refreshes the credit figures. For surf type 0 it then asks for the next site at once; for other
 * types it shows the rating controls instead.
 */
package cz.cylalio;

import android.os.AsyncTask;
import android.view.View;

//counts the seconds of the site down while surfing is active
final class CountdownTask extends AsyncTask<Integer, Integer, Boolean> {

	final SurfActivity surfActivity;

	CountdownTask(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	protected final Boolean doInBackground(Integer[] params) {
		int left = params[0];
		// isCancelled lets a skip or a change of type stop the loop between ticks, and
		// cancel(true) also interrupts the sleep, which the catch turns into an early return.
		while (left > 0 && !isCancelled()) {
			publishProgress(left);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return false;
			}
			// Seconds only go down while surfActive is set, so a pause holds the count; the loop
			// keeps sleeping and publishes the same value again.
			if (surfActivity.surfActive) left--;
		}
		return true;
	}

	@Override
	protected final void onProgressUpdate(Integer[] left) {
		surfActivity.timeView.setText(String.valueOf(left[0]));
	}

	@Override
	protected final void onPostExecute(Boolean finished) {
		surfActivity.timeView.setText("0");
		surfActivity.counter++;
		surfActivity.counterView.setText(String.valueOf(surfActivity.counter));
		new SiteInfoTask(surfActivity).execute();
		if (surfActivity.surfType == 0) {
			surfActivity.requestTask = new SurfUrlTask(surfActivity);
			surfActivity.requestTask.execute(surfActivity.surfTypes[0], "1");
		} else {
			surfActivity.controlsLayout.setVisibility(View.VISIBLE);
		}
	}
}
