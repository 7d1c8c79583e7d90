/*
 * Counts uses in private shared preferences, one per launch and one per significant event that the
 * page reports through a JavaScript bridge, and shows a rating dialog once the count reaches
 * USES_UNTIL_PROMPT. The rate and cancel buttons set a flag that stops all counting; the
 * remind-later button resets the count to zero.
 */
package com.ixlazo.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixlazo.n38287.R;

/**
 * Asks the user to rate the app once launches and significant events reach a threshold.
 */
public class Appirater {

    public static final String JS_INTERFACE_NAME = "seAppirater";

    public static final int USES_UNTIL_PROMPT = 5;

    private static final String TAG = Appirater.class.getName();
    private static final String PREFS_NAME = "appirater";
    private static final String PREF_USE_COUNT = "use_count";
    private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";

    private final Activity activity;
    private final SharedPreferences prefs;

    public Appirater(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    public void appLaunched() {
        countUse();
    }

    @JavascriptInterface
    public void userDidSignificantEvent() {
        // JavaScript bridge calls arrive on a background thread, so the count and any dialog are
        // moved to the UI thread, where the AlertDialog must be shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countUse();
            }
        });
    }

    private void countUse() {
        // Once the never-again flag is set, nothing more is counted. E.g. a stored count of 4
        // becomes 5 below, which meets the threshold and shows the dialog. Leaving the dialog
        // without a button keeps 5, so the next use prompts again.
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }

        int count = prefs.getInt(PREF_USE_COUNT, 0) + 1;
        // commit writes synchronously, so the new count is stored before the dialog can show.
        prefs.edit().putInt(PREF_USE_COUNT, count).commit();

        if (count >= USES_UNTIL_PROMPT) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        String appName = activity.getString(R.string.app_name);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.appirater_title, appName))
                .setMessage(activity.getString(R.string.appirater_message, appName))
                .setPositiveButton(activity.getString(R.string.appirater_rate, appName),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is stored before the market app is opened, so the
                                // prompt stays off even when no app handles the market URI.
                                prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "market://details?id=" + activity.getPackageName())));
                                } catch (android.content.ActivityNotFoundException e) {
                                    Log.w(TAG, "No market app", e);
                                }
                            }
                        })
                .setNeutralButton(R.string.appirater_remind_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting to zero means USES_UNTIL_PROMPT more uses before the
                                // next prompt.
                                prefs.edit().putInt(PREF_USE_COUNT, 0).commit();
                            }
                        })
                .setNegativeButton(R.string.appirater_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
                            }
                        })
                .show();
    }
}
