package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view. It renders nothing; it keeps the current activity,
 * pauses and resumes, and logs each message sent to the game under the tag "Unity" as
 * gameObject.method(argument). Pausing and resuming are logged under "UnityPlayer".
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity = null;

	protected static final String TAG = "Unity";

	public UnityPlayer( Context context )
	{
		super( context );
	}

	/**
	 * This is only logged, while Unity calls the method on that object.
	 */
	public static void UnitySendMessage( String gameObject, String method, String argument )
	{
		Log.i( TAG, gameObject + "." + method + "(" + argument + ")" );
	}

	public void pause()
	{
		Log.i( "UnityPlayer", "paused" );
	}

	public void resume()
	{
		Log.i( "UnityPlayer", "resumed" );
	}
}
