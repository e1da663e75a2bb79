/*
 * Animation listener that, once a login-form animation ends, sets the form's final visibility from
 * the hide flag.
 */
package cz.cylalio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideViewAnimatorListener extends AnimatorListenerAdapter {

    final LoginActivity loginActivity;
    /**
     * True collapses the form to GONE so it frees its layout space; false makes it VISIBLE again.
     */
    final boolean hide;

    HideViewAnimatorListener(LoginActivity act, boolean hide) {
        loginActivity = act;
        this.hide = hide;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        loginActivity.loginForm.setVisibility(this.hide ? View.GONE : View.VISIBLE);
    }
}
