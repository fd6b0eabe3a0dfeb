/*
 * Starts PelmetoAndroidWebViewActivity over Unity's current activity, handing it the page URL and
 * whether to show navigation controls as intent extras.
 */
package com.pelmeto.imangiutilities;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Opens PelmetoAndroidWebViewActivity from the current Unity activity. Unity hears that it closed
 * through PelmetoOSWebViewManager.OnWebViewClosed.
 */
public class PelmetoAndroidWebView
{
    public static void ShowWebPage( String inURL, boolean inShowControls )
    {
        Log.d( "PelmetoAndroidWebView", "ShowWebPage inURL:(" + inURL + ") inShowControls:" + inShowControls );

        Intent TheIntent = new Intent( UnityPlayer.currentActivity, PelmetoAndroidWebViewActivity.class );
        // The extra keys are the activity's own constants, so the sender and the activity that
        // reads them share one name.
        TheIntent.putExtra( PelmetoAndroidWebViewActivity.LAUNCH_URL, inURL );
        TheIntent.putExtra( PelmetoAndroidWebViewActivity.SHOW_NAVIGATION_CONTROLS, inShowControls );
        UnityPlayer.currentActivity.startActivity( TheIntent );
    }
}
