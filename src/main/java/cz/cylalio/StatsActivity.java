/*
 * Shows account statistics for the username saved in the "prefs" store. onCreate binds the stat
 * TextViews and starts a StatsTask at once. The refresh menu item starts another task and uses
 * setLoading to swap a progress spinner into that item, and the static stopLoading clears it
 * again. The static helpers fetchText, isOnline, showAlertDialog and stopLoading take the activity
 * as a parameter. Analytics sessions follow onStart and onStop above API 15.
 */
package cz.cylalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class StatsActivity extends Activity {
	
	/**
	 * Filled from preferences in onCreate; it becomes "unknown" when no username has been saved.
	 */
	String username = "";
	TextView creditsView, hitsView, earningsView, rankView, referralsView, dailyView, totalView;
	Menu optionsMenu;
	MenuItem refreshItem;
	private boolean loading;
	/**
	 * Maps a surf type index to its request name; for example, index 0 is "auto" and 4 is "video".
	 */
	String[] surfTypes = {"auto", "manual", "best", "pay", "video"}; 
	
	//downloads the page at the given url as a single line of text
	static String fetchText(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both limits are 5 seconds, so a slow or unreachable server ends in an IOException
		// instead of blocking the caller.
		connection.setReadTimeout(5000);
		connection.setConnectTimeout(5000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.setDoOutput(false);
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		connection.connect();
		StringBuilder builder = new StringBuilder();
		// readLine drops line terminators, so a multi-line page comes back joined: "a\nb" becomes
		// "ab".
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			builder.append(line);
		}
		reader.close();
		return builder.toString();
	}
	
	static boolean isOnline(StatsActivity activity) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null active network means there is no connection at all, so both checks are needed.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	static void stopLoading(StatsActivity activity) {
		activity.setLoading(false);
	}
	
	static void showAlertDialog(StatsActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(R.string.dialogAlertButton, new StatsDialogClickListener(activity));
		// The alert text is a format string into which the app name is filled.
		builder.setMessage(String.format(activity.getString(R.string.dialogAlertText), activity.getString(R.string.app_name)));
		builder.setTitle(R.string.dialogAlertTitle);
		builder.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		//get preferences for username
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		//Load settings
		username = settings.getString("username", "unknown");
		//Assign views
		creditsView = (TextView) findViewById(R.id.creditsStatsView);
		hitsView = (TextView) findViewById(R.id.hitsClicksView);
		earningsView = (TextView) findViewById(R.id.creditEarningsView);
		rankView = (TextView) findViewById(R.id.rankView);
		referralsView = (TextView) findViewById(R.id.referralView);
		dailyView = (TextView) findViewById(R.id.todayStatsView);
		totalView = (TextView) findViewById(R.id.allStatsView);
		((TextView) findViewById(R.id.usernameStatsView)).setText(username);
		// The first load starts without setLoading, because that needs optionsMenu, which only
		// exists once onCreateOptionsMenu has run.
		new StatsTask(this).execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//save instance for future processing
		optionsMenu = menu;
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.statsgui, menu);
	    return true;
	}
	
	/**
	 * Requires onCreateOptionsMenu to have run, since optionsMenu is read without a null check;
	 * refreshItem is looked up once and then reused.
	 */
	final void setLoading(boolean enabled) {
		this.loading = enabled;
		//Start progress bar if needed
		if (refreshItem == null) refreshItem = optionsMenu.findItem(R.id.menu_refresh_stats);
		// The action view replaces the item's icon with the indeterminate progress layout; null
		// restores the icon.
		if (enabled) refreshItem.setActionView(R.layout.indeterminate_progress_action);
		else refreshItem.setActionView(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    if (item.getItemId() == R.id.menu_refresh_stats) {
	    	// The spinner goes on before the task starts, and each press starts a separate
	    	// StatsTask.
	    	setLoading(true);
	    	new StatsTask(this).execute();			//start async loading of stats page
	    } else if (item.getItemId() == android.R.id.home) {
	    	finish();
	    }
	    // Returns true for every item, marking the selection as handled even for unknown ids.
	    return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics runs only above API 15; the timed event opened here is closed in onStop.
		if (Build.VERSION.SDK_INT > 15) {
			FlurryAgent.onStartSession(this, getString(R.string.flurryAppCode));
			FlurryAgent.logEvent("StatsActivityVisible", true);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > 15) {
			FlurryAgent.endTimedEvent("StatsActivityVisible");
			FlurryAgent.onEndSession(this);
		}
	}
}
