/*
 * Keyboard action handler that starts a login when the editor action id is the login id or
 * IME_NULL.
 */
package cz.cylalio;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity loginActivity;

    LoginEditorActionListener(LoginActivity act) {
        loginActivity = act;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // IME_NULL is what a hardware Enter key reports; returning true consumes the action, while
        // false leaves any other action to the system.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            loginActivity.attemptLogin();
            return true;
        }
        return false;
    }
}
