/*
 * Animation-end listener that fixes the final visibility of the activity's loginStatus view from
 * the show flag.
 */
package cz.cylalio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

//Sets the visibility of the login status view when the animation ends
final class ShowViewAnimatorListener extends AnimatorListenerAdapter {

    final LoginActivity loginActivity;
    /**
     * True leaves the status view VISIBLE; false sets it to GONE, so it takes no layout space.
     */
    final boolean show;

    ShowViewAnimatorListener(LoginActivity act, boolean show) {
        loginActivity = act;
        this.show = show;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        loginActivity.loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
