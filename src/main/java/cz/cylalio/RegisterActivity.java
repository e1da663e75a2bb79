/*
 * Collects a new account's username, password, email, sex, age and newsletter choice, validates
 * them on the UI thread and, if all pass, hands off to a RegisterTask. isUsernameAvailable
 * performs a blocking GET against the name check and so must run off the main thread.
 * finishRegistration returns success and the username to the calling activity, then finishes.
 * Actions that need the network first check connectivity and otherwise show one shared alert
 * dialog, which showAlertDialog exposes to helper classes.
 */
package cz.cylalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {
    Spinner sexSpinner;
    Spinner ageSpinner;
    TextView usernameField;
    TextView passwordField;
    TextView passwordCheckField;
    TextView emailField;
    CheckBox subscribeCheck;
    /**
     * The username is appended without URL encoding; attemptRegister lets only letters and digits
     * through, so such names need none.
     */
    private String checkUrlPrefix = "http://www.portal.example/android?name=";
    private Button registerButton;
    LinearLayout registerStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        usernameField = (TextView) findViewById(R.id.username);
        passwordField = (TextView) findViewById(R.id.password);
        passwordCheckField = (TextView) findViewById(R.id.password_check);
        emailField = (TextView) findViewById(R.id.email_real);
        sexSpinner = (Spinner) findViewById(R.id.sex);
        ageSpinner = (Spinner) findViewById(R.id.age);
        subscribeCheck = (CheckBox) findViewById(R.id.subscribe);


        registerButton = (Button) findViewById(R.id.register_button);
        registerStatus = (LinearLayout) findViewById(R.id.register_status);


        // Spinner entries come from string-array resources; the age spinner preselects its third
        // entry (index 2).
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 2131034114, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, 2131034113, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(adapter2);
        ageSpinner.setSelection(2);

        TextView textView = (TextView) findViewById(R.id.agreement);
        // Lets links embedded in the agreement text be followed by tapping.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void openCylalio(View view) {
        if(isNetworkAvailable()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.portal.example/"));
            startActivity(browserIntent);
        } else {
            showNetworkError();
        }
    }

    public void attemptRegister(View v) {


        // Offline taps show the dialog and skip validation entirely.
        if(!isNetworkAvailable()) {
            showNetworkError();
        } else {
            // All three checks always run with no early return, so every bad field shows its
            // error. Because each failing check calls requestFocus, the last failure takes focus:
            // username, then password, then email. For example, a bad email plus mismatched
            // passwords leaves focus on the password field.
            boolean mailCorrect = true;
            boolean passwordCorrect = true;
            boolean usernameCorrect = true;


            // Only the presence of '@' is checked, so "a@" passes and "a.b" fails.
            if (!emailField.getText().toString().contains("@")) {
                mailCorrect = false;
                emailField.setError(getText(2131165211));
                emailField.requestFocus();
            }

            // Mismatch is tested before length, and either failure clears both password fields.
            // Traced: "ab"/"ab" matches but fails length < 3, "abc"/"abc" passes, and "abc"/"abd"
            // fails as a mismatch.
            if (!passwordField.getText().toString().equals(passwordCheckField.getText().toString())) {
                passwordCheckField.setText("");
                passwordField.setError(getText(2131165214));
                passwordField.setText("");
                passwordField.requestFocus();
                passwordCorrect = false;
            } else if (passwordField.getText().toString().length() < 3) {
                passwordCheckField.setText("");
                passwordField.setError(getText(2131165212));
                passwordField.setText("");
                passwordField.requestFocus();
                passwordCorrect = false;
            }

            // Check for a valid username.
            String username = usernameField.getText().toString();

            // Empty and non-alphanumeric names get different messages; "bob1" passes, while
            // "bob_1" and "bob 1" fail.
            if (username.equals("")) {
                usernameField.setError(getText(2131165208));
                usernameField.requestFocus();
                usernameCorrect = false;
            } else if(!username.matches("[A-Za-z0-9]+")){
                usernameField.setError(getText(2131165213));
                usernameField.requestFocus();
                usernameCorrect = false;
            }




            // A RegisterTask is started only when every local check passes; this method itself
            // never checks name availability.
            if (mailCorrect && passwordCorrect && usernameCorrect) {
                new RegisterTask(this).execute();
            }


        }
    }

    /**
     * Returns true when the server answers with an empty user record (the
     * name is free); a failed request also yields true.
     */
    final boolean isUsernameAvailable(String username) {
        // Traced: the name "bob" requests checkUrlPrefix followed by "bob". readLine drops line
        // breaks and trim removes outer whitespace, so any remaining difference from the expected
        // record, such as spaces between tags, returns false.
        HttpURLConnection urlConnection;
        StringBuilder urlResponse;

        try {
            URL url = new URL(checkUrlPrefix.concat(username));
            urlConnection = (HttpURLConnection) url.openConnection();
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
            urlResponse = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
                urlResponse.append(inputLine);

            in.close();

        } catch (IOException e) {


            return true;
        }

        return urlResponse.toString().trim().equals("<uzivatel><kredit></kredit><paykr></paykr></uzivatel>");
    }

    /**
     * Returns the registered username to the caller, logs the registration
     * and closes the activity.
     */
    static void finishRegistration(RegisterActivity activity) {
        // setResult must come before finish for the caller to receive it. LoginActivity ignores
        // result code 555 and reads only the success and username extras.
        Intent result = new Intent();
        result.putExtra("success", true);
        result.putExtra("username", activity.usernameField.getText().toString());
        activity.setResult(555, result);

        // The username is sent as an event parameter only on API levels above 15.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", activity.usernameField.getText().toString());
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.logEvent("NewUserRegistered", params);
        }

        activity.finish();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop under the same API check, so the session and the timed event open and
        // close together.
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.onStartSession(RegisterActivity.this, getString(2131165217));
            FlurryAgent.logEvent("RegisterActivityVisible", true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.endTimedEvent("RegisterActivityVisible");
            FlurryAgent.onEndSession(this);
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;


    }
    /**
     * Static bridge so that helper classes holding the activity can show the private network
     * dialog.
     */
    static void showAlertDialog(RegisterActivity act) {
        act.showNetworkError();
    }

    private void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(2131165234,
                new RegisterDialogClickListener(this));
        builder.setMessage(String.format(getString(2131165232), getString(2131165193)));
        builder.setTitle(2131165233);
        builder.create().show();
    }
}
