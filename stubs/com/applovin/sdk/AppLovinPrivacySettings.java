package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's privacy settings: it keeps what it is given. */
public final class AppLovinPrivacySettings
{
	private static boolean _HasUserConsent = false;
	private static boolean _IsAgeRestrictedUser = false;

	private AppLovinPrivacySettings()
	{
	}

	/**
	 * The context is ignored and both values live only in memory here, unlike AppLovin, which
	 * stores them.
	 */
	public static void setHasUserConsent( boolean hasUserConsent, Context context )
	{
		_HasUserConsent = hasUserConsent;
	}

	public static boolean hasUserConsent( Context context )
	{
		return _HasUserConsent;
	}

	public static void setIsAgeRestrictedUser( boolean isAgeRestrictedUser, Context context )
	{
		_IsAgeRestrictedUser = isAgeRestrictedUser;
	}

	public static boolean isAgeRestrictedUser( Context context )
	{
		return _IsAgeRestrictedUser;
	}
}
