/*
 * Shows sites in a WebView for a chosen surf type and drives the surf loop. onCreate reads the
 * username from prefs, builds dailyKey, sets up the WebView with custom chrome and view clients,
 * starts a SiteInfoTask and selects the surf type in the action-bar list. The menu's pause/resume
 * and skip items start SurfUrlTask requests for surfTypes[surfType]. The shared flags surfActive,
 * skipNextLoad, dialogShown, finishing and pausedInBackground tie these actions to the lifecycle:
 * leaving autosurf posts notification 666, which onResume and onDestroy cancel. finishSurf cancels
 * the timer and tears down the WebView before finishing.
 */
package cz.cylalio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ac;
import android.support.v4.app.ag;
import android.support.v4.app.aq;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurfActivity extends Activity {
	ProgressBar progressBar;
	TextView statusView, counterView, timeView, creditsView, earningsView;
	LinearLayout controlsLayout;
	RatingBar ratingBar;
	WebView webView;
	Menu optionsMenu;
	/**
	 * Read from the launching intent's "surftype" extra, 0 when absent; it seeds surfType and the
	 * first list selection.
	 */
	private int initialSurfType;
	String username = "";
	int surfType;
	String pendingUrl = "";
	/**
	 * Set by finishSurf and cleared in onResume.
	 */
	private boolean finishing = false;
	/**
	 * Last known page; openSurfPage hands it to an external browser.
	 */
	String currentUrl = "http://surfexchange.example";
	/**
	 * pausedInBackground is set when onPause posts the autosurf notification and cleared in
	 * onResume.
	 */
	boolean pausedInBackground = false, surfActive = true;			//true by default
	/**
	 * True means the alert may be shown; showAlertDialog clears it and only resetDialogShown sets
	 * it again.
	 */
	boolean dialogShown = true;
	SurfUrlTask requestTask;										//loads the next urls
	int counter, pendingCount = 0;
	CountdownTask timerTask;
	/**
	 * Set by pauseSurf and cleared by the next resume from the menu, which then requests no new
	 * URL.
	 */
	boolean skipNextLoad;																						//skip loading the next site on resume
	String[] surfTypes = {"auto", "manual", "best", "pay", "video"};				//mapping of dropdown to cylalio surf types
	String dailyKey;
	ActionBar actionBar;

	//downloads the page at the given url as a single line of text
	static String fetchText(String url) throws IOException {
		// Read and connect limits of 5 seconds turn an unreachable server into an IOException for
		// the caller.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setReadTimeout(5000);
		connection.setConnectTimeout(5000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.setDoOutput(false);
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		connection.connect();
		StringBuilder builder = new StringBuilder();
		// Lines are appended without separators, so the result is one line of text.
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

	//returns the youtube video id of the url, or an empty string
	static String extractVideoId(String url) {
		// At the first position where any alternative matches, they are tried in order: an
		// alphanumeric id after "v=" followed by "&", text after "v/" up to "?", text after "v="
		// up to "&" or a newline, and text after "youtu.be/". Example: "watch?v=abc123&t=5" gives
		// "abc123", and "youtu.be/xyz" gives "xyz".
		Matcher matcher = Pattern.compile("(?<=v=)[a-zA-Z0-9-]+(?=&)|(?<=v\\/)[^&\\n]+(?=\\?)|(?<=v=)[^&\\n]+|(?<=youtu.be/)[^&\\n]+")
				.matcher(url);
		return matcher.find() ? matcher.group() : "";
	}

	static boolean setSurfActive(SurfActivity activity) {
		// Sets surfActive and always returns true.
		activity.surfActive = true;
		return true;
	}

	static boolean isOnline(SurfActivity activity) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null active network means there is no connection at all, so both checks are needed.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	//shows the dialog only once until it is dismissed
	static void showAlertDialog(SurfActivity activity) {
		// Works as a one-shot latch: later calls do nothing until resetDialogShown sets the flag
		// again.
		if (activity.dialogShown) {
			activity.dialogShown = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(R.string.dialogAlertButton, new SurfDialogClickListener(activity));
			builder.setMessage(String.format(activity.getString(R.string.dialogAlertText), activity.getString(R.string.app_name)));
			builder.setTitle(R.string.dialogAlertTitle);
			AlertDialog dialog = builder.create();
			// The dismiss listener fires whichever way the dialog closes, including the button,
			// back or a touch outside.
			dialog.setOnDismissListener(new SurfDialogDismissListener(activity));
			dialog.show();
		}
	}

	static boolean resetDialogShown(SurfActivity activity) {
		activity.dialogShown = true;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_surf);
		//get preferences for username
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		//Load settings
		username = settings.getString("username", "unknown");
		// MD5 hex of the username plus the two-digit day of the month, so the key changes daily;
		// on the 7th, "07" is appended to the 32 hex characters.
		dailyKey = md5Hex(username)+String.format("%02d", new GregorianCalendar().get(Calendar.DAY_OF_MONTH));
		if (Build.VERSION.SDK_INT > 15) FlurryAgent.setUserId(username);
	    // The default 0 selects "auto" in surfTypes.
	    initialSurfType = getIntent().getIntExtra("surftype", 0);
	    surfType = initialSurfType;
	    //Restore TextViews
	    statusView = (TextView) findViewById(R.id.statusSurfView);
	    counterView = (TextView) findViewById(R.id.counterSurfView);
	    timeView = (TextView) findViewById(R.id.timeSurfView);
	    creditsView = (TextView) findViewById(R.id.creditsSurfView);
		earningsView = (TextView) findViewById(R.id.earningsSurfView);
		//Rating Bar Assign and add listener
		controlsLayout = (LinearLayout) findViewById(R.id.ratingLayoutSurfView);
		ratingBar = (RatingBar) findViewById(R.id.ratingBarSurfView);
		ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
		//Progress
		progressBar = (ProgressBar) findViewById(R.id.progressSurfView);
		//Fetch interesting info
		new SiteInfoTask(this).execute();
		//Restore webView
		webView = (WebView) findViewById(R.id.webViewSurfView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The app cache is turned off and LOAD_NO_CACHE is set, so every visit fetches pages from
		// the network.
		webSettings.setAppCacheEnabled(false);
		webSettings.setAppCacheMaxSize(1);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.46 Safari/537.36");
		// setMediaPlaybackRequiresUserGesture exists only from API 17; turning it off lets media
		// start without a tap.
		if (Build.VERSION.SDK_INT >= 17) webSettings.setMediaPlaybackRequiresUserGesture(false);
		//instantiate custom WebChromeClient
		webView.setWebChromeClient(new SurfChromeClient(this));
		//instantiate custom WebViewClient
		webView.setWebViewClient(new SurfWebViewClient(this));
		//Restore Action Bar
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.surftypes, android.R.layout.simple_spinner_dropdown_item);
    	ActionBar.OnNavigationListener navigationListener = new NavigationListener(this);
		actionBar.setListNavigationCallbacks(spinnerAdapter, navigationListener);
		// Keeps the list selection in line with the surf type from the intent.
		actionBar.setSelectedNavigationItem(initialSurfType);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//save instance for future processing
		optionsMenu = menu;
	    // Inflate the menu; this adds items to the action bar if it is present.
	    if (surfType == 0) {
	    	getMenuInflater().inflate(R.menu.surfgui, menu);			//have to specificly say which menu to load
	    } else if (surfType == 2) {
	    	menu.clear();
	    } else {
	    	getMenuInflater().inflate(R.menu.videosurfgui, menu);
	    }
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finishSurf();
		} else if (item.getItemId() == R.id.menu_nextpause) {
			// The pause item toggles: while active it shows the play icon and pauses, otherwise it
			// shows the pause icon and resumes.
			if (surfActive) {
				item.setIcon(R.drawable.ic_play);
				item.setTitle(R.string.tabResume);
				pauseSurf();
			} else {
				item.setIcon(R.drawable.ic_pause);
				item.setTitle(R.string.tabPause);
				// With skipNextLoad set, the current page stays and the flag is used up; otherwise
				// a SurfUrlTask requests the next URL.
				if (skipNextLoad) {
					skipNextLoad = false;
				} else {
					requestTask = new SurfUrlTask(this);
					// surfTypes turns the index into its request name; for example, surfType 1
					// sends "manual".
					requestTask.execute(surfTypes[surfType], "1");
				}
				surfActive = true;
			}
		} else if (item.getItemId() == R.id.menu_skip) {
	    	// The item is disabled on tap, so further taps do nothing until something enables it
	    	// again.
	    	item.setEnabled(false);
	    	requestTask = new SurfUrlTask(this);
	    	requestTask.execute(surfTypes[surfType], "1");
	    }
	    return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Every case other than video in landscape sets the controls VISIBLE, so they never stay
		// hidden after a rotation back to portrait.
		if (surfType == 4) {											//hide controls in landscape if user is surfing video 
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) findViewById(R.id.controlsSurfView).setVisibility(View.GONE);
			else findViewById(R.id.controlsSurfView).setVisibility(View.VISIBLE);
		} else findViewById(R.id.controlsSurfView).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finishSurf, so the timer and WebView are torn down just as with the
		// home button.
		this.finishSurf();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Checking finishing keeps the notification from being posted while finishSurf closes the
		// screen.
		if (surfType == 0 && !finishing) {				//show status bar notification in case of autosurf on pause
			showNotification();
			pausedInBackground = true;
			if (Build.VERSION.SDK_INT > 15) FlurryAgent.logEvent("UserMinimizedAutosurf");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT > 15) {
			FlurryAgent.onStartSession(this, getString(R.string.flurryAppCode));
			FlurryAgent.logEvent("SurfActivityVisible", true);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > 15) {
			FlurryAgent.endTimedEvent("SurfActivityVisible");
			FlurryAgent.onEndSession(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		finishing = false;
		pausedInBackground = false;
		//remove notification on resume
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // Id 666 is the one showNotification posts, so resuming removes it; if no such
	    // notification exists, the call has no effect.
	    notificationManager.cancel(666);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // Also cancelled here, so the notification does not outlive the screen.
	    notificationManager.cancel(666);
	}
	
	final void showNotification() {
			ag builder = new ag(this);
			builder.r.icon = R.drawable.roundicon;
			builder.b = getResources().getStringArray(R.array.surftypes)[0];
			builder.r.tickerText = getResources().getStringArray(R.array.surftypes)[0];
			builder.r.flags |= Notification.FLAG_AUTO_CANCEL;
			// The current status text is appended after the background-content string and ": ".
			builder.c = getString(R.string.actionBackgroundContent)+": "+statusView.getText();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The intent targets this activity, so tapping the notification returns here.
			intent.setClass(getApplicationContext(), SurfActivity.class);
			//stack builder magic
			aq stackBuilder = aq.a(this);
			stackBuilder.a(SurfActivity.class);
			stackBuilder.a(intent);
			// FLAG_UPDATE_CURRENT updates an existing matching pending intent with this intent's
			// extras instead of keeping the old ones.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | 0x10);
			builder.d = resultPendingIntent;
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Posting again with the same id replaces the earlier notification instead of adding a
			// second one.
			notificationManager.notify(666, ac.a().a(builder));
			if (Build.VERSION.SDK_INT > 15) FlurryAgent.logEvent("NotificationSentOrUpdated");
	}

	private void finishSurf() {
		// finishing is set first, so the onPause that follows finish() posts no notification.
		finishing = true;
		//cancel timer before finishing
		if (timerTask != null) timerTask.cancel(true);
		//Stop a webview
		webView.stopLoading();
		// The WebView is stopped, hidden and emptied before destroy; after destroy it must not be
		// used again.
		webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroy();
		finish();
	}
	
	final void pauseSurf() {
		//stop autosurf at the current url
		surfActive = false;
		//don't load the next site when resuming
		skipNextLoad = true;
		if (Build.VERSION.SDK_INT > 15) FlurryAgent.logEvent("UserPausedSurf");
	}
	
	//custom function for buttons in xml
	public void openSurfPage(View view) {
		//Open it in the browser if there's currently any url info available
		if (webView != null && currentUrl != null) {
			String curUrl = currentUrl;
			// Pages whose URL contains the exchange's browser path or api_android.php are never
			// handed to an external browser.
			if (!curUrl.contains("surfexchange.example/browser") && !curUrl.contains("api_android.php")) {
				Map<String, String> logData = new HashMap<String, String>();
				// The URL and surf type name are sent with the analytics event, but only above API
				// 15.
				logData.put("url", curUrl);
				logData.put("SurfType", surfTypes[surfType]);
				if (Build.VERSION.SDK_INT > 15) FlurryAgent.logEvent("openedInBrowser", logData);
				Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(curUrl));
				startActivity(openInBrowser);
			}
		}
	}
	
	private static String md5Hex(String message) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] b = md.digest(message.getBytes("UTF-8"));
	        StringBuffer hex = new StringBuffer();
	        // ORing with 0x100 forces three hex digits, so substring(1, 3) keeps two with a
	        // leading zero: byte 0x0A gives "10a", then "0a".
	        for (int i = 0; i < b.length; i++) hex.append(Integer.toHexString(0x100 | b[i]&0xFF).substring(1, 3));
	        return hex.toString();
	    } catch (NoSuchAlgorithmException e) {
	    	// Either checked exception makes the method return null instead of propagating.
	    	return null;
	    } catch (UnsupportedEncodingException e) {
	    	return null;
	    }
	}

}
