/*
 * Adapts a Unity player activity so that a PelmetoUnityActivityHelper sees each Android callback
 * it receives. The helper is built in attachBaseContext, which Android runs before onCreate, so
 * later callbacks can use it without a null check. Start-up style callbacks run the base class
 * first and the helper second, while pause, stop, destroy and back run the helper first. Key
 * events reach the base class only when the helper leaves them unhandled. Static logging methods
 * share one verbose switch across all instances.
 */
package com.pelmeto.unityactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Activity that passes each lifecycle, result, intent and key callback on to a
 * PelmetoUnityActivityHelper.
 */
public class PelmetoUnityActivity extends UnityPlayerActivity {

    // Logging variables
    protected static String		TAG = "PelmetoUnityActivity";
    /**
     * Static, so one switch covers every instance; starting at true means plain LogMessage calls
     * write output until SetVerboseLogging(false) is called.
     */
    protected static boolean 	VerboseLogging = true;


    // ===============================================================
    //  Local member variables
    // ===============================================================

    protected PelmetoUnityActivityHelper _PelmetoHelper = null;


    // ===============================================================
    //  Logging methods
    // ===============================================================

    public static void SetVerboseLogging(boolean enabled)
    {
        VerboseLogging = enabled;
    }

    /**
     * Writes at debug level only when verbose logging is on or force is true, so a caller can pass
     * force to keep a message while verbose output is off.
     */
    public static void LogMessage(String tag, String message, boolean force)
    {
        if (VerboseLogging || force)
            Log.d(tag, message);
    }
    public static void LogMessage(String message, boolean force)
    {
        LogMessage(TAG, message, force);
    }
    public static void LogMessage(String message)
    {
        LogMessage(message, false);
    }

    /**
     * Warnings and errors ignore the verbose switch and always log under TAG.
     */
    public static void WarnMessage(String message)
    {
        Log.w(TAG, message);
    }

    public static void ErrorMessage(String message)
    {
        Log.e(TAG, message);
    }


    // ===============================================================
    //  Overriden Activity methods
    // ===============================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogMessage("onCreate");

        // Invoke super
        super.onCreate(savedInstanceState);

        // Assign currentActivity if null
        if (UnityPlayer.currentActivity == null)
        {
            LogMessage("\tnull currentActivity!!!!");
            // Falls back to this activity so code reading UnityPlayer.currentActivity after
            // creation finds a non-null value; an existing value is kept.
            UnityPlayer.currentActivity = this;
        }
        else
        {
            LogMessage("\tcurrentActivity = " + UnityPlayer.currentActivity.toString());
        }

        // Find and cache the Pelmeto proxy classes
        _PelmetoHelper.FindAndCacheProxyClasses();

        // Inform the helper class
        _PelmetoHelper.onCreate(savedInstanceState);
    }
    /**
     * Android calls this before onCreate, so creating the helper here means _PelmetoHelper is
     * already set when onCreate and every later callback use it.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        // Invoke super
        super.attachBaseContext(base);

        // Create the Pelmeto Helper class
        _PelmetoHelper = new PelmetoUnityActivityHelper(this);

        // Is multi-dex enabled
        if (PelmetoUnityActivityHelper.PelmetoMultiDexEnabled())
        {
            LogMessage("PelmetoMD enabled...");
            // MultiDex.install makes classes in the secondary dex files loadable for this context,
            // so it has to run early, before onCreate.
            MultiDex.install(this);
        }
        else
        {
            LogMessage("PelmetoMD disabled...");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogMessage("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // The helper sees the result only after the base class has processed it.
        _PelmetoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        LogMessage("OnNewIntent");
        super.onNewIntent(intent);

        _PelmetoHelper.onNewIntent(intent);
    }

    @Override
    public void onStart()
    {
        LogMessage("onStart");
        super.onStart();

        _PelmetoHelper.onStart();
    }

    @Override
    public void onStop()
    {
        // The helper is told before the base class stops, the reverse of onStart, so it runs while
        // the activity is still started.
        LogMessage("onStop");

        // Inform our helper first
        _PelmetoHelper.onStop();

        // Call the base stop
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // As with onStop, the helper is torn down first, while the base activity is still intact.
        LogMessage("onDestroy");

        // Inform our helper first
        _PelmetoHelper.onDestroy();

        // Call the base destroy
        super.onDestroy();
    }

    @Override
    public void onRestart()
    {
        LogMessage("onRestart");
        super.onRestart();

        _PelmetoHelper.onRestart();
    }

    @Override
    public void onPause()
    {
        // Pausing the helper before the base class mirrors onResume, where the helper runs after
        // it.
        LogMessage("onPause");

        // inform the helper first
        _PelmetoHelper.onPause();

        // Call base
        super.onPause();
    }

    @Override
    public void onResume()
    {
        LogMessage("onResume");
        super.onResume();

        // Call our helper
        _PelmetoHelper.onResume();
    }

    @Override
    public void onBackPressed()
    {
        LogMessage("onBackPressed");

        // The helper sees the back press first but cannot cancel it, because the base handling
        // always follows.
        _PelmetoHelper.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        LogMessage("onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // The helper adds to the same outState after the base class has stored its own entries.
        _PelmetoHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        LogMessage("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        _PelmetoHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        LogMessage("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        _PelmetoHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        LogMessage("onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);

        _PelmetoHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the helper is returned and the base handler is skipped; if the helper
        // returns false, super.onKeyDown decides the result.
        LogMessage("onKeyDown");

        // Inform our helper
        boolean handled = _PelmetoHelper.onKeyDown(keyCode, event);

        // If not handled, call the super eventHandler
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same rule as onKeyDown: only a false result from the helper lets super.onKeyUp handle
        // the key.
        LogMessage("onKeyUp");

        // Inform our helper
        boolean handled = _PelmetoHelper.onKeyUp(keyCode, event);

        // If not handled, call the super eventHandler
        return handled ? handled : super.onKeyUp(keyCode, event);
    }
}
