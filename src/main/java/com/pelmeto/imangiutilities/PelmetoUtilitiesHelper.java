/*
 * Static helpers around the current Unity activity: a UI-thread check, the package name, the
 * version code, per-app shared preferences, and a restart. Restart schedules the app's launch
 * intent through AlarmManager about 100 ms ahead and then ends the process with System.exit, so
 * the alarm relaunches the app after the old process is gone. Every method except IsUiThread reads
 * UnityPlayer.currentActivity and needs it to be set.
 */
package com.pelmeto.imangiutilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings( "unused" )
public class PelmetoUtilitiesHelper
{
	/**
	 * Check current thread to see if it's the UI thread
	 */
	public static boolean IsUiThread()
	{
		// True only on the thread that owns the main looper.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Get our package name
	 */
	public static String GetAppPackageName()
	{
		String LocalAppPackageName = UnityPlayer.currentActivity.getPackageName();
		return LocalAppPackageName;
	}

	/**
	 * Get our game package version
	 */
	public static int GetAppVersionCode()
	{
		Activity Activity = UnityPlayer.currentActivity;

		// Get our package name
		String PackageName = Activity.getPackageName();

		// Try to figure out the game's package version code
		try
		{
			PackageInfo pi = Activity.getPackageManager().getPackageInfo( PackageName, 0 );
			return pi.versionCode;
		}
		catch( PackageManager.NameNotFoundException inNameNotFoundException )
		{
			Log.w( "GetGameVersionCode", "Weird, couldn't find package info for our bundle name" );
		}

		// Something happened, return 0
		return 0;
	}

	/**
	 * Get our shared preferences for this application
	 */
	public static SharedPreferences GetSharedPreferences()
	{
		Activity CurrentActivity = UnityPlayer.currentActivity;

		String PackageName = CurrentActivity.getPackageName();

		// The preferences file is named after the package, so every caller of this method shares
		// one private file.
		SharedPreferences SharedPreferencesObject = CurrentActivity.getSharedPreferences( PackageName, Context.MODE_PRIVATE );

		return SharedPreferencesObject;
	}

	public static void Restart()
	{
		try
		{
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

			if( pm != null )
			{
				Intent StartActivityIntent = pm.getLaunchIntentForPackage( UnityPlayer.currentActivity.getPackageName() );

				if( StartActivityIntent != null )
				{
					// CLEAR_TOP makes the relaunch reuse the launcher activity and remove any
					// activities stacked above it.
					StartActivityIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

					// A fixed id together with FLAG_CANCEL_CURRENT means a repeated Restart
					// replaces the earlier pending intent instead of adding a second one.
					int		RestartIntentId = 223344;		//Just an arbitrary unique id
					int		RestartFlags = PendingIntent.FLAG_CANCEL_CURRENT;

					PendingIntent RestartActivityPendingIntent = PendingIntent.getActivity( UnityPlayer.currentActivity, RestartIntentId, StartActivityIntent, RestartFlags );

					int		RestartWaitTimeMs = 100;	//Restart in 1/10th of a second

					AlarmManager AlarmMgr = (AlarmManager)UnityPlayer.currentActivity.getSystemService( Context.ALARM_SERVICE );

					// RTC uses the wall clock and does not wake a sleeping device, so the relaunch
					// may wait until the device is awake.
					int		AlarmMode = AlarmManager.RTC;
					long	ActivationTimeMs = System.currentTimeMillis() + RestartWaitTimeMs;

					AlarmMgr.set( AlarmMode, ActivationTimeMs, RestartActivityPendingIntent );

					int ExitCode = 0;

					// Reached only after the alarm is set; on the failure paths the process keeps
					// running and the failure is only logged.
					System.exit( ExitCode );
				}
				else
				{
					Log.e( "Restart", "Restart failed: No launch intent for the given context" );
				}
			}
			else
			{
				Log.e( "Restart", "Restart failed: Package manager null" );
			}
		}
		catch( Exception serr )
		{
			Log.e( "Restart", "Restart failed due to exception: " + serr.getMessage() );
		}
	}
}
