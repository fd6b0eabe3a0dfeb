package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's ad service. No ad network is reached: each load delivers a new ad
 * through the main looper, or fails with NO_FILL (204) while a test has marked the zone empty.
 */
public class AppLovinAdService
{
	public static final int NO_FILL = 204;

	private static boolean _ZoneEmpty = false;

	private final Handler _MainHandler = new Handler( Looper.getMainLooper() );

	/** A test's own call: the zone has no ad to fill it, or has again. */
	public static void setZoneEmpty( boolean empty )
	{
		_ZoneEmpty = empty;
	}

	public void loadNextAd( final AppLovinAdSize size, final AppLovinAdLoadListener listener )
	{
		final boolean empty = _ZoneEmpty;
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				if( empty )
				{
					listener.failedToReceiveAd( NO_FILL );
				}
				else
				{
					listener.adReceived( new AppLovinAd()
					{
						@Override
						public String toString()
						{
							return "AppLovinAd " + size;
						}
					} );
				}
			}
		} );
	}
}
