package com.applovin.sdk;

/** Stand-in for AppLovin's ad sizes. */
public final class AppLovinAdSize
{
	/**
	 * Only the interstitial size exists here, while AppLovin also defines banner sizes.
	 */
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize( "INTERSTITIAL" );

	private final String _Label;

	private AppLovinAdSize( String label )
	{
		_Label = label;
	}

	@Override
	public String toString()
	{
		return _Label;
	}
}
