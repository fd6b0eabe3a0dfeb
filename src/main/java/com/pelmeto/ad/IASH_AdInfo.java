package com.pelmeto.ad;

import com.pelmeto.ad.IASH_Helper.IASH_AdState;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.pelmeto.ad.IASH_Helper.IASH_Network;

/**
 * One ad space of one network. The public FetchAd, IsAdAvailable and DisplayAd move the ad state
 * and call the network's _Internal methods; the network's SDK callbacks come back through AdCached,
 * AdFailed, AdOpened, AdClicked, AdCompleted and AdDismissed, which report to Unity.
 */
public abstract class IASH_AdInfo {
	protected static String TAG = "IASH_AdInfo";

	public IASH_Network Network;
	public IASH_AdType AdType;
	public String AdSpaceName;
	/**
	 * A new ad info is not available until FetchAd runs and the network calls AdCached.
	 */
	public IASH_AdState AdState = IASH_AdState.IAS_WaitingForFetch;
	public boolean CompletedWatch = false;

	public IASH_AdInfo(IASH_Network network, IASH_AdType adType, String adSpaceName) {
		Network = network;
		AdType = adType;
		AdSpaceName = adSpaceName;
	}

	public void SetAdSpaceName(String adSpaceName) {
		AdSpaceName = adSpaceName;
	}

	public abstract void FetchAd_Internal();

	public abstract boolean DisplayAd_Internal();

	/**
	 * The base check only trusts the state AdCached set; a network may add its own SDK check on
	 * top of it.
	 */
	public boolean IsAdAvailable_Internal() {
		return AdState == IASH_AdState.IAS_Available;
	}

	// -------------------------------------------------------------------------
	// Calls from the game
	//
	public void FetchAd() {
		IASH_Helper.LogMessage(TAG, "FetchAd: {0} {1} {2}", Network.ToString(), AdType.ToString(), AdSpaceName);

		// A new fetch starts a new watch.
		CompletedWatch = false;
		// The state is set before FetchAd_Internal, so a callback that arrives during that call
		// (AdCached, AdFailed) is not overwritten afterwards.
		AdState = IASH_AdState.IAS_Fetching;
		FetchAd_Internal();
	}

	/**
	 * An ad that was available but that the network no longer has becomes unavailable.
	 */
	public boolean IsAdAvailable() {
		boolean available = IsAdAvailable_Internal();

		// Only an Available state is lowered. Fetching, Showing and the showed states are left as
		// they are.
		if (!available && AdState == IASH_AdState.IAS_Available) {
			AdState = IASH_AdState.IAS_Unavailable;
		}

		IASH_Helper.LogMessage(TAG, "IsAdAvailable: {0} {1} {2} --- {3}", Network.ToString(), AdType.ToString(), AdSpaceName, IASH_Helper.GetBooleanString(available));
		return available;
	}

	/**
	 * Only an available ad is shown; false means nothing was shown.
	 */
	public boolean DisplayAd() {
		if (!IsAdAvailable()) {
			IASH_Helper.LogMessage(TAG, "DisplayAd: {0} {1} {2} not available", Network.ToString(), AdType.ToString(), AdSpaceName);
			return false;
		}

		// This is set before DisplayAd_Internal so that an AdFailed during the show counts as a
		// failed show, not a failure to receive.
		AdState = IASH_AdState.IAS_Showing;
		boolean displayed = DisplayAd_Internal();

		if (!displayed) {
			AdState = IASH_AdState.IAS_Show_Failed;
		}

		return displayed;
	}

	// -------------------------------------------------------------------------
	// Callbacks from the network's SDK
	//
	public void AdCached(IASH_AdType adType, String adSpaceName) {
		AdState = IASH_AdState.IAS_Available;
		IASH_Helper.AdManager_UnityMessage_TypeAndAdSpaceName(IASH_Helper.RMN_AdReceived, Network.ToString(), adType, adSpaceName);
	}

	/**
	 * A failure while showing is a failed show; any other is a failure to receive.
	 */
	public void AdFailed(IASH_AdType adType, String adSpaceName, String error) {
		if (AdState == IASH_AdState.IAS_Showing) {
			AdState = IASH_AdState.IAS_Show_Failed;
			IASH_Helper.AdManager_UnityMessage_Error(IASH_Helper.RMN_AdFailed, Network.ToString(), adType, adSpaceName, error);
		} else {
			AdState = IASH_AdState.IAS_Unavailable;
			IASH_Helper.AdManager_UnityMessage_Error(IASH_Helper.RMN_AdFailedToReceive, Network.ToString(), adType, adSpaceName, error);
		}
	}

	public void AdOpened(IASH_AdType adType, String adSpaceName) {
		AdState = IASH_AdState.IAS_Showing;
		IASH_Helper.AdManager_UnityMessage_TypeAndAdSpaceName(IASH_Helper.RMN_AdOpened, Network.ToString(), adType, adSpaceName);
	}

	public void AdClicked(IASH_AdType adType, String adSpaceName) {
		IASH_Helper.AdManager_UnityMessage_TypeAndAdSpaceName(IASH_Helper.RMN_AdClicked, Network.ToString(), adType, adSpaceName);
	}

	/**
	 * Only recorded; Unity hears of it with the dismissal.
	 */
	public void AdCompleted(IASH_AdType adType, String adSpaceName) {
		CompletedWatch = true;
	}

	public void AdDismissed(IASH_AdType adType, String adSpaceName) {
		// CompletedWatch stays set until the next FetchAd clears it, so the completion a dismissal
		// reports belongs to the current fetch.
		AdState = CompletedWatch ? IASH_AdState.IAS_Showed_Complete : IASH_AdState.IAS_Showed_Incomplete;
		IASH_Helper.AdManager_UnityMessage_Dismissed(IASH_Helper.RMN_AdDismissed, Network.ToString(), adType, adSpaceName, CompletedWatch);
	}
}
