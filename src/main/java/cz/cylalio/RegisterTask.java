/*
 * Registers a new account in three steps. onPreExecute runs on the UI thread; it shows the
 * progress view and builds the URL-encoded query from the form. doInBackground first checks that
 * the name is free and then sends the query. onPostExecute hides the progress view and, going by
 * the three-way result, finishes the registration, flags the name field or shows the alert.
 */
package cz.cylalio;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

//checks the chosen name and creates the account on the server
final class RegisterTask extends AsyncTask<Void, Void, Boolean> {

    final RegisterActivity registerActivity;
    private String query;

    RegisterTask(RegisterActivity act) {
        registerActivity = act;
    }

    @Override
    protected final void onPreExecute() {
        registerActivity.registerStatus.setVisibility(View.VISIBLE);
        // Every form value passes through encode, so a space or an ampersand in a field can't
        // split the query; subscribe is sent as 1 or 0.
        query = "name=" + encode(registerActivity.usernameField.getText())
                + "&password=" + encode(registerActivity.passwordField.getText())
                + "&email=" + encode(registerActivity.emailField.getText())
                + "&sex=" + encode(registerActivity.sexSpinner.getSelectedItem())
                + "&age=" + encode(registerActivity.ageSpinner.getSelectedItem())
                + "&subscribe=" + (registerActivity.subscribeCheck.isChecked() ? "1" : "0");
    }

    //true: created, false: the name is taken, null: the server could not be reached
    @Override
    protected final Boolean doInBackground(Void[] params) {
        // A taken name returns false without calling the register address, so the user sees the
        // same name error as when the server refuses.
        if (!registerActivity.isUsernameAvailable(registerActivity.usernameField.getText().toString())) return false;
        try {
            String xmlResponse = LoginActivity.fetchText("http://www.portal.example/android_register?".concat(query));
            // Only a reply equal to the empty record, with no credit values and ignoring
            // surrounding whitespace, counts as a refusal; any other reply is taken as a created
            // account.
            return !xmlResponse.trim().equals("<uzivatel><kredit></kredit><paykr></paykr></uzivatel>");
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Boolean created) {
        registerActivity.registerStatus.setVisibility(View.GONE);
        if (created == null) {
            RegisterActivity.showAlertDialog(registerActivity);
        } else if (created) {
            RegisterActivity.finishRegistration(registerActivity);
        } else {
            registerActivity.usernameField.setError(registerActivity.getText(R.string.errorUsernameTaken));
            registerActivity.usernameField.requestFocus();
        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is only
     * rethrown unchecked. A null value fails in toString.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
