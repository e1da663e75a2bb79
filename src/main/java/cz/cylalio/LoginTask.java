/*
 * Checks a login off the UI thread and reports the result back on it. doLogin fetches account data
 * for the entered email and returns a three-way Boolean: true after saving the username and
 * remember flag to the "prefs" store, false for empty account data, and null when the request
 * throws IOException. onPostExecute maps null to a server-unreachable error, true to analytics and
 * finishing the activity, and false to an invalid-user error on the email field.
 */
package cz.cylalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URLEncoder;

public final class LoginTask extends AsyncTask<Void, Void, Boolean> {
	
    final LoginActivity loginActivity;

    public LoginTask(LoginActivity act) {
        loginActivity = act;
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return doLogin();
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        // Progress and login state are reset before any branch, so they are also cleared on the
        // early return for null.
        LoginActivity.hideProgress(loginActivity);
        LoginActivity.resetLoginState(loginActivity);
        if (success == null) {			//the server could not be reached
            loginActivity.emailField.setError(String.format(loginActivity.getString(R.string.dialogAlertText), loginActivity.getString(R.string.app_name)));
            loginActivity.emailField.requestFocus();
            return;
        }
        if (success) {
        	if (Build.VERSION.SDK_INT > 15) {
				FlurryAgent.setUserId(loginActivity.email);
				FlurryAgent.logEvent("UserLoggedIn");
			}
            loginActivity.finish();
        } else {
        	if (Build.VERSION.SDK_INT > 15) {
        		loginActivity.emailField.setError(loginActivity.getString(R.string.dialogLoginTextUser));
                loginActivity.emailField.requestFocus();
			} else {
				// On API 15 and lower the same error is shown through a LoginErrorRunnable posted
				// to the UI thread.
				loginActivity.runOnUiThread(new LoginErrorRunnable(this));
			}
        }
    }

    @Override
    protected final void onProgressUpdate(Void[] progress) {}

    private Boolean doLogin() {
    	try {
    		// The email is URL-encoded as UTF-8, so characters such as "@" or spaces survive in
    		// the query string.
    		String xmlResponse = LoginActivity.fetchText("http://www.surfexchange.example/android?name=".concat(URLEncoder.encode(loginActivity.email, "UTF-8")));
    		if (xmlResponse.trim().equals("<uzivatel><kredit></kredit><paykr></paykr></uzivatel>")) return false;				//empty account data means the login failed
    	    SharedPreferences.Editor editor = loginActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		    editor.putString("username", loginActivity.email);
		    editor.putBoolean("remember", loginActivity.autologinCheck.isChecked());
		    editor.commit();
		    return true;
		} catch (IOException e) {
			// Null is a third outcome, distinct from false, which onPostExecute reads as "server
			// could not be reached".
			return null;
		}
    }

    @Override
    protected final void onCancelled() {
        LoginActivity.hideProgress(loginActivity);
        LoginActivity.resetLoginState(loginActivity);
    }
}
