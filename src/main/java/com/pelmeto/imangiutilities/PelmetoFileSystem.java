package com.pelmeto.imangiutilities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

/**
 * Static FileProvider helpers that Unity calls. They also relax StrictMode's VM policy while
 * another app holds a shared URI.
 */
@SuppressWarnings("unused")
public class PelmetoFileSystem
{
	/**
	 * Must match the authority declared for the FileProvider in the manifest, or getUriForFile
	 * throws.
	 */
	protected static String _FileProviderName = "com.pelmeto.fileprovider";

	public static String GetFileProviderName() { return _FileProviderName; }
	public static void SetFileProviderName( String inFileProviderName ) { _FileProviderName = inFileProviderName; }

	/**
	 * Set by GrantExternalAppsUriPermission. -1 means no share is pending.
	 */
	public static int _PendingFileProviderRequestCode = -1;

	protected static boolean _RestoreSavedVmPolicy = false;

	protected static StrictMode.VmPolicy _SavedVmPolicy;

	static String ResponseCodeToString( int responseCode )
	{
		if( responseCode == Activity.RESULT_OK )
		{
			return "RESULT_OK";
		}
		else if( responseCode == Activity.RESULT_CANCELED )
		{
			return "RESULT_CANCELED";
		}

		return String.valueOf( responseCode );
	}

	/**
	 * Restores the saved VM policy only when the result matches the pending request code, then
	 * clears the flag, so the next share saves the policy again.
	 */
	public static void ActivityResult( int requestCode, int responseCode, Intent InIntent )
	{
		Log.d( "PelmetoFileSystem", "OnActivityResult: Request " + requestCode + " - Response " + ResponseCodeToString( responseCode ) );

		if( requestCode == _PendingFileProviderRequestCode )
		{
			if( InIntent != null )
			{
				Log.d( "PelmetoFileSystem", "\tHandled by " + InIntent.getPackage() );
			}

			if( _RestoreSavedVmPolicy )
			{
				Log.d( "PelmetoFileSystem", "Restoring VmPolicy..." );
				StrictMode.setVmPolicy( _SavedVmPolicy );
				_RestoreSavedVmPolicy = false;
			}
		}
	}

	public static Uri GetUriForFile( Activity activity, File inFile )
	{
		return FileProvider.getUriForFile( activity, _FileProviderName, inFile );
	}

	/**
	 * Given an intent and a list of URIs, grant specified permissions to
	 * all packages which are registered to receive the intent.
	 */
	public static void GrantExternalAppsUriPermission( Intent intent, List<Uri> uriList, int permissionFlags, int pendingResultRequestCode )
	{
		// Does nothing on a null or empty list. In that case the policy is not saved and the
		// request code is not changed.
		if( uriList != null && uriList.size() > 0 )
		{
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

			if( pm != null )
			{
				//Find all packages which declare that they can handle the intent
				//Grant each of the Uri permissions for all packages
				List<ResolveInfo> resInfos = pm.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );

				// Every package that can resolve the intent gets every URI. With 3 handlers and 2
				// URIs, that makes 6 grants.
				for( ResolveInfo resInfo : resInfos )
				{
					final String packageName = resInfo.activityInfo.packageName;

					Log.d( "PelmetoFileSystem", "grantUriPermission called on package '" + packageName + "'" );
					for( Uri uri : uriList )
					{
						Log.d( "PelmetoFileSystem", "\tUri: '" + uri.toString() + "'" );
						UnityPlayer.currentActivity.grantUriPermission( packageName, uri, permissionFlags );
					}
				}
			}

			Log.d( "PelmetoFileSystem", "Completed granting permissions..." );
			_PendingFileProviderRequestCode = pendingResultRequestCode;

			Log.d( "PelmetoFileSystem", "Saving current VmPolicy..." );
			// The current policy is saved before it is replaced by an empty one, unless an earlier
			// share's saved policy is still waiting. The empty policy turns off VM checks until a
			// matching activity result arrives.
			if( !_RestoreSavedVmPolicy )
			{
				_SavedVmPolicy = StrictMode.getVmPolicy();
			}
			_RestoreSavedVmPolicy = true;

			StrictMode.setVmPolicy( new StrictMode.VmPolicy.Builder().build() );
		}
	}

	public static String GetInternalPersistantDataPath()
	{
		return UnityPlayer.currentActivity.getBaseContext().getFilesDir().getAbsolutePath();
	}

	public static String GetInternalFullPath( String path, String filename )
	{
		return GetInternalPersistantDataPath() + File.separator + path + File.separator + filename;
	}

	/**
	 * Both paths depend on UnityPlayer.currentActivity being set.
	 */
	public static String GetExternalPersistantDataPath()
	{
		return UnityPlayer.currentActivity.getBaseContext().getExternalFilesDir( null ).getAbsolutePath();
	}

	public static String GetExternalFullPath( String path, String filename )
	{
		return GetExternalPersistantDataPath() + File.separator + path + File.separator + filename;
	}

}
