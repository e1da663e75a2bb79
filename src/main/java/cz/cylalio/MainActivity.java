/*
 * Serves as the home screen. It sends the user to LoginActivity unless a remembered username is
 * stored in the "prefs" preferences, and it launches the surf, stats and browser screens from tile
 * clicks. Leaving for SurfActivity sets returningFromSurf, which makes onResume start a fresh
 * MainDelayTask. While that task is unfinished, further surf taps are ignored, and onDelayFinished
 * clears the flag. Network loss is reported through a shared alert dialog, and Flurry sessions
 * follow onStart and onStop on API levels above 15.
 */
package cz.cylalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.flurry.android.FlurryAgent;

public class MainActivity extends Activity {
    /**
     * Null until the first return from a surf; startSurfActivity treats null like a finished
     * delay.
     */
    MainDelayTask statsTask;

    SharedPreferences preferences;
    /**
     * Set just before SurfActivity is launched so that the next onResume starts the delay; cleared
     * by onDelayFinished.
     */
    boolean returningFromSurf = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Login is required when no username is stored or when the remember flag is false or
        // missing. LoginActivity is started on top, so this activity stays underneath it.
        if (!preferences.contains("username") || !preferences.getBoolean("remember", false)) {
            // start the login activity
            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(loginIntent);
        } else {
            // Let's go surf!

            // log user
            if (preferences.contains("username") && Build.VERSION.SDK_INT > 15) {
                FlurryAgent.logEvent("UserLoggedInAuto");
                FlurryAgent.setUserId(preferences.getString("username", "unknown"));
            }
        }
        // Try to end the current task instead of opening the new activity if this activity was opened via regular launcher and a new instance exists in the task history
        if (!isTaskRoot()) {
            // Only a plain launcher start (MAIN action with LAUNCHER category) finishes the
            // duplicate; other intents that open a non-root copy keep it.
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
    }

    public void openCylalio(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.portal.example/"));
        startActivity(browserIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131296256, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Logout removes only the username and leaves the remember flag as it is. commit
            // writes synchronously, so LoginActivity's back check sees the removal at once.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("username");
            editor.commit();

            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(loginIntent);
        } else if (item.getItemId() == R.id.action_exit) {
            // Ends the whole process immediately.
            System.exit(0);
        } else if (item.getItemId() == R.id.action_admin) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal.example/administrace"));
            startActivity(browserIntent);
        }
        // Every item, matched or not, is reported as handled.
        return true;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    private void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(2131165234,
                new MainDialogClickListener(this));
        builder.setMessage(String.format(getString(2131165232), getString(2131165193)));
        builder.setTitle(2131165233);
        builder.create().show();
    }

    public void startSurfActivity(View view) {
        // Offline shows the error dialog. Online with no delay task yet starts the surf. Online
        // with a task starts the surf only once its status is FINISHED, so taps while the delay is
        // pending or running do nothing.
        if (!isNetworkAvailable() || statsTask == null) {
            if (!isNetworkAvailable()) {
                showNetworkError();
            } else {
                returningFromSurf = true;
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 2130968576);
                view.startAnimation(animation);
                Intent surfIntent = new Intent();
                surfIntent.setClass(MainActivity.this, SurfActivity.class);
                // The tile's tag must hold a decimal integer, because Integer.valueOf throws
                // NumberFormatException otherwise; for example, tag "2" sends surftype 2.
                surfIntent.putExtra("surftype", Integer.valueOf(view.getTag().toString()));
                startActivity(surfIntent);
            }
        } else if (statsTask.getStatus() == AsyncTask.Status.FINISHED) {
            returningFromSurf = true;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 2130968576);
            view.startAnimation(animation);
            Intent surfIntent = new Intent();
            surfIntent.setClass(MainActivity.this, SurfActivity.class);
            surfIntent.putExtra("surftype", Integer.valueOf(view.getTag().toString()));
            startActivity(surfIntent);
        }
    }

    public void startStatsActivity(View view) {
        // The click animation plays even when the network check then fails.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 2130968576);
        view.startAnimation(animation);

        if (isNetworkAvailable()) {
            Intent statsActivity = new Intent(MainActivity.this, StatsActivity.class);
            startActivity(statsActivity);
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // run only if previous task was SurfActivity
        if (returningFromSurf) {
            // Any earlier delay is cancelled and replaced, so each return restarts the delay from
            // zero. The flag stays true until onDelayFinished, so a resume before then restarts it
            // again.
            if (statsTask != null) {
                statsTask.cancel(true);
            }
            statsTask = new MainDelayTask(MainActivity.this);
            statsTask.execute();
        }

    }

    //the delay after a surf is over: tiles start the next surf again
    static void onDelayFinished(MainActivity act) {
        // Clearing the flag keeps later resumes from starting another delay.
        act.returningFromSurf = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop under the same API check, so the session and the timed event are
        // always opened and closed together.
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.onStartSession(MainActivity.this, getString(2131165217));
            FlurryAgent.logEvent("MainActivityVisible", true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > 15) {
            FlurryAgent.endTimedEvent("MainActivityVisible");
            FlurryAgent.onEndSession(this);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notification 666 when the activity is destroyed, so it does not remain after the
        // home screen is gone.
        int notificationId = 666;
        mNotificationManager.cancel(notificationId);
    }
}
