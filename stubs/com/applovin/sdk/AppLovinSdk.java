package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK: one instance for the process, with its ad service. */
public final class AppLovinSdk
{
	private static AppLovinSdk _Instance = null;

	private final AppLovinAdService _AdService = new AppLovinAdService();

	private AppLovinSdk()
	{
	}

	public static synchronized AppLovinSdk getInstance( Context context )
	{
		if( _Instance == null )
		{
			_Instance = new AppLovinSdk();
		}
		return _Instance;
	}

	public AppLovinAdService getAdService()
	{
		return _AdService;
	}
}
