package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * Stand-in for AppLovin's rewarded video. A preload loads an ad through the SDK's ad service;
 * showing it plays the display, playback, reward and hidden callbacks through the main looper.
 */
public class AppLovinIncentivizedInterstitial
{
	private final Handler _MainHandler = new Handler( Looper.getMainLooper() );
	private final Context _Context;
	private AppLovinAd _PreloadedAd = null;

	private AppLovinIncentivizedInterstitial( Context context )
	{
		_Context = context;
	}

	public static AppLovinIncentivizedInterstitial create( Context context )
	{
		return new AppLovinIncentivizedInterstitial( context );
	}

	public void preload( final AppLovinAdLoadListener listener )
	{
		AppLovinSdk.getInstance( _Context ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
		{
			public void adReceived( AppLovinAd ad )
			{
				_PreloadedAd = ad;
				listener.adReceived( ad );
			}

			public void failedToReceiveAd( int errorCode )
			{
				listener.failedToReceiveAd( errorCode );
			}
		} );
	}

	public boolean isAdReadyToDisplay()
	{
		return _PreloadedAd != null;
	}

	/**
	 * The context and click listener are ignored here. The listeners hear, in one go, display, a
	 * full playback, a verified reward with an empty map, then hidden. In AppLovin these follow
	 * what the user actually watches.
	 */
	public void show( Context context, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener,
			final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener )
	{
		final AppLovinAd ad = _PreloadedAd;
		_PreloadedAd = null;
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				displayListener.adDisplayed( ad );
				playbackListener.videoPlaybackBegan( ad );
				playbackListener.videoPlaybackEnded( ad, 100.0, true );
				rewardListener.userRewardVerified( ad, new HashMap<String, String>() );
				displayListener.adHidden( ad );
			}
		} );
	}
}
