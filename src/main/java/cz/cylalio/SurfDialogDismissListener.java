/*
 * Calls resetDialogShown when the surf screen's alert is dismissed, so a later failure can show
 * the alert again; until then repeated failures add no new dialog.
 */
package cz.cylalio;

import android.content.DialogInterface;

//lets the alert dialog show again once it is dismissed
final class SurfDialogDismissListener implements DialogInterface.OnDismissListener {

	final SurfActivity surfActivity;

	SurfDialogDismissListener(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		SurfActivity.resetDialogShown(surfActivity);
	}
}
