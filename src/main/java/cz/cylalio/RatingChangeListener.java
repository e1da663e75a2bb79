/*
 * Turns a user's star rating into the request for the next site of the current type, sending the
 * whole number of stars as the task's third parameter.
 */
package cz.cylalio;

import android.view.View;
import android.widget.RatingBar;

//sends the user's rating of the site with the request for the next one
final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	final SurfActivity surfActivity;

	RatingChangeListener(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// setRating(0) below fires this listener again with fromUser false; returning here keeps
		// that call from sending a second request.
		if (!fromUser) return;
		surfActivity.controlsLayout.setVisibility(View.GONE);
		ratingBar.setRating(0);
		surfActivity.requestTask = new SurfUrlTask(surfActivity);
		surfActivity.requestTask.execute(surfActivity.surfTypes[surfActivity.surfType], "1", String.valueOf((int) rating));
	}
}
