/*
 * Hosts the app's single WebView page and connects native features to its JavaScript. onCreate
 * configures the WebView, registers the "se…" bridge objects, attaches the download and
 * audio-player fragments, and loads the bundled index page through the content provider. onResume
 * registers the activity on the Otto bus and onPause unregisters it. In between, onResume/onPause
 * page calls and push actions travel as WebViewLoadEvents that onWebViewLoad turns into loadUrl
 * calls. onStart and onStop coordinate resource updates with the splash screen, and push intents
 * are shown only once the splash is hidden. Back presses go through page JavaScript and return
 * through JsNavigation.
 */
package com.ixlazo.n38287;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.ixlazo.UrlHandler;
import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.javascript.ActivityIndicator;
import com.ixlazo.javascript.Advertisement;
import com.ixlazo.javascript.AndroidDevice;
import com.ixlazo.javascript.Appirater;
import com.ixlazo.javascript.Dialog;
import com.ixlazo.javascript.JavascriptAudioPlayer;
import com.ixlazo.javascript.LocationListener;
import com.ixlazo.javascript.Media;
import com.ixlazo.javascript.NativeStorage;
import com.ixlazo.javascript.PreferencesStorage;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.PushReceivedEvent;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.ixlazo.n38287.push.Push;
import com.ixlazo.n38287.update.UpdateManager;
import com.ixlazo.n38287.web.HtmlWebViewClient;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * Lint warnings for enabling JavaScript and for newer API calls are suppressed for the whole
 * class; several of those calls are guarded by SDK_INT checks below.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class HomeActivity extends FragmentActivity {
	// Names of page JavaScript functions, wrapped by WebViewLoadEvent.asJsFunction and posted on
	// the bus so that onWebViewLoad loads them into the WebView.
	public static final String FN_ON_RESUME = "onResume";
	public static final String FN_ON_PAUSE = "onPause";
	public static final String FN_EXECUTE_REMOTE_ACTION = "executeRemoteAction";

    // Key looked up in IxlazoApp.config; when its value is absent or empty, onStart falls back to
    // the default code below.
    private static final String ANALYTICS_CODE_KEY = "analyticsCode";
    private static final String DEFAULT_FLURRY_ANALYTICS_CODE = "YOUR_FLURRY_API_KEY";

    private static final String TAG = HomeActivity.class.getName();

	/**
	 * Reference to facebook instance.
	 */
	private final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	/**
	 * JS interface to device api.
	 */
    private UrlHandler mDeviceHandler;
    
    // Kept as a field so onResume can start location updates and onPause can stop them; the same
    // instance is exposed to the page as seLocation.
    private LocationListener mLocationListener;

    public Facebook getFacebook() {
        return facebook;
    }

	/**
	 * Reference to update manager.
	 */
	private UpdateManager updateManager;

	/**
	 * Indicates if the update attempt should be blocked.
	 */
	private boolean blockUpdateAttempt =  false;

    private WebView mWebview;
    private Appirater appirater;
    private Media media;
    private ActivityIndicator activityIndicator;
    private ImageView splashscreen;
    
    private JavascriptAudioPlayer audioPlayer;
    
    // Static handle to the running activity, set in onCreate and cleared in onDestroy, so any
    // reader must expect null.
    public static HomeActivity mApp;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = this; // saving activity reference

		// The Handler is created on the main thread here, so work that UpdateManager posts through
		// it runs on the UI thread.
		updateManager = new UpdateManager(new Handler(), this);

        mDeviceHandler = new UrlHandler();

        media = new Media(this);
        mLocationListener = new LocationListener(this);
        appirater = new Appirater(this);
        activityIndicator = new ActivityIndicator(this);

        setContentView(R.layout.main);

        mWebview = (WebView) findViewById(R.id.webview);
        splashscreen = (ImageView) findViewById(R.id.splashscreen);

        // Creates the CookieSyncManager singleton that onResume and onPause later reach through
        // getInstance().
        CookieSyncManager.createInstance(this).startSync();
        
        WebSettings webSettings = mWebview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true); // for older browser
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript and DOM/database storage must be enabled because the bridge objects below are
        // called from, and store data for, page scripts.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // File:// allow javascript to access other files with file:// urls
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        webSettings.setAllowFileAccessFromFileURLs(true);
	        webSettings.setAllowUniversalAccessFromFileURLs(true);
	    }

        // Location and, up to Android 10, saving images into Pictures are granted at run time
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        // The request returns at once and the system shows the permission prompt
	        // asynchronously, using request code 0.
	        requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION,
	                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
	    }

        mWebview.setWebViewClient(new IxlaZoWebViewClient());
        mWebview.setWebChromeClient(new IxlaZoWebChromeClient());
        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.requestFocus();
        mWebview.setFocusableInTouchMode(true);

        // Each object becomes a global in the page under the given name, so page scripts call for
        // example seStorage or seDevice methods directly; renaming a string breaks the matching
        // page code.
        mWebview.addJavascriptInterface(new PreferencesStorage(this), "seStorage");
        mWebview.addJavascriptInterface(new NativeStorage(this), "seNativeStorage");
        mWebview.addJavascriptInterface(new AndroidDevice(this), "seDevice");
        mWebview.addJavascriptInterface(new Advertisement(this), "seAdvertisement");
        mWebview.addJavascriptInterface(activityIndicator, "seActivityIndicator");
        mWebview.addJavascriptInterface(new Dialog(this), "seDialog");
        mWebview.addJavascriptInterface(new Push(this), "sePush");
        mWebview.addJavascriptInterface(media, "seMedia");
        // The navigation bridge is registered under the same name that onBackPressed builds into
        // its javascript: URL.
        mWebview.addJavascriptInterface(new JsNavigation(), JsNavigation.JS_INTERFACE_NAME);
        mWebview.addJavascriptInterface(mLocationListener, "seLocation");
        mWebview.addJavascriptInterface(appirater, "seAppirater");

        // One transaction adds whichever fragments are missing; fragments restored after a
        // configuration change are found by tag and not added twice.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Adds fragment that will download downloaded images, unless it was restored
        if (fm.findFragmentByTag(DownloadFragment.TAG) == null) {
            ft.add(Fragment.instantiate(this, DownloadFragment.class.getName()), DownloadFragment.TAG);
        }

        
        // Reuses a restored audio player so the JavaScript interface is bound to the same instance
        // that the fragment manager keeps.
        audioPlayer = (JavascriptAudioPlayer) fm.findFragmentByTag(JavascriptAudioPlayer.TAG);
        
        if (audioPlayer == null) {
        	audioPlayer = (JavascriptAudioPlayer) Fragment.instantiate(this, JavascriptAudioPlayer.class.getName());
        	ft.add(audioPlayer, JavascriptAudioPlayer.TAG);
        }
        
        // commit is asynchronous, so the fragments attach later; the audioPlayer reference is
        // nevertheless ready to hand to the WebView right away.
        ft.commit();
        
        mWebview.addJavascriptInterface(audioPlayer, "seAudioPlayer");

    	mWebview.loadUrl(IxlazoApp.INDEX_HTML_PATH);
    }
    
    @Override
    public void onBackPressed() {
    	if (mWebview != null) {
    		// Back is delegated to the page: it runs navigateBack(1) and passes the boolean result
    		// to seNavigation.onBackPressed, which falls back to the default back behaviour only
    		// when the page reports false.
    		mWebview.loadUrl("javascript:" + JsNavigation.JS_INTERFACE_NAME + ".onBackPressed(navigateBack(1))");
    	} else {
	    	super.onBackPressed();
    	}
    }
    
    // Replaces the WebView's JavaScript dialogs with native AlertDialogs and routes page console
    // output to logcat.
    private class IxlaZoWebChromeClient extends WebChromeClient {
    	
    	private static final String TAG = "WebChromeClient";

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(HomeActivity.this);
	        dlg.setMessage(message);
	        dlg.setPositiveButton(android.R.string.ok, null);
	       
	        dlg.show();
	        
	        // The alert result is confirmed immediately, so the page script resumes without
	        // waiting for OK; returning true stops the WebView from showing its own dialog.
	        result.confirm();
	        
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
		       // Every way of closing this dialog resolves the JsResult: OK confirms, Cancel
		       // cancels, and back or touching outside triggers the cancel listener. Without the
		       // cancel listener, the page script would stay blocked.
		       AlertDialog.Builder dlg = new AlertDialog.Builder(HomeActivity.this);
		    	dlg.setTitle(R.string.confirm)
		    		.setMessage(message)
		    		.setCancelable(true);
		    	
		    	dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					result.confirm();
		    				}
				});

		    	dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					result.cancel();
		    				}
				});

		    	dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    				public void onCancel(DialogInterface dialog) {
		    					result.cancel();
		    				}
				});
		    	
		    	dlg.create().show();
			return true;
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String msg = consoleMessage.message()
				+ " -- From line "
				+ consoleMessage.lineNumber() 
				+ " of "
				+ consoleMessage.sourceId();
			
			// ERROR and WARNING map to their log levels; every other level (LOG, TIP, DEBUG) is
			// logged as debug. Returning true suppresses the WebView's own console logging.
			switch(consoleMessage.messageLevel())
			{
			case ERROR:
				Log.e(TAG, msg);
				break;
			case WARNING:
				Log.w(TAG, msg);
				break;
			default:
				Log.d(TAG, msg);
				break;
			}
			return true;
		}
    	
    }
    
	// Bridge the page calls with the result of its own back navigation. Bridge methods run on a
	// WebView background thread, so the default back action is posted to the UI thread.
	// HomeActivity.super calls FragmentActivity's implementation, which skips the override above
	// that would send the press back into JavaScript.
	class JsNavigation {
		public static final String JS_INTERFACE_NAME = "seNavigation";
		
		@JavascriptInterface
		public void onBackPressed(boolean navigatedBack){
			if(!navigatedBack){
				runOnUiThread(new Runnable() {
					public void run() {
						HomeActivity.super.onBackPressed();
					}
				});
			}
		}
	}
    
	// Decides per URL whether the WebView, the device, the device handler, or a reload of the
	// index page deals with a navigation.
	private class IxlaZoWebViewClient extends HtmlWebViewClient {
	    private static final String TAG = "WebViewClient";

	    @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// true tells the WebView not to load the URL itself; branches that call loadUrl or
	    	// openWithDevice keep it true, and only the two "left to the WebView" branches clear
	    	// it.
	    	boolean result = true;

	    	// HtmlWebViewClient gets the first chance; when it reports the URL as handled, true is
	    	// returned unchanged.
	    	if(!super.shouldOverrideUrlLoading(view, url)) {
		    	// After the Facebook connect page loads, the app returns to its index page and
		    	// shows a toast confirming the login.
		    	if (url.indexOf("www.facebook.com/connect/window_comm.php") >= 0) {
		    		view.loadUrl(IxlazoApp.INDEX_HTML_PATH);

					String loggedIn = getString(R.string.logged_in_with_facebook_comments);
					Toast toast = Toast.makeText(HomeActivity.this, loggedIn, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
		    	} else {
		    		boolean isActivityVisible = IxlazoApp.isActivityVisible();
					if (!isActivityVisible) {
						// Activity is not visible, leave the url to the WebView
						result = false;
					} else if ("about:blank".equalsIgnoreCase(url)) {
		    			// Blank url is left to the WebView
		    			result = false;
		    		} else if (url.startsWith("external://")) {
		                openWithDevice(view, Uri.parse(url.substring("external://".length())));
					} else {
			    		if (url.startsWith("device:") && !view.getUrl().startsWith("file://")) {
							view.clearHistory();
			    		}
			    		
		    			// Falls through only when UrlHandler does not take the URL. Hosts
		    			// "facebook.com" and "m.facebook.com" load inside the WebView.
		    			// "notfacebook.com" matches neither test and opens on the device. A null
		    			// host becomes the string "null" and is treated as an outside host.
		    			if(!mDeviceHandler.handleUrl(url)) {
			    			Uri uri = Uri.parse(url);
			    			if (URLUtil.isNetworkUrl(url) && !("facebook.com".equals(uri.getHost())
			    					|| String.valueOf(uri.getHost()).endsWith(".facebook.com"))) {
			    				// Outside sites open with the device, away from the page's native interfaces
			    				openWithDevice(view, uri);
			    			} else {
			    				view.loadUrl(url);
			    			}
			    		}
		    		}
		    	}
	    	}
	    	return result;
	    }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so such pages are never shown.
			handler.cancel();
		}
	    
	    @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// Logs the failure and then keeps the superclass handling.
        	Log.e("WebViewClient", "Failing url: " + failingUrl + " because: " + description);
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }
	}

    @Override
    protected void onResume() {
        super.onResume();

		// WebView.onResume and onPause exist only from Honeycomb onward, hence the guard here and
		// in onPause.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	mWebview.onResume();
        }
    	
        Bus bus = BusProvider.getInstance();
        // Registering here, and unregistering in onPause, means onPushReceived and onWebViewLoad
        // receive events only while the activity is in the foreground.
        bus.register(this);

        // Sets the flag that shouldOverrideUrlLoading reads to decide whether links are left to
        // the WebView.
        IxlazoApp.activityResumed();

        CookieSyncManager.getInstance().startSync();
        mLocationListener.startUpdates();

		// While the splash is visible, the page is not ready: no onResume call is posted, and push
		// handling waits for hideSplashScreen.
		if (splashscreen.getVisibility() != ImageView.VISIBLE) {
        	bus.post(WebViewLoadEvent.asJsFunction(FN_ON_RESUME));

			// handle push intent if any
            Intent intent = getIntent();

			// handlePushIntent clears the action, so a later onResume with the same intent does
			// not handle the push a second time.
			if((intent != null) && ("com.urbanairship.push.NOTIFICATION_OPENED".equals(intent.getAction()))){
				handlePushIntent(intent);
			}
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the following onResume and hideSplashScreen see the
		// new push.
		setIntent(intent);
	}

    @Override
    protected void onPause() {
    	super.onPause();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	mWebview.onPause();
        }

        Bus bus = BusProvider.getInstance();
        // The onPause call is posted before unregistering so that onWebViewLoad still receives it
        // and runs it in the page.
        bus.post(WebViewLoadEvent.asJsFunction(FN_ON_PAUSE));
        bus.unregister(this);

        IxlazoApp.activityPaused();
        
        CookieSyncManager.getInstance().stopSync();
        mLocationListener.stopUpdates();
        // Hides any activity indicator that the page left showing.
        activityIndicator.dismiss();
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Blocks the next update attempt after starting an activity.
		super.startActivityForResult(intent, requestCode, options);

		// Set after every launched activity; the next onStart consumes the flag and skips one
		// update attempt, and onStop will not show the splash while it is set.
		blockUpdateAttempt =  true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Try to update after start.
		tryToUpdate();

		// Start flurry logging
        String flurryAPIKey = IxlazoApp.config.getProperty(ANALYTICS_CODE_KEY);

        if (TextUtils.isEmpty(flurryAPIKey)) {
            // Use default Flurry analytics code
            flurryAPIKey = DEFAULT_FLURRY_ANALYTICS_CODE;
        }

        // Starts the analytics session that onStop ends.
        FlurryAgent.onStartSession(this, flurryAPIKey);
	}

	/**
	 * Tries to update application resources
	 */
	private void tryToUpdate() {
		// One-shot flag: a blocked attempt only resets it, so the following start tries to update
		// again.
		if(blockUpdateAttempt) {
			blockUpdateAttempt =  false;
		} else {
	        // Boolean.valueOf returns false for a missing key, so updates run only when the
	        // property reads "true" in any letter case.
	        boolean loadLocalResources = Boolean.valueOf(IxlazoApp.config.getProperty(IxlazoApp.LOAD_LOCAL_RESOURCES));

	        if (loadLocalResources) {
		        // Unpack a downloaded update or check for a new one.
				if(updateManager.isUpdateDownloaded()) {
					File bundle = updateManager.getUpdate();

					updateManager.unpackUpdate(bundle);
				} else {
					updateManager.checkForUpdate();
				}
	        }
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
		// With an update pending and not blocked, the splash is shown now so it covers the page
		// when the activity restarts and onStart unpacks the bundle.
		if(!blockUpdateAttempt && updateManager.isUpdateDownloaded()) {
			splashscreen.setVisibility(ImageView.VISIBLE);
		}
	}
	
	// Reveals the page, records a launch for the rating prompt, and handles any push intent that
	// onResume skipped while the splash was up.
	public void hideSplashScreen() {
		splashscreen.setVisibility(ImageView.GONE);
		appirater.appLaunched();

		// Handle push intent if any. Intent is received in onResume is splashscreen is visible.
		Intent intent = getIntent();

		if((intent != null) && ("com.urbanairship.push.NOTIFICATION_OPENED".equals(intent.getAction()))){
			handlePushIntent(intent);
		}
	}

	@Override
	public void onDestroy() {
		mApp = null; // removing reference to activity to prevent memory leak
		super.onDestroy();
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // Note: An android media picker will cause activity to receive onDestroy() call soo onActivityResult can be called when mApp is null
	  super.onActivityResult(requestCode, resultCode, intent);
	  // onActivityResult arrives before onResume, so the activity registers on the bus here to
	  // receive events posted while the results below are handled.
	  BusProvider.getInstance().register(this);
	  media.onActivityResult(requestCode, resultCode, intent);
      // Passes the result to the Facebook SDK so it can complete a pending authorization.
      facebook.authorizeCallback(requestCode, resultCode, intent); // handle facebook intents
	 }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Stores the WebView's back/forward state in the same bundle as the activity state.
		mWebview.saveState(savedInstanceState);
	}

	/**
	 * Handles push events posted on the bus.
	 * @param pushReceivedEvent push event
	 */
	@Subscribe
	public void onPushReceived(PushReceivedEvent pushReceivedEvent) {
		// The event carries the push intent; it is handled exactly as a push that opened the
		// activity.
		Intent intent = pushReceivedEvent.getIntent();

		handlePushIntent(intent);
	}

	/**
	 * Handles push received events
	 * @param intent received push event
	 */
	private void handlePushIntent(Intent intent) {
		if (intent != null) {
			// handle only once
			intent.setAction("");

			// Extract push intent extras
			int notificationId = intent.getIntExtra("com.urbanairship.push.NOTIFICATION_ID", 0);
			// A missing notification ID reads as 0, which is then passed to cancel.
			String alert = intent.getStringExtra("com.urbanairship.push.ALERT");

			Log.i(TAG, "Received push notification. Alert: " + alert + " [NotificationID=" + notificationId + "]");

			// Remove the notification from the notification panel
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the opened notification from the notification panel.
			notificationManager.cancel(notificationId);

			Bundle extras = intent.getExtras();

			if(extras != null) {
				final String actionId = extras.getString("actionId");
				// The alert is read again from the extras bundle under the same key.
				alert = extras.getString("com.urbanairship.push.ALERT");

				// With both alert and actionId, a View/Dismiss dialog appears and View runs the
				// remote action. With only an alert, a plain OK dialog appears. With only an
				// actionId, the action runs immediately. With neither, nothing happens.
				if (!TextUtils.isEmpty(alert)) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setMessage(alert);

					if (TextUtils.isEmpty(actionId)) {
						dlg.setPositiveButton(android.R.string.ok, null);
					} else {
						dlg.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BusProvider.getInstance().post(WebViewLoadEvent.asJsFunction(FN_EXECUTE_REMOTE_ACTION, actionId));
							}
						});

						dlg.setNegativeButton(R.string.dismiss, null);
					}

					dlg.show();
				} else if (!TextUtils.isEmpty(actionId)) {
					BusProvider.getInstance().post(WebViewLoadEvent.asJsFunction(FN_EXECUTE_REMOTE_ACTION, actionId));
				}
			}
		}
	}

	/**
	 * Listens for page loading events.
	 * @param event dispatched event
	 */
	@Subscribe
	public void onWebViewLoad(WebViewLoadEvent event) {
        // Loads whatever URL the event carries, including the JavaScript calls built by
        // asJsFunction.
        Log.d(TAG, "Loading url: " + event.getUrl());
        mWebview.loadUrl(event.getUrl());
	}
}
