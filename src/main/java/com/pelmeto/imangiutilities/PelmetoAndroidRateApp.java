/*
 * Drives an in-game prompt asking the player to rate the app in Google Play or the Amazon
 * Appstore. Unity calls the static AskForReview or AskForReviewNow, which create one shared
 * instance and post the work to the UI thread. AskForReview counts an event and shows the dialog
 * only when this version is neither rated nor declined, enough hours have passed since first use
 * and since any reminder, and the event count has reached its threshold. All state lives in
 * SharedPreferences from PelmetoUtilitiesHelper and is reset when the app's version code changes.
 */
package com.pelmeto.imangiutilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.List;

public class PelmetoAndroidRateApp {
    /**
     * Format strings that take the package name. The device forms open the store app; the web
     * forms give a browser page, used when no app handles the device form.
     */
    public static final String AMAZON_APP_STORE_DEVICE_TARGET_URI = "amzn://apps/android?p=%s";
    public static final String AMAZON_APP_STORE_WEB_TARGET_URI = "http://www.amazon.com/gp/mas/dl/android?p=%s";
    public static final String DECLINE_BUTTON_DEFAULT_TEXT = "Don't Ask Again";
    public static final String GOOGLE_PLAY_MARKET_DEVICE_TARGET_URI = "market://details?id=%s";
    public static final String GOOGLE_PLAY_MARKET_WEB_TARGET_URI = "https://play.google.com/store/apps/details?id=%s";
    public static final String RATE_BUTTON_DEFAULT_TEXT = "Yes, Rate It!";
    public static final String REMIND_BUTTON_DEFAULT_TEXT = "Remind Me Later";
    /**
     * Single instance, created lazily by CreateSingletonIfNotExists and shared by both entry
     * points.
     */
    private static PelmetoAndroidRateApp RateAppInstance;
    private static final String TAG = "PelmetoAndroidRateApp";
    /**
     * Thresholds read by ShouldShow. InternalAskForReview overwrites both with the caller's values
     * before every check.
     */
    private int EventsUntilPrompt = 10;
    private float HoursUntilPrompt = 10.0f;

    /**
     * SharedPreferences keys whose suffix names the stored type; reading a key as another type
     * makes the getter throw ClassCastException.
     */
    public class PelmetoRateAppPrefKeys {
        public static final String CURRENT_VERSION_INT = "PelmetoRateAppCurrentVersion";
        public static final String DECLINED_TO_RATE_BOOLEAN = "PelmetoRateAppDeclinedToRate";
        public static final String EVENT_COUNT_INT = "PelmetoRateAppEventCount";
        public static final String FIRST_USE_DATE_LONG = "ImangeRateAppFirstUseDate";
        public static final String RATED_CURRENT_VERSION_BOOLEAN = "PelmetoRateAppRatedCurrentVersion";
        public static final String REMINDER_REQUEST_DATE_LONG = "PelmetoRateAppReminderRequestDate";
        public static final String USE_COUNT_INT = "PelmetoRateAppUseCount";
    }

    private static void CreateSingletonIfNotExists() {
        if (RateAppInstance == null) {
            RateAppInstance = new PelmetoAndroidRateApp();
        }
    }

    private PelmetoAndroidRateApp() {
    }

    /**
     * Shows the dialog unconditionally, skipping the counters and every check.
     */
    public static void AskForReviewNow(final String inTitle, final String inMessage, final String inExtra, final boolean isAmazon) {
        Log.d(TAG, "AskForReviewNow Entry!!! Preparing for runOnUiThread");
        CreateSingletonIfNotExists();
        if (RateAppInstance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PelmetoAndroidRateApp.RateAppInstance.InternalAskForReviewNow(inTitle, inMessage, isAmazon);
                }
            });
        }
    }

    /**
     * inCheckCount becomes the event threshold, and inHoursBetween becomes the hour gap used for
     * both the first-use check and the reminder check.
     */
    public static void AskForReview(final String inTitle, final String inMessage, final String inExtra, final boolean isAmazon, final int inCheckCount, final int inHoursBetween) {
        Log.d(TAG, "AskForReview Entry!!! Preparing for runOnUiThread");
        CreateSingletonIfNotExists();
        if (RateAppInstance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PelmetoAndroidRateApp.RateAppInstance.InternalAskForReview(inTitle, inMessage, isAmazon, inCheckCount, inHoursBetween);
                }
            });
        }
    }

    protected void InternalAskForReviewNow(final String title, final String message, final boolean isAmazon) {
        Log.d(TAG, "InternalAskForReviewNow Entry!!!");
        InternalOpenReviewDialogCustomLayout(title, message, isAmazon);
    }

    /**
     * Builds the dialog from a custom layout, whose views supply the title, message and three
     * buttons. Plain view buttons do not close an AlertDialog, so each listener runs its action
     * and then dismisses the dialog itself.
     */
    protected void InternalOpenReviewDialogCustomLayout(final String title, final String message, final boolean isAmazon) {
        Log.d(TAG, "InternalOpenReviewDialogCustomLayout ++++++++ RATE APP");
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        // Not cancelable and not dismissed by an outside touch, so the player has to pick one of
        // the three buttons.
        builder.setCancelable(false);
        LayoutInflater inflater = UnityPlayer.currentActivity.getLayoutInflater();
        View dlg_rate_app = inflater.inflate(R.layout.pelmeto_android_rateapp_dialog_layout, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(dlg_rate_app);
        ((TextView) dlg_rate_app.findViewById(R.id.id_rateapp_dialog_textview_title)).setText(title);
        ((TextView) dlg_rate_app.findViewById(R.id.id_rateapp_dialog_textview_message)).setText(message);
        Button btn_accept = (Button) dlg_rate_app.findViewById(R.id.id_rateapp_dialog_button_positive);
        btn_accept.setText(RATE_BUTTON_DEFAULT_TEXT);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "++++++++ RATE APP");
                PelmetoAndroidRateApp.this.RateNow(isAmazon);
                alertDialog.dismiss();
            }
        });
        Button btn_decline = (Button) dlg_rate_app.findViewById(R.id.id_rateapp_dialog_button_negative);
        btn_decline.setText(DECLINE_BUTTON_DEFAULT_TEXT);
        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "--------- DO NOT RATE APP");
                PelmetoAndroidRateApp.this.NeverRemind();
                alertDialog.dismiss();
            }
        });
        Button btn_remind = (Button) dlg_rate_app.findViewById(R.id.id_rateapp_dialog_button_neutral);
        btn_remind.setText(REMIND_BUTTON_DEFAULT_TEXT);
        btn_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "========== RATE APP REMIND LATER");
                PelmetoAndroidRateApp.this.RemindReview();
                alertDialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "========== BACK BUTTON PRESS - RATE APP REMIND LATER");
                PelmetoAndroidRateApp.this.RemindReview();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    protected void InternalOpenReviewDialog(final String title, final String message, final boolean isAmazon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(RATE_BUTTON_DEFAULT_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "++++++++ RATE APP");
                PelmetoAndroidRateApp.this.RateNow(isAmazon);
            }
        });
        builder.setNegativeButton(DECLINE_BUTTON_DEFAULT_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "--------- DO NOT RATE APP");
                PelmetoAndroidRateApp.this.NeverRemind();
            }
        });
        builder.setNeutralButton(REMIND_BUTTON_DEFAULT_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "========== RATE APP REMIND LATER");
                PelmetoAndroidRateApp.this.RemindReview();
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    protected void InternalAskForReview(final String title, final String message, final boolean isAmazon, final int inEventsUntilPrompt, final int inHoursUntilPrompt) {
        Log.d(TAG, "InternalAskForReview Entry!!!");
        // Stored on the instance for ShouldShow; the int hour count is widened to a float.
        this.EventsUntilPrompt = inEventsUntilPrompt;
        this.HoursUntilPrompt = inHoursUntilPrompt;
        // The event is counted before the checks, so this call itself counts toward the threshold.
        // With inCheckCount 3, the third call is the first that can pass the count check.
        IncrementEventCount();
        if (!DidRate() && !DidDecline() && ShouldShow()) {
            InternalAskForReviewNow(title, message, isAmazon);
        }
    }

    /**
     * Both time gates use HoursUntilPrompt converted to milliseconds: 10 hours gives 3600 × 10 ×
     * 1000 = 36,000,000 ms. A missing reminder date reads as 0, so its gap equals the current time
     * and passes. A missing first-use date would pass the same way, but IncrementEventCount writes
     * it before this runs.
     */
    protected boolean ShouldShow() {
        boolean result = false;
        SharedPreferences prefs = PelmetoUtilitiesHelper.GetSharedPreferences();
        Date firstUseDate = new Date(prefs.getLong(PelmetoRateAppPrefKeys.FIRST_USE_DATE_LONG, 0L));
        long diff = System.currentTimeMillis() - firstUseDate.getTime();
        if (diff >= ((long) ((3600.0d * this.HoursUntilPrompt) * 1000.0d))) {
            int count = prefs.getInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 0);
            if (count >= this.EventsUntilPrompt) {
                Date reminderDate = new Date(prefs.getLong(PelmetoRateAppPrefKeys.REMINDER_REQUEST_DATE_LONG, 0L));
                long reminderDiff = System.currentTimeMillis() - reminderDate.getTime();
                if (reminderDiff >= ((long) ((3600.0d * this.HoursUntilPrompt) * 1000.0d))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Inserts the package name into the chosen store's format, Amazon when isAmazon is true and
     * Google Play otherwise; the web builder below does the same.
     */
    protected String BuildDeviceMarketUriString(boolean isAmazon) {
        String appPackageName = PelmetoUtilitiesHelper.GetAppPackageName();
        return isAmazon ? String.format(AMAZON_APP_STORE_DEVICE_TARGET_URI, appPackageName) : String.format(GOOGLE_PLAY_MARKET_DEVICE_TARGET_URI, appPackageName);
    }

    protected String BuildWebMarketUrlString(boolean isAmazon) {
        String appPackageName = PelmetoUtilitiesHelper.GetAppPackageName();
        return isAmazon ? String.format(AMAZON_APP_STORE_WEB_TARGET_URI, appPackageName) : String.format(GOOGLE_PLAY_MARKET_WEB_TARGET_URI, appPackageName);
    }

    protected void RateNow(boolean isAmazon) {
        Log.d(TAG, "RateNow Entry for package:" + PelmetoUtilitiesHelper.GetAppPackageName() + " isAmazon:" + isAmazon);
        String deviceTargetUri = BuildDeviceMarketUriString(isAmazon);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deviceTargetUri));
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        // Checks that some installed activity can handle the store URI before starting it, since
        // startActivity with no handler would throw.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        if (infoList.size() > 0) {
            Log.d(TAG, "RateNow Launching intent for device market");
            UnityPlayer.currentActivity.startActivity(intent);
        } else {
            Log.d(TAG, "No support for device market Uri, defaulting to web market");
            String webMarketUrl = BuildWebMarketUrlString(isAmazon);
            Log.d(TAG, "Built web market URL:" + webMarketUrl);
            if (webMarketUrl == null || webMarketUrl.length() <= 0) {
                Log.d(TAG, "No valid web market URL was built, cannot show rate page");
            } else {
                Log.d(TAG, "Opening webpage for market url:" + webMarketUrl);
                PelmetoAndroidWebView.ShowWebPage(webMarketUrl, true);
            }
        }
        // The version is marked rated on every path, including when no page could be opened, so
        // the prompt does not come back for this version code.
        SetRatedApp();
    }

    /**
     * Keeps the stored version in step with the installed one. An absent version (0) is set to the
     * current code, a different stored version resets all stats through ResetStats, and for a
     * matching version a missing first-use time is stamped with now. The event count is then read,
     * incremented and written back.
     */
    protected void IncrementEventCount() {
        int currentVersion;
        int versionCode = PelmetoUtilitiesHelper.GetAppVersionCode();
        SharedPreferences prefs = PelmetoUtilitiesHelper.GetSharedPreferences();
        try {
            currentVersion = prefs.getInt(PelmetoRateAppPrefKeys.CURRENT_VERSION_INT, 0);
        } catch (ClassCastException e) {
            Log.w(TAG, "exception when reading current version int, probably caused by earlier bug, we handled it");
            currentVersion = 0;
        }
        if (currentVersion == 0) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(PelmetoRateAppPrefKeys.CURRENT_VERSION_INT, versionCode);
            // commit writes synchronously, so later reads in this method see the new value.
            prefsEditor.commit();
            currentVersion = versionCode;
        }
        Log.d(TAG, "Tracking version:" + currentVersion);
        if (currentVersion == versionCode) {
            Date firstUseDate = new Date(prefs.getLong(PelmetoRateAppPrefKeys.FIRST_USE_DATE_LONG, 0L));
            if (firstUseDate.getTime() == 0) {
                firstUseDate.setTime(System.currentTimeMillis());
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putLong(PelmetoRateAppPrefKeys.FIRST_USE_DATE_LONG, firstUseDate.getTime());
                prefsEditor.commit();
            }
        } else {
            ResetStats();
        }
        // Read after any reset, so straight after a version change the stored count becomes 1.
        int eventCount = prefs.getInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 0) + 1;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, eventCount);
        prefsEditor.commit();
        Log.d(TAG, "PelmetoRateApp event count:" + eventCount);
    }

    /**
     * Runs when the version code changes. It also clears the rated and declined flags and sets
     * first use to now, so a player who answered for an earlier version can be asked again once
     * the hour gap has passed.
     */
    protected void ResetStats() {
        int versionCode = PelmetoUtilitiesHelper.GetAppVersionCode();
        SharedPreferences.Editor prefsEditor = PelmetoUtilitiesHelper.GetSharedPreferences().edit();
        prefsEditor.putInt(PelmetoRateAppPrefKeys.CURRENT_VERSION_INT, versionCode);
        prefsEditor.putLong(PelmetoRateAppPrefKeys.FIRST_USE_DATE_LONG, System.currentTimeMillis());
        prefsEditor.putInt(PelmetoRateAppPrefKeys.USE_COUNT_INT, 0);
        prefsEditor.putInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 0);
        prefsEditor.putBoolean(PelmetoRateAppPrefKeys.RATED_CURRENT_VERSION_BOOLEAN, false);
        prefsEditor.putBoolean(PelmetoRateAppPrefKeys.DECLINED_TO_RATE_BOOLEAN, false);
        prefsEditor.putLong(PelmetoRateAppPrefKeys.REMINDER_REQUEST_DATE_LONG, 0L);
        prefsEditor.commit();
    }

    /**
     * Postponing stamps now as the reminder time and zeroes the event count, so both the hour gap
     * and the event threshold must be met again before the next prompt.
     */
    void RemindReview() {
        SharedPreferences.Editor prefsEditor = PelmetoUtilitiesHelper.GetSharedPreferences().edit();
        prefsEditor.putLong(PelmetoRateAppPrefKeys.REMINDER_REQUEST_DATE_LONG, System.currentTimeMillis());
        prefsEditor.putInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 0);
        prefsEditor.commit();
    }

    /**
     * Stops prompts until ResetStats clears the flag on the next version code change.
     */
    void NeverRemind() {
        SharedPreferences.Editor prefsEditor = PelmetoUtilitiesHelper.GetSharedPreferences().edit();
        prefsEditor.putBoolean(PelmetoRateAppPrefKeys.DECLINED_TO_RATE_BOOLEAN, true);
        prefsEditor.commit();
    }

    /**
     * Read by DidRate and cleared by ResetStats.
     */
    void SetRatedApp() {
        SharedPreferences.Editor prefsEditor = PelmetoUtilitiesHelper.GetSharedPreferences().edit();
        prefsEditor.putBoolean(PelmetoRateAppPrefKeys.RATED_CURRENT_VERSION_BOOLEAN, true);
        prefsEditor.commit();
    }

    boolean DidDecline() {
        SharedPreferences prefs = PelmetoUtilitiesHelper.GetSharedPreferences();
        return prefs.getBoolean(PelmetoRateAppPrefKeys.DECLINED_TO_RATE_BOOLEAN, false);
    }

    boolean DidRate() {
        SharedPreferences prefs = PelmetoUtilitiesHelper.GetSharedPreferences();
        return prefs.getBoolean(PelmetoRateAppPrefKeys.RATED_CURRENT_VERSION_BOOLEAN, false);
    }
}
