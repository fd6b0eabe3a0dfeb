/*
 * Sets the Firebase Analytics current screen by posting a runnable to the UI thread of Unity's
 * current activity. SetScreenName takes an instance from a static stack pool and fills it with the
 * activity, screen name and class override. run() makes the call and then pushes the instance back
 * onto the pool for reuse.
 */
package com.pelmeto.firebase;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.Stack;

public class Firebase_SetScreenName_Runnable implements Runnable
{
	/**
	 * The pool is shared across threads. GetRunnableInstance checks and takes from it under the
	 * class lock.
	 */
	static Stack<Firebase_SetScreenName_Runnable>_RunnablePool = new Stack<Firebase_SetScreenName_Runnable>();

	/** The screen name */
	String _ScreenName;

	/** The class name override */
	String _ClassOverride;

	/** The activity */
	Activity _Activity;

	public Firebase_SetScreenName_Runnable(Activity activity, String screenName, String classOverride)
	{
		SetValues(activity, screenName, classOverride);
	}

	public void SetValues(Activity activity, String screenName, String classOverride)
	{
		UnityFirebaseBridge.LogMessage("SetScreenNameRunnable::SetValues:\n\tScreenName...... " + screenName + "\n\tClassOverride... " + classOverride);

		_Activity = activity;
		_ScreenName = screenName;
		_ClassOverride = classOverride;
	}

	@Override public void run()
	{
		UnityFirebaseBridge.LogMessage("SetScreenNameRunnable: Running: " + _ScreenName + " --- " + _ClassOverride);

		// The analytics instance comes from Unity's current activity context, but the screen is
		// attributed to the activity that was passed in.
		FirebaseAnalytics.getInstance(UnityPlayer.currentActivity.getApplicationContext()).setCurrentScreen(_Activity, _ScreenName, _ClassOverride);

		// Return this instance to the pool for reuse
		_RunnablePool.push(this);
	}

	public static synchronized Firebase_SetScreenName_Runnable GetRunnableInstance(Activity activity, String screenName, String classOverride)
	{
		// An empty pool gets a new instance pushed first, so the pop below always has an element.
		if( _RunnablePool.empty() )
		{
			Firebase_SetScreenName_Runnable runnableInst = new Firebase_SetScreenName_Runnable(activity, screenName, classOverride);
			_RunnablePool.push(runnableInst);
		}

		Firebase_SetScreenName_Runnable runnable = _RunnablePool.pop();
		runnable.SetValues(activity, screenName, classOverride);
		return runnable;
	}

	public static void SetScreenName(Activity activity, String screenName, String classOverride)
	{
		// Returns once the runnable is queued; the screen change happens later on the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(GetRunnableInstance(activity, screenName, classOverride));
	}
}
