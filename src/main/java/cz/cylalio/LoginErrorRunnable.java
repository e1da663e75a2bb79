/*
 * Runnable for the UI thread that puts the invalid-user error on the email field and moves focus
 * to it.
 */
package cz.cylalio;

final class LoginErrorRunnable implements Runnable {
	final LoginTask loginTask;

    LoginErrorRunnable(LoginTask loginTaskObj) {
    	loginTask = loginTaskObj;
    }

    @Override
    public final void run() {
    	loginTask.loginActivity.emailField.setError(loginTask.loginActivity.getString(R.string.dialogLoginTextUser));
		loginTask.loginActivity.emailField.requestFocus();
    }
}
