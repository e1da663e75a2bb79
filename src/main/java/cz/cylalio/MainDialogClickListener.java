/*
 * Dialog button handler for the main activity; its onClick is empty, so a click only triggers the
 * dialog's default dismissal.
 */
package cz.cylalio;

import android.content.DialogInterface;

final class MainDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    MainDialogClickListener(MainActivity act) {
        mainActivity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) { }
}
