/*
 * Ties the base class's fetch, availability check and display to Chartboost's interstitial calls
 * for the location in AdSpaceName.
 */
package com.pelmeto.ad;

import com.chartboost.sdk.Chartboost;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.pelmeto.ad.IASH_Helper.IASH_Network;

/**
 * A Chartboost interstitial at one location.
 */
public class IASH_Chartboost_AdInfo_Card extends IASH_AdInfo {

	public IASH_Chartboost_AdInfo_Card(String adSpaceName) {
		super(IASH_Network.IAN_Chartboost, IASH_AdType.IAT_Card, adSpaceName);
	}

	@Override
	public void FetchAd_Internal() {
		Chartboost.cacheInterstitial(AdSpaceName);
	}

	@Override
	public boolean IsAdAvailable_Internal() {
		// Needs the IAS_Available state set by AdCached and Chartboost still holding the ad;
		// otherwise IsAdAvailable marks it unavailable.
		return super.IsAdAvailable_Internal() && Chartboost.hasInterstitial(AdSpaceName);
	}

	@Override
	public boolean DisplayAd_Internal() {
		Chartboost.showInterstitial(AdSpaceName);
		return true;
	}
}
