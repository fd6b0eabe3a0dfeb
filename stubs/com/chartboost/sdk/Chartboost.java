package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK. No ad network is reached: caching a location fills it at
 * once unless a test marked it empty, and showing an ad plays its callbacks through to dismissal.
 * Every delegate callback comes through the main looper, as the real SDK's do.
 */
public final class Chartboost
{
	private static final String TAG = "Chartboost";
	/**
	 * Each completed video pays 1 here, where Chartboost passes the reward set for the app in its
	 * dashboard.
	 */
	private static final int VIDEO_REWARD = 1;

	private static final Handler _MainHandler = new Handler( Looper.getMainLooper() );
	private static ChartboostDelegate _Delegate = null;
	private static final Set<String> _CachedInterstitials = new HashSet<String>();
	private static final Set<String> _CachedRewardedVideos = new HashSet<String>();
	private static final Set<String> _EmptyLocations = new HashSet<String>();

	private Chartboost()
	{
	}

	/** A test's own call: the location has no ad to fill it. */
	public static void markLocationEmpty( String location )
	{
		_EmptyLocations.add( location );
	}

	public static void setDelegate( ChartboostDelegate delegate )
	{
		_Delegate = delegate;
	}

	public static void restrictDataCollection( Context context, boolean shouldRestrict )
	{
		Log.i( TAG, "restrictDataCollection: " + shouldRestrict );
	}

	public static void setShouldRequestInterstitialsInFirstSession( boolean shouldRequest )
	{
		Log.i( TAG, "setShouldRequestInterstitialsInFirstSession: " + shouldRequest );
	}

	/**
	 * Any app ID and signature are accepted, and didInitialize always follows here, while
	 * Chartboost checks them with its service.
	 */
	public static void startWithAppId( Activity activity, String appId, String appSignature )
	{
		Log.i( TAG, "startWithAppId: " + appId );
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				_Delegate.didInitialize();
			}
		} );
	}

	public static void onCreate( Activity activity ) { Log.i( TAG, "onCreate" ); }
	public static void onStart( Activity activity ) { Log.i( TAG, "onStart" ); }
	public static void onResume( Activity activity ) { Log.i( TAG, "onResume" ); }
	public static void onPause( Activity activity ) { Log.i( TAG, "onPause" ); }
	public static void onStop( Activity activity ) { Log.i( TAG, "onStop" ); }
	public static void onDestroy( Activity activity ) { Log.i( TAG, "onDestroy" ); }

	/** No ad is ever on screen when the back key reaches the game, so it is never consumed. */
	public static boolean onBackPressed()
	{
		Log.i( TAG, "onBackPressed" );
		return false;
	}

	public static void cacheInterstitial( String location )
	{
		cache( location, false );
	}

	public static boolean hasInterstitial( String location )
	{
		return _CachedInterstitials.contains( location );
	}

	public static void showInterstitial( String location )
	{
		show( location, false );
	}

	public static void cacheRewardedVideo( String location )
	{
		cache( location, true );
	}

	public static boolean hasRewardedVideo( String location )
	{
		return _CachedRewardedVideos.contains( location );
	}

	public static void showRewardedVideo( String location )
	{
		show( location, true );
	}

	private static void failToLoad( String location, boolean video )
	{
		if( video )
		{
			_Delegate.didFailToLoadRewardedVideo( location, CBError.CBImpressionError.NO_AD_FOUND );
		}
		else
		{
			_Delegate.didFailToLoadInterstitial( location, CBError.CBImpressionError.NO_AD_FOUND );
		}
	}

	/**
	 * Caching never asks the delegate's shouldRequestInterstitial, which Chartboost consults
	 * before a request. A location fails with NO_AD_FOUND here only after a test marks it empty.
	 */
	private static void cache( final String location, final boolean video )
	{
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				if( _EmptyLocations.contains( location ) )
				{
					failToLoad( location, video );
				}
				else if( video )
				{
					_CachedRewardedVideos.add( location );
					_Delegate.didCacheRewardedVideo( location );
				}
				else
				{
					_CachedInterstitials.add( location );
					_Delegate.didCacheInterstitial( location );
				}
			}
		} );
	}

	/** A shown ad is no longer cached. */
	private static void show( final String location, final boolean video )
	{
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				if( !( video ? _CachedRewardedVideos : _CachedInterstitials ).remove( location ) )
				{
					failToLoad( location, video );
				}
				else if( video && _Delegate.shouldDisplayRewardedVideo( location ) )
				{
					_Delegate.willDisplayVideo( location );
					_Delegate.didDisplayRewardedVideo( location );
					_Delegate.didCompleteRewardedVideo( location, VIDEO_REWARD );
					_Delegate.didCloseRewardedVideo( location );
					_Delegate.didDismissRewardedVideo( location );
				}
				else if( !video && _Delegate.shouldDisplayInterstitial( location ) )
				{
					_Delegate.didDisplayInterstitial( location );
					_Delegate.didCloseInterstitial( location );
					_Delegate.didDismissInterstitial( location );
				}
			}
		} );
	}
}
