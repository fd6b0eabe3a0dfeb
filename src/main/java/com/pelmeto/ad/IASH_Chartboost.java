/*
 * Connects the Chartboost ad SDK to a Unity Android app: it starts the SDK, forwards activity
 * lifecycle events to it, and passes its ad events on to per-location ad records. Initialize posts
 * an InitRunnable to the UI thread, which registers CBDelegate, applies the data-collection
 * setting, starts the SDK and fetches the shared network handler into _Handler. When the SDK later
 * reports didInitialize, the handler's Initialized flag is set and Unity is told. Lifecycle
 * forwarding waits for that flag, except onCreate. Each delegate event is tagged IAT_Card for
 * interstitials or IAT_Video for rewarded video, then routed through the shared did* methods.
 */
package com.pelmeto.ad;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.unity3d.player.UnityPlayer;

public class IASH_Chartboost {
	// Members
	protected static String TAG = "IASH_Chartboost";

	protected static String NetworkName = "Chartboost";
	/**
	 * Stays null until InitRunnable.run assigns it on the UI thread, so every method below checks
	 * it for null before reading Initialized or looking up ad records.
	 */
	protected static IASH_Handler _Handler = null;

    protected static boolean _ShouldRequestInterstitialsInFirstSession = false;

	// OnStart
	public static void onStart () {
		// Initialized is set only by CBDelegate.didInitialize, so lifecycle events that arrive
		// before the SDK reports ready are logged but not forwarded.
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnStart: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		if (SdkInitialized) {
			Chartboost.onStart(UnityPlayer.currentActivity);
		}
	}

	// OnStop
	public static void onStop () {
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnStop: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		if (SdkInitialized) {
			Chartboost.onStop(UnityPlayer.currentActivity);
		}
	}

	// OnPause
	public static void onPause () {
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnPause: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		if (SdkInitialized) {
			IASH_Helper.LogMessage(TAG, "\tPausing Chartboost!");
			Chartboost.onPause(UnityPlayer.currentActivity);
		}
	}

	// OnResume
	public static void onResume () {		
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnResume: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		if (SdkInitialized) {
			IASH_Helper.LogMessage(TAG, "\tResuming Chartboost!");
			Chartboost.onResume(UnityPlayer.currentActivity);
		}
	}
	
	// OnCreate
	public static void onCreate (Bundle Saved) {
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnCreate: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		// Unlike the other lifecycle hooks, this forwards to Chartboost whether or not the SDK has
		// reported initialization.
		Chartboost.onCreate(UnityPlayer.currentActivity);
	}

	// OnDestroy
	public static void onDestroy () {
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnDestroy: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		if (SdkInitialized) {
			Chartboost.onDestroy(UnityPlayer.currentActivity);
		}
	}

	// OnBackPressed
	public static void onBackPressed () {
		boolean SdkInitialized = false;
		
		if (_Handler != null) {
			SdkInitialized = _Handler.Initialized;
		}
		
		IASH_Helper.LogMessage(TAG, "OnBackPressed: _ChartboostSdkInitialized: {0}", IASH_Helper.GetBooleanString(SdkInitialized));

		if (SdkInitialized) {
			IASH_Helper.LogMessage(TAG, "\tResuming Chartboost!");
			Chartboost.onBackPressed();
		}
	}

	// Initialize SDK
	public static boolean Initialize (String AppID, String AppSignature, boolean PrivacyCompliantRequired, boolean HasConsent, boolean IsAgeRestricted, boolean ShouldRequestInterstitialsInFirstSession) {
		IASH_Helper.LogMessage(
			TAG, 
			"Initialize - {0} : {1} : PCR {2} : HC {3} : AR {4} : {5}", 
			AppID, 
			"<redacted>",
			IASH_Helper.GetBooleanString(PrivacyCompliantRequired),
			IASH_Helper.GetBooleanString(HasConsent),
			IASH_Helper.GetBooleanString(IsAgeRestricted),
			IASH_Helper.GetBooleanString(ShouldRequestInterstitialsInFirstSession)
		);

		// The SDK setup runs later on the UI thread, so a true return only means the work was
		// queued, not that Chartboost has started or initialized.
		UnityPlayer.currentActivity.runOnUiThread(
			new InitRunnable(UnityPlayer.currentActivity, AppID, AppSignature, PrivacyCompliantRequired, HasConsent, IsAgeRestricted, ShouldRequestInterstitialsInFirstSession, CBDelegate)
		);
		
		return true;
	}

	// -------------------------------------------------------------------------
	// All of the Chartboost callbacks
	//
	public static void didCacheAd(IASH_AdType AdType, String Location) {
		IASH_Helper.LogMessage(TAG, "didCacheAd: {0} {1}", AdType.toString(), Location);

		IASH_AdInfo AdInfo = null;
		
		if (_Handler != null) {
			// Create is false here and in the other callbacks, so events only update records
			// already made through GetAdInfo with Create true; a location never registered just
			// logs "adInfo not found?".
			AdInfo = _Handler.GetAdInfo(AdType, Location, false);
		}

		if (AdInfo != null) {
			AdInfo.AdCached(AdType, Location);
		} else {
			IASH_Helper.LogMessage(TAG, "\tadInfo not found?");
		}
	}
	
	public static void didClickAd(IASH_AdType AdType, String Location) {
		IASH_Helper.LogMessage(TAG, "didClickAd: {0} {1}", AdType.toString(), Location);

		IASH_AdInfo AdInfo = null;

		if (_Handler != null) {
			AdInfo = _Handler.GetAdInfo(AdType, Location, false);
		}

		if (AdInfo != null) {
			AdInfo.AdClicked(AdType, Location);
		} else {
			IASH_Helper.LogMessage(TAG, "\tadInfo not found?");
		}
	}
	
	public static void didCloseAd(IASH_AdType AdType, String Location) {
		IASH_Helper.LogMessage(TAG, "didCloseAd: {0} {1}", AdType.toString(), Location);
	}
	
	public static void didDismissAd(IASH_AdType AdType, String Location) {
		IASH_Helper.LogMessage(TAG, "didDismissAd: {0} {1}", AdType.toString(), Location);

		IASH_AdInfo AdInfo = null;
		
		if (_Handler != null) {
			AdInfo = _Handler.GetAdInfo(AdType, Location, false);
		}
		
		if (AdInfo != null) {
			AdInfo.AdDismissed(AdType, Location);
		} else {
			IASH_Helper.LogMessage(TAG, "\tadInfo not found?");
		}
	}
	
	public static void didDisplayAd(IASH_AdType AdType, String Location) {
		IASH_Helper.LogMessage(TAG, "didDisplayAd: {0} {1}", AdType.toString(), Location);

		IASH_AdInfo AdInfo = null;
		
		if (_Handler != null) {
			AdInfo = _Handler.GetAdInfo(AdType, Location, false);
		}

		if (AdInfo != null) {
			AdInfo.AdOpened(AdType, Location);
		} else {
			IASH_Helper.LogMessage(TAG, "\tadInfo not found?");
		}
	}
	
	public static void didFailToLoadAd(IASH_AdType AdType, String Location, CBError.CBImpressionError error) {
		// The error's string form goes both to the log and to AdFailed as the failure reason.
		IASH_Helper.LogMessage(TAG, "didFailToLoadAdAd: {0} {1} --- {2}", AdType.toString(), Location, error.toString());

		IASH_AdInfo AdInfo = null;
		
		if (_Handler != null) {
			AdInfo = _Handler.GetAdInfo(AdType, Location, false);
		}
				
		if (AdInfo != null) {
			AdInfo.AdFailed(AdType, Location, error.toString());
		} else {
			IASH_Helper.LogMessage(TAG, "\tadInfo not found?");
		}
	}
	
	public static void didFailToRecordClickForAd(IASH_AdType AdType, String Location, CBError.CBClickError error) {
		IASH_Helper.LogMessage(TAG, "didFailToRecordClick: {0} {1} --- {2}", AdType.toString(), Location, error.toString());
	}
	
	public static void didCompleteAd(IASH_AdType AdType, String Location, int rewardAmount) {
		// The reward amount is only logged; AdCompleted receives just the type and location.
		IASH_Helper.LogMessage(TAG, "didCompleteAd: {0} {1} --- {2}", AdType.toString(), Location, rewardAmount);

		IASH_AdInfo AdInfo = null;
		
		if (_Handler != null) {
			AdInfo = _Handler.GetAdInfo(AdType, Location, false);
		}

		if (AdInfo != null) {
			AdInfo.AdCompleted(AdType, Location);
		} else {
			IASH_Helper.LogMessage(TAG, "\tadInfo not found?");
		}
	}
	
	public static void willDisplayAd(IASH_AdType AdType, String Location) {
		IASH_Helper.LogMessage(TAG, "willDisplayAd: {0} {1}", AdType.toString(), Location);
	}
	
	/**
	 * Chartboost may show every ad with no per-type or per-location filtering.
	 */
	public static boolean shouldDisplayAd(IASH_AdType AdType, String Location) {
	    return true;
	}
	
	/**
	 * Every ad request is allowed in the same way.
	 */
	public static boolean shouldRequestAd(IASH_AdType AdType, String Location) {
	    return true;
	}
	
	// Chartboost delegate object
	protected static ChartboostDelegate CBDelegate = new ChartboostDelegate() {
		// Called by the SDK once startWithAppId completes; this is the only place that makes the
		// lifecycle hooks start forwarding.
		@Override
		public void didInitialize() {
			IASH_Helper.LogMessage(TAG, "didInitialize");
			
			if (_Handler != null) {
				// If InitRunnable has not yet stored a handler, the flag is not set, yet Unity is
				// still told below that initialization succeeded.
				_Handler.Initialized = true;
			}
			
			IASH_Helper.AdManager_UnityMessage_InitializeComplete(NetworkName, true);
		}

		// Chartboost interstitial delegates	
		@Override
		public void didCacheInterstitial(String location) {
			didCacheAd(IASH_AdType.IAT_Card, location);
		}

		@Override
		public void didClickInterstitial(String location) {
			didClickAd(IASH_AdType.IAT_Card, location);
		}

		@Override
		public void didCloseInterstitial(String location) {
			didCloseAd(IASH_AdType.IAT_Card, location);
		}

		@Override
		public void didDismissInterstitial(String location) {
			didDismissAd(IASH_AdType.IAT_Card, location);
		}

		@Override
		public void didDisplayInterstitial(String location) {
			didDisplayAd(IASH_AdType.IAT_Card, location);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			didFailToLoadAd(IASH_AdType.IAT_Card, location, error);
		}

		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {
			didFailToRecordClickForAd(IASH_AdType.IAT_Card, location, error);
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return shouldDisplayAd(IASH_AdType.IAT_Card, location);
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return shouldRequestAd(IASH_AdType.IAT_Card, location);
		}

		// Rewarded-video events, including willDisplayVideo, map to IAT_Video, so a location can
		// hold a card record or a video record, whichever type was last created there.
		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			return shouldDisplayAd(IASH_AdType.IAT_Video, location);
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			didDisplayAd(IASH_AdType.IAT_Video, location);
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			didCacheAd(IASH_AdType.IAT_Video, location);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			didFailToLoadAd(IASH_AdType.IAT_Video, location, error);
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			didDismissAd(IASH_AdType.IAT_Video, location);
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			didCloseAd(IASH_AdType.IAT_Video, location);
		}

		@Override
		public void didClickRewardedVideo(String location) {
			didClickAd(IASH_AdType.IAT_Video, location);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			didCompleteAd(IASH_AdType.IAT_Video, location, reward);
		}
					
		@Override
		public void willDisplayVideo(String location) {
			willDisplayAd(IASH_AdType.IAT_Video, location);
		}
	};

	// -------------------------------------------------------------------------
	// And the Run() object to initialize the SDK
	//
	private static class InitRunnable implements Runnable
	{
		/**
		 * These fields hold the values passed to Initialize for use when run executes on the UI
		 * thread; the constructor overwrites the defaults.
		 */
		Activity ParentActivity = null;
		String AppID = "";
		String AppSignature = "";
		boolean PrivacyCompliantRequired = false;
		boolean HasConsent = true;
		boolean IsAgeRestricted = false;
		boolean ShouldRequestInterstitialsInFirstSession = false;

		ChartboostDelegate CBDelegate = null;

		public InitRunnable(
			Activity activity,
			String appId,
			String appSignature,
			boolean privacyCompliantRequired,
			boolean hasConsent,
			boolean isAgeRestricted,
			boolean shouldRequestInterstitialsInFirstSession,
			ChartboostDelegate CB)
		{
			this.ParentActivity = activity;
			this.AppID = appId;
			this.AppSignature = appSignature;
			this.PrivacyCompliantRequired = privacyCompliantRequired;
			this.HasConsent = hasConsent;
			this.IsAgeRestricted = isAgeRestricted;
			this.ShouldRequestInterstitialsInFirstSession = shouldRequestInterstitialsInFirstSession;
			this.CBDelegate = CB;
		}

		@Override
		public void run()
		{

			IASH_Helper.LogMessage(TAG, "InitRunnable: ");
			IASH_Helper.LogMessage(TAG, "\tCalling setDelegate with {0}", CBDelegate.toString());
			// The delegate is registered before startWithAppId, so the SDK's init and ad callbacks
			// reach CBDelegate from the start.
			Chartboost.setDelegate(CBDelegate);

			// Collection is restricted when consent is missing or the user is age-restricted; for
			// example, HasConsent true and IsAgeRestricted false give false, so collection stays
			// allowed.
			boolean DoNotCollect = (HasConsent == false || IsAgeRestricted == true);
			
			Chartboost.restrictDataCollection(this.ParentActivity, DoNotCollect);
			IASH_Helper.LogMessage(TAG, "\trestrictDataCollection {0}", IASH_Helper.GetBooleanString(DoNotCollect));			
			
			IASH_Helper.LogMessage(TAG, "\tCalling StartWithAppId");
			Chartboost.startWithAppId(this.ParentActivity, this.AppID, this.AppSignature);
            // Applied right after start, with the flag passed to Initialize.
            Chartboost.setShouldRequestInterstitialsInFirstSession(this.ShouldRequestInterstitialsInFirstSession);

			IASH_Helper.LogMessage(TAG, "\tCalling OnCreate with activity {0}", this.ParentActivity.toString());
			Chartboost.onCreate(UnityPlayer.currentActivity);

			// Get the handler object for Chartboost and create it if necessary
			_Handler = IASH_Handler.GetHandlerForNetwork(IASH_Helper.IASH_Network.IAN_Chartboost, true);

			IASH_Helper.LogMessage(TAG, "\tCalling OnStart");
			// Sent directly rather than through the class's onStart, which would skip it until
			// didInitialize sets Initialized.
			Chartboost.onStart(UnityPlayer.currentActivity);
		}
	}

}
