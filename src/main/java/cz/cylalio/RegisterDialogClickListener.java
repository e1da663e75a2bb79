/*
 * Dialog button handler for the register activity; its onClick is empty, so a click only triggers
 * the dialog's default dismissal.
 */
package cz.cylalio;

import android.content.DialogInterface;

final class RegisterDialogClickListener implements DialogInterface.OnClickListener {

	final RegisterActivity registerActivity;

	RegisterDialogClickListener(RegisterActivity act) {
		registerActivity = act;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) { }
}
