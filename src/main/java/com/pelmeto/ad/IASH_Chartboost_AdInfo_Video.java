/*
 * Ties the base class's fetch, availability check and display to Chartboost's rewarded-video calls
 * for the location in AdSpaceName.
 */
package com.pelmeto.ad;

import com.chartboost.sdk.Chartboost;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.pelmeto.ad.IASH_Helper.IASH_Network;

/**
 * A Chartboost rewarded video at one location.
 */
public class IASH_Chartboost_AdInfo_Video extends IASH_AdInfo {

	public IASH_Chartboost_AdInfo_Video(String adSpaceName) {
		super(IASH_Network.IAN_Chartboost, IASH_AdType.IAT_Video, adSpaceName);
	}

	@Override
	public void FetchAd_Internal() {
		Chartboost.cacheRewardedVideo(AdSpaceName);
	}

	@Override
	public boolean IsAdAvailable_Internal() {
		return super.IsAdAvailable_Internal() && Chartboost.hasRewardedVideo(AdSpaceName);
	}

	@Override
	public boolean DisplayAd_Internal() {
		Chartboost.showRewardedVideo(AdSpaceName);
		// Always true, so DisplayAd never sets IAS_Show_Failed for this type; a failed show can
		// only be recorded by AdFailed while the state is Showing.
		return true;
	}
}
