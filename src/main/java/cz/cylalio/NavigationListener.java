/*
 * Handles a new choice in the action bar's list. It stores the surf type and cancels any running
 * countdown so the old site earns nothing. It then hides the rating controls, rebuilds the menu
 * and requests the first site of the chosen type.
 */
package cz.cylalio;

import android.app.ActionBar;
import android.view.View;

//switches the surf type chosen in the action bar's list
final class NavigationListener implements ActionBar.OnNavigationListener {

	final SurfActivity surfActivity;

	NavigationListener(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	public final boolean onNavigationItemSelected(int position, long id) {
		surfActivity.surfType = position;
		if (surfActivity.timerTask != null) surfActivity.timerTask.cancel(true);
		surfActivity.controlsLayout.setVisibility(View.GONE);
		surfActivity.invalidateOptionsMenu();
		surfActivity.requestTask = new SurfUrlTask(surfActivity);
		surfActivity.requestTask.execute(surfActivity.surfTypes[position], "1");
		return SurfActivity.setSurfActive(surfActivity);
	}
}
