package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's error types, with only the error this stand-in reports.
 */
public final class CBError
{
	public enum CBImpressionError
	{
		NO_AD_FOUND
	}

	/** No click is ever recorded here, so none fails. */
	public enum CBClickError
	{
	}
}
