/*
 * Click handler for the surf screen's dialogs; onClick does nothing, so any closing is left to the
 * dialog itself.
 */
package cz.cylalio;

import android.content.DialogInterface;

final class SurfDialogClickListener implements DialogInterface.OnClickListener {

	final SurfActivity surfActivity;

	SurfDialogClickListener(SurfActivity act) {
		surfActivity = act;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) { }
}
