/*
 * Waits about half a second on a background thread, then calls MainActivity.onDelayFinished on the
 * UI thread; the result is always true.
 */
package cz.cylalio;

import android.os.AsyncTask;

final class MainDelayTask extends AsyncTask<Void, Void, Boolean> {
	
    final MainActivity mainActivity;

    MainDelayTask(MainActivity act) {
    	mainActivity = act;
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return runDelay();
    }

    @Override
    protected final void onPostExecute(Boolean success) {
    	MainActivity.onDelayFinished(mainActivity);
    }
    
    private Boolean runDelay() {
		float timeout = Float.valueOf("0.5");
		float counter = 0;
        float delay = Float.valueOf("0.1");
        // Each pass sleeps 100 ms and adds 0.1, so five or six passes run, depending on float
        // rounding, before counter passes 0.5; cancelling ends the loop early.
        while (counter <= timeout && !isCancelled()) {
	        try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
	        counter+=delay;
		}
        return true;        //simple task that does not check if it was a success
	}

}
