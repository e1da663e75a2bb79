/*
 * Click handler for the stats screen's dialogs; onClick does nothing, so any closing is left to
 * the dialog itself.
 */
package cz.cylalio;

import android.content.DialogInterface;

final class StatsDialogClickListener implements DialogInterface.OnClickListener {

	final StatsActivity statsActivity;

	StatsDialogClickListener(StatsActivity act) {
		statsActivity = act;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) { }
}
