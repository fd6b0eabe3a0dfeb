/*
 * Static hooks that a Unity activity forwards its lifecycle and input callbacks to. Most hooks
 * only log, and only when verbose logging is on or the log call is forced. onActivityResult
 * records the last request and response codes and passes the result to PelmetoFileSystem, which
 * may restore a saved StrictMode policy. When the focus flag is set, onWindowFocusChanged finds
 * the UnityPlayer view under the activity's content and pauses or resumes it with window focus.
 * The key hooks return false, leaving the key to the caller.
 */
package com.pelmeto.imangiutilities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

public class PelmetoUtilitiesActivity
{
	/**
	 * Both flags are static, so one setting applies to every caller in the process until it is
	 * changed through its setter.
	 */
	protected static boolean VerboseLogging = false;
	protected static boolean EnableWindowFocusHack = false;

	/**
	 * -1 means no result has been recorded since startup or since the last
	 * ResetRequestResponseCodes.
	 */
	protected static int RequestCode = -1;
	protected static int ResponseCode = -1;

	protected static String TAG = "PelmetoUtilitiesActivity";

	public static void SetVerboseLogging( boolean inIsVerbose )
	{
		VerboseLogging = inIsVerbose;
	}

	public static boolean GetVerboseLogging()
	{
		return VerboseLogging;
	}

	public static boolean GetEnableWindowFocusHack()
	{
		return EnableWindowFocusHack;
	}

	public static void SetEnableWindowFocusHack( boolean inEnableWindowFocusHack )
	{
		EnableWindowFocusHack = inEnableWindowFocusHack;
	}

	/**
	 * force logs the message even when VerboseLogging is off.
	 */
	public static void LogMessage( String tag, String message, boolean force )
	{
		if( VerboseLogging || force )
		{
			Log.d( tag, message );
		}
	}

	public static void LogMessage( String message, boolean force )
	{
		LogMessage( TAG, message, force );
	}

	public static void LogMessage( String message )
	{
		LogMessage( message, false );
	}

	public static void ResetRequestResponseCodes()
	{
		RequestCode = -1;
		ResponseCode = -1;
	}

	public static void onCreate( Bundle savedInstanceState )
	{
		LogMessage( "onCreate" );
	}

	public static void onActivityResult( int requestCode, int responseCode, Intent intent )
	{
		LogMessage( "onActivityResult" );
		LogMessage( "\trequest     " + String.format( "%d", requestCode) );
		LogMessage( "\tresponse    " + String.format( "%d", responseCode) );

		// Each result overwrites the previous codes, so only the latest pair is kept.
		RequestCode = requestCode;
		ResponseCode = responseCode;
		// PelmetoFileSystem acts only when requestCode equals its pending request code.
		PelmetoFileSystem.ActivityResult( requestCode, responseCode, intent );
	}

	public static void onNewIntent( Intent intent )
	{
		LogMessage( "onNewIntent" );
	}

	public static void onStart()
	{
		LogMessage( "onStart" );
	}

	public static void onStop()
	{
		LogMessage( "onStop" );
	}

	public static void onDestroy()
	{
		LogMessage( "onDestroy" );
	}

	public static void onRestart()
	{
		LogMessage( "onRestart" );
	}

	public static void onPause()
	{
		LogMessage( "onPause" );
	}

	public static void onResume()
	{
		LogMessage( "onResume" );
	}

	public static void onBackPressed()
	{
		LogMessage( "onBackPressed" );
	}

	public static void onSaveInstanceState( Bundle outState )
	{
		LogMessage( "onSaveInstanceState" );
	}

	public static void onRestoreInstanceState( Bundle savedInstanceState )
	{
		LogMessage( "onRestoreInstanceState" );
	}

	public static void onConfigurationChanged( Configuration newConfig )
	{
		LogMessage( "onConfigurationChanged" );
	}

	/**
	 * Depth-first search in child order that returns the first UnityPlayer found, or null when the
	 * tree holds none.
	 */
	private static UnityPlayer findUnityPlayerView( final View view )
	{
		if ( view instanceof UnityPlayer )
		{
			return (UnityPlayer)view;
		}
		else if (view instanceof ViewGroup )
		{
			final ViewGroup group = (ViewGroup) view;
			for ( int i = 0; i < group.getChildCount(); i++ )
			{
				UnityPlayer possiblePlayer = findUnityPlayerView( group.getChildAt( i ) );
				if ( possiblePlayer != null )
				{
					return possiblePlayer;
				}
			}
		}
		return null;
	}

	public static void onWindowFocusChanged( boolean hasFocus )
	{
		LogMessage( "onWindowFocusChanged" );

		// Off by default; when on, Unity playback follows window focus, pausing for example when a
		// dialog takes focus and resuming when it returns.
		if( EnableWindowFocusHack )
		{
			View rootView = UnityPlayer.currentActivity.findViewById( android.R.id.content );
			if ( rootView != null )
			{
				UnityPlayer unityView = findUnityPlayerView( rootView );
				if ( unityView != null )
				{
					if ( hasFocus )
					{
						unityView.resume();
					}
					else
					{
						unityView.pause();
					}
				}
				else
				{
					LogMessage( "onWindowFocusChanged: Failed to find UnityPlayer...");
				}
			}
			else
			{
				LogMessage( "onWindowFocusChanged: Failed to find rootView...");
			}
		}
	}

	/**
	 * Returning false reports the key as not handled.
	 */
	public static boolean onKeyDown( int keyCode, KeyEvent event )
	{
		LogMessage( "onKeyDown" );
		return false;
	}

	public static boolean onKeyUp( int keyCode, KeyEvent event )
	{
		LogMessage( "onKeyUp" );
		return false;
	}
}
