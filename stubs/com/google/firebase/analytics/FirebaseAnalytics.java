package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: one instance per process that logs each current screen it is
 * given. As with the real service, the screen can only be set from the main thread.
 */
public final class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics _Instance = null;

	private FirebaseAnalytics()
	{
	}

	public static synchronized FirebaseAnalytics getInstance( Context context )
	{
		if( _Instance == null )
		{
			_Instance = new FirebaseAnalytics();
		}
		return _Instance;
	}

	public void setCurrentScreen( Activity activity, String screenName, String screenClassOverride )
	{
		if( Looper.myLooper() != Looper.getMainLooper() )
		{
			Log.e( TAG, "setCurrentScreen must be called from the main thread" );
			return;
		}

		String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
		// This is only logged, while the real service records a screen_view event.
		Log.i( TAG, "Current screen: " + screenName + " (" + screenClass + ")" );
	}
}
