/*
 * Static helpers that report on the running app through Unity's current activity: its package
 * name, label and version code, plus a private SharedPreferences store named after the package.
 * IsUiThread checks whether the caller is on the main thread, and DumpIntentInfoToLog writes an
 * Intent's action, data and extras to the log. The methods that read UnityPlayer.currentActivity
 * read it again on each call and cache nothing, so that activity must be set before they are used.
 */
package com.pelmeto.plugincore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

import com.unity3d.player.UnityPlayer;

public class PelmetoPluginAndroidHelpers {
	
	// ============================================================================================
	// Static Methods
	
	static public boolean IsUiThread() {
		// Compares thread objects, so this is true only on the thread that owns the main Looper,
		// which is the UI thread.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
	
	static public String GetAppPackageName() {
		Activity activity = UnityPlayer.currentActivity;
		String appPackageName = activity.getPackageName();
		return appPackageName;
	}

    static public String GetAppName() {
        Activity activity = UnityPlayer.currentActivity;

        ApplicationInfo ai = activity.getApplicationInfo();
        // Reads the label through its string resource id, so this works only when the application
        // label is declared as a string resource.
        String name = activity.getString(ai.labelRes);
        return name;
    }


	static public int GetAppVersionCode() {
		
		Activity activity = UnityPlayer.currentActivity;
		
		String packageName = activity.getPackageName();
		
		try {
			PackageInfo p = activity.getPackageManager().getPackageInfo(packageName, 0);
			return p.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			Log.w("PelmetoUtilitiesHelper", "Weird, couldn't find package info for our bundle name ("+ packageName + ")");
		}
		
		// Reached only when the package manager cannot find this app's own package; callers cannot
		// tell this 0 from a real version code of 0.
		return 0;
	}
	
	
	static public SharedPreferences GetSharedPreferences() {
		Activity activity = UnityPlayer.currentActivity;
		String appPackageName = activity.getPackageName();
		
		// The file name is the package name and the mode is MODE_PRIVATE, so every call opens the
		// same app-private store.
		return activity.getSharedPreferences(appPackageName, Context.MODE_PRIVATE);
	}


	public static void DumpIntentInfoToLog(int logLevel, String logTag, Intent intent) {
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			// getExtras is null when the intent carries no extras; the count then reads 0 and the
			// key loop below is skipped.
			int keyCount = bundle != null ? bundle.size() : 0;
			Log.println(logLevel, logTag, "Dumping Intent Extras contents for intent:("+ intent.getAction() + ") with " +
					keyCount + " keys");

			Log.println(logLevel, logTag, "Intent data string:(" + intent.getDataString() + ")" );

			if(bundle != null) {
				Set<String> keys = bundle.keySet();

				for(String key : keys) {
					// String concatenation prints a null extra value as "null" instead of
					// throwing.
					Log.println(logLevel, logTag, "Bundle key:[" + key + "] = (" + bundle.get(key) + ")");
				}
			}
		} else {
			Log.println(logLevel, logTag, "Intent passed in was null");
		}

	}

}
