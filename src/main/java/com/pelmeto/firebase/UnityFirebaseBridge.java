package com.pelmeto.firebase;

import android.util.Log;

/**
 * The Firebase plug-in's logging, under one tag.
 */
public class UnityFirebaseBridge
{
	protected static final String TAG = "UnityFirebaseBridge";

	public static void LogMessage(String message)
	{
		// Log.d is debug priority; filter logcat by this tag to see the plug-in's messages.
		Log.d(TAG, message);
	}
}
