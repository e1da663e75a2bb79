/*
 * Dialog button handler for the login activity whose onClick does nothing, so only the dialog's
 * own default dismissal happens.
 */
package cz.cylalio;

import android.content.DialogInterface;

final class LoginDialogClickListener implements DialogInterface.OnClickListener {

    final LoginActivity loginActivity;

    LoginDialogClickListener(LoginActivity act) {
        loginActivity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) { }
}
