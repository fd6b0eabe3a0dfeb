package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's error types.
 */
public final class CBError
{
	public enum CBImpressionError
	{
		INTERNAL,
		NO_AD_FOUND,
		TOO_MANY_CONNECTIONS
	}

	public enum CBClickError
	{
		URI_INVALID,
		URI_UNRECOGNIZED,
		INTERNAL
	}
}
