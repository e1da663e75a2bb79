/*
 * Presents a username form, checks it locally and, when the device is online, starts a LoginTask
 * while a progress view replaces the form. The loginTask field guards against parallel attempts:
 * attemptLogin returns at once while it is set, and resetLoginState clears it. Registration runs
 * as a separate activity for a result, and a successful result fills the field and retries the
 * login straight away. fetchText is a static helper for plain GET requests, and Flurry sessions
 * are bracketed by onStart and onStop on API levels above 15.
 */
package cz.cylalio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends Activity {
    /**
     * Non-null while an attempt is in progress, so repeated submits are dropped until
     * resetLoginState sets it back to null.
     */
    LoginTask loginTask = null;

    // Values for username at the time of the login attempt.
    String email;

    // UI references.
    EditText emailField;
    View loginStatus;
    private TextView loginStatusMessage;
    View loginForm;
    CheckBox autologinCheck;

    /**
     * Reads the whole response of a GET request to the given URL as one string
     * (line breaks are dropped).
     */
    static String fetchText(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(5000 /* milliseconds */);
        urlConnection.setConnectTimeout(5000 /* milliseconds */);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(false);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        urlConnection.getInputStream()));

        urlConnection.connect();

        String inputLine;
        StringBuilder urlResponse = new StringBuilder();
        while ((inputLine = in.readLine()) != null)
            urlResponse.append(inputLine);

        in.close();
        return urlResponse.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // The extra may be absent; email is then null and the field starts empty.
        email = getIntent().getStringExtra("com.example.android.authenticatordemo.extra.EMAIL");
        emailField = (EditText) findViewById(R.id.email);
        emailField.setText(email);

        emailField.setOnEditorActionListener(
                new LoginEditorActionListener(this));

        autologinCheck = (CheckBox) findViewById(R.id.autologinCheck);

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = (TextView) findViewById(R.id.login_status_message);


        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(
                new LoginClickListener(this));

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does nothing until a username is stored in
        // the "prefs" file; once one is stored, the activity simply finishes.
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        if (prefs.contains("username"))
            finish();
    }

    /**
     * Attempts to sign in with the username from the login form.
     * If the field is empty or the device is offline, the errors are
     * presented and no actual login attempt is made.
     */
    public final void attemptLogin() {
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        emailField.setError(null);

        // Store values at the time of the login attempt.
        email = emailField.getText().toString();


        // cancel gathers both failure causes, and focusView is set only by the empty-name check.
        boolean cancel = false;
        View focusView = null;

        // Check that a username was entered.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(2131165208));
            focusView = emailField;
            cancel = true;
        }

        if (!isNetworkAvailable()) {
            cancel = true;
        }

        // Being offline takes priority over an empty name. An empty name while offline shows the
        // dialog, and the field error is set but focus is not moved. An empty name while online
        // moves focus to the field, where focusView is known to be non-null. The name "bob" while
        // offline shows the dialog only.
        if (cancel) {
            // There was an error;
            if (!isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(2131165234,
                        new LoginDialogClickListener(this));
                // The message is one format string resource with a second string resource
                // substituted into it.
                builder.setMessage(String.format(getString(2131165232), getString(2131165193)));
                builder.setTitle(2131165233);
                builder.create().show();
            } else {
                // don't perform the requested operation.
                focusView.requestFocus();
            }

        } else {
            // Show a progress Login and kick off a background task to
            // perform the user login attempt.
            loginStatusMessage.setText(2131165220);
            showProgress(true);
            // loginTask is assigned before execute, so the early return at the top already applies
            // while the task runs.
            loginTask = new LoginTask(this);
            loginTask.execute((Void) null);

        }
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * requires.
     */
    public void openCylalio(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.portal.example/"));
        startActivity(browserIntent);
    }

    /**
     * Shows the progress Login, and hides the Login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    final void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress Login.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible first so the cross-fade can be seen. Their final
            // visibility is left to the listener objects, which receive show.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginStatus.setVisibility(View.VISIBLE);
            loginStatus.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(
                    new ShowViewAnimatorListener(this, show));

            loginForm.setVisibility(View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(
                    new HideViewAnimatorListener(this, show));
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;


    }

    /**
     * Static entry points let helper classes that hold the activity switch the progress view off
     * and clear the running-task marker.
     */
    static void hideProgress(LoginActivity act) {
        act.showProgress(false);
    }

    static void resetLoginState(LoginActivity act) {
        // Until this runs, attemptLogin ignores every new attempt.
        act.loginTask = null;
    }

    public void register(View v) {
        Intent registerIntent = new Intent(Intent.ACTION_PICK);
        registerIntent.setClass(LoginActivity.this, RegisterActivity.class);
        // Request code 555 is not checked in onActivityResult; any returned intent with
        // success=true counts as a completed registration.
        startActivityForResult(registerIntent, 555);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RegisterActivity.finishRegistration supplies exactly the success and username extras
        // read here. A registration left without a result returns null data and is ignored.
        if (data != null && data.getBooleanExtra("success", false)) {
            emailField.setText(data.getStringExtra("username"));
            attemptLogin();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The session start and the timed visibility event are paired with onStop under the same
        // API check, so they are only opened and closed on API levels above 15.
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.onStartSession(LoginActivity.this, getString(2131165217));
            FlurryAgent.logEvent("LoginActivityVisible", true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.endTimedEvent("LoginActivityVisible");
            FlurryAgent.onEndSession(this);
        }

    }
}
