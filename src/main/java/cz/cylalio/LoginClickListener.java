/*
 * Click handler that calls the activity's attemptLogin for any click, whichever view was clicked.
 */
package cz.cylalio;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    LoginClickListener(LoginActivity act) {
        loginActivity = act;
    }

    @Override
    public final void onClick(View view) {
        loginActivity.attemptLogin();
    }
}
