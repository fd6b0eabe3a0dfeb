package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * Stand-in for AppLovin's interstitial dialog. Nothing is drawn: showing an ad plays its display,
 * playback and hidden callbacks through the main looper.
 */
public class AppLovinInterstitialAdDialog
{
	private final Handler _MainHandler = new Handler( Looper.getMainLooper() );
	private AppLovinAdDisplayListener _DisplayListener;
	private AppLovinAdVideoPlaybackListener _PlaybackListener;

	/** Nobody clicks here, so the click listener is not kept. */
	public void setAdClickListener( AppLovinAdClickListener listener )
	{
	}

	public void setAdDisplayListener( AppLovinAdDisplayListener listener )
	{
		_DisplayListener = listener;
	}

	public void setAdVideoPlaybackListener( AppLovinAdVideoPlaybackListener listener )
	{
		_PlaybackListener = listener;
	}

	public void showAndRender( final AppLovinAd ad )
	{
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				_DisplayListener.adDisplayed( ad );
				_PlaybackListener.videoPlaybackBegan( ad );
				_PlaybackListener.videoPlaybackEnded( ad, 100.0, true );
				_DisplayListener.adHidden( ad );
			}
		} );
	}
}
