/*
 * Adapts the AppLovin SDK to the shared ad-slot base class. FetchAd_Internal either requests a
 * card through the ad service or preloads a rewarded video, and the shared AdLoadListener stores
 * the result in _CurrentAd and reports it as cached or failed. DisplayAd_Internal then shows that
 * stored ad, through a dialog created on first use or through the incentivized object. The
 * display, click, playback and reward listeners route SDK events back into the base class's
 * AdOpened, AdDismissed, AdClicked and AdCompleted callbacks. A successful fetch must fill
 * _CurrentAd before any display can happen.
 */
package com.pelmeto.ad;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class IASH_AppLovin_AdInfo extends IASH_AdInfo
{
    /**
     * Last ad delivered by the load listener. Each adReceived overwrites it, so a later fetch
     * replaces it; DisplayAd_Internal and IsValid both read it.
     */
    protected AppLovinAd _CurrentAd = null;
    /**
     * Created on the first card display and reused afterward, so its listeners are attached only
     * once.
     */
    protected AppLovinInterstitialAdDialog _InterstitialDialog = null;
    /**
     * Created on the first video fetch and kept. Preload and show both go through this same
     * object, so the video shown is the one it preloaded.
     */
    protected AppLovinIncentivizedInterstitial _IncentivizedAd = null;

    /**
     * Turns an SDK error code into a readable name for the failure callback. Codes with no case
     * fall through to a formatted string, e.g. 42 becomes "UNKNOWN ERROR (42)". 204 is the only
     * positive code listed.
     */
    public static final String AppLovinErrorCodeToString(int errorCode)
    {
        switch(errorCode)
        {
            case -22:
                return "SDK_DISABLED";
            case -7:
                return "INVALID_ZONE";
            case -1:
                return "UNSPECIFIED_ERROR";
            case -6:
                return "UNABLE_TO_RENDER_AD";
            case -8:
                return "INVALID_AD_TOKEN";
            case -200:
                return "UNABLE_TO_PRECACHE_RESOURCES";
            case -201:
                return "UNABLE_TO_PRECACHE_IMAGE_RESOURCES";
            case -202:
                return "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
            case -300:
                return "INCENTIVIZED_NO_AD_PRELOADED";
            case -400:
                return "INCENTIVIZED_UNKNOWN_SERVER_ERROR";
            case -500:
                return "INCENTIVIZED_SERVER_TIMEOUT";
            case -600:
                return "INCENTIVIZED_USER_CLOSED_VIDEO";
            case 204:
                return "NO_FILL";
            case -700:
                return "UNABLE_TO_PREPARE_NATIVE_AD";
            case -702:
                return "NATIVE_AD_IMPRESSION_ALREADY_TRACKED";
            case -800:
                return "INVALID_RESPONSE";
            case -900:
                return "INVALID_URL";
            case -102:
                return "FETCH_AD_TIMEOUT";
            case -103:
                return "NO_NETWORK";
            // Mediation Errors
            case -5001:
                return "MEDIATION_ADAPTER_LOAD_FAILED";
            case -5002:
                return "MEDIATION_ADAPTER_LOAD_FAILED_ON_RENDER";
            case -5003:
                return "MEDIATION_ADAPTER_RENDER_NOT_READY_AD";
            case -5101:
                return "MEDIATION_ADAPTER_TIMEOUT";
            case -5102:
                return "MEDIATION_ADAPTER_IMMEDIATE_TIMEOUT";
            case -5103:
                return "MEDIATION_ADAPTER_DISABLED";
            case -5104:
                return "MEDIATION_ADAPTER_READY_AD";
        }
        return String.format("UNKNOWN ERROR (%d)", errorCode);
    }

    /**
     * Fixes the network to AppLovin; the ad type and slot name come from the caller.
     */
    public IASH_AppLovin_AdInfo(IASH_Helper.IASH_AdType adType, String adSpaceName) {
        super(IASH_Helper.IASH_Network.IAN_AppLovin, adType, adSpaceName);
    }

    /**
     * Returns true whenever the caller asks for the watch-status check, without looking at the ad.
     * Otherwise it is true only once a loaded ad is held in _CurrentAd.
     */
    public boolean IsValid(boolean checkAdWatchingStatus) {
        return (checkAdWatchingStatus || (_CurrentAd != null));
    }

    public void FetchAd_Internal() {
        // The SDK instance is looked up from the current Unity activity on every fetch. If it is
        // null, nothing is requested and no callback fires, so the slot stays unloaded.
        AppLovinSdk sdk = AppLovinSdk.getInstance(UnityPlayer.currentActivity);
        if(sdk != null) {
            // Card and video take separate load paths but share AdLoadListener, so both end in the
            // same cached/failed reporting. Any other ad type requests nothing.
            if(AdType == IASH_Helper.IASH_AdType.IAT_Card) {
                AppLovinAdService adService = sdk.getAdService();
                if(adService != null) {
                    IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tCalling loadNextAd...");
                    // The result arrives asynchronously on AdLoadListener, not as a return value.
                    adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, AdLoadListener);
                }
                else {
                    IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tNULL AdService...");
                }
            }
            else if(AdType == IASH_Helper.IASH_AdType.IAT_Video) {
                // Reusing the existing object means repeated fetches preload into the same
                // instance that DisplayAd_Internal later shows.
                if(_IncentivizedAd == null)
                    _IncentivizedAd = AppLovinIncentivizedInterstitial.create(UnityPlayer.currentActivity);

                if(_IncentivizedAd != null) {
                    IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tCalling preload...");
                    _IncentivizedAd.preload(AdLoadListener);
                }
                else {
                    IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tInvalid IncentivizedInterstitial...");
                }
            }
        }
        else {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tNULL sdk instance...");
        }
    }

    public boolean IsAdAvailable_Internal() {
        // Starts from the base class answer. For video only, it also requires the SDK to report
        // the preloaded ad as ready; if the incentivized object was never created, the base answer
        // stands unchanged.
        boolean res = super.IsAdAvailable_Internal();

        if(AdType == IASH_Helper.IASH_AdType.IAT_Video) {
            if(_IncentivizedAd != null)
                res &= _IncentivizedAd.isAdReadyToDisplay();
        }

        return res;
    }

    public boolean DisplayAd_Internal() {
        boolean displayed = false;

        // Display needs a fetched ad; without one it logs and returns false.
        if(_CurrentAd != null) {
            if(AdType == IASH_Helper.IASH_AdType.IAT_Card) {
                if(_InterstitialDialog == null) {
                    // Listeners are attached only here, at creation, because the dialog is reused
                    // for later displays.
                    _InterstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(UnityPlayer.currentActivity), UnityPlayer.currentActivity);

                    if(_InterstitialDialog != null) {
                        _InterstitialDialog.setAdClickListener(AdClickListener);
                        _InterstitialDialog.setAdDisplayListener(AdDisplayListener);
                        _InterstitialDialog.setAdVideoPlaybackListener(AdVideoPlaybackListener);
                    }
                }

                if(_InterstitialDialog != null) {
                    // Shows the specific ad held from the last load rather than letting the dialog
                    // fetch a fresh one.
                    _InterstitialDialog.showAndRender(_CurrentAd);
                    displayed = true;
                }
                else {
                    IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tNULL AdDialog???");
                }
            }
            else if(AdType == IASH_Helper.IASH_AdType.IAT_Video) {
                if(_IncentivizedAd != null) {
                    // The incentivized object shows the ad it preloaded itself; _CurrentAd only
                    // gates this call. The reward listener passed here is what later reports
                    // completion.
                    _IncentivizedAd.show(UnityPlayer.currentActivity, AdRewardListener, AdVideoPlaybackListener, AdDisplayListener, AdClickListener);
                    displayed = true;
                }
                else {
                    IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tNULL IncentivizedInterstitial???");
                }
            }
        }
        else {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "\tNULL ALAd?");
        }

        // True only means a show call was issued; opening and dismissal arrive later through the
        // display listener.
        return displayed;
    }

    /**
     * Maps SDK show and hide events onto this slot's opened and dismissed callbacks in the base
     * class.
     */
    private final AppLovinAdDisplayListener AdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            AdOpened(AdType, AdSpaceName);
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            AdDismissed(AdType, AdSpaceName);
        }
    };

    private final AppLovinAdClickListener AdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            AdClicked(AdType, AdSpaceName);
        }
    };

    /**
     * Shared by both fetch paths, so card loads and video preloads report through the same
     * cached/failed callbacks.
     */
    private final AppLovinAdLoadListener AdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Stores the ad before reporting, so a display started from the cached callback
            // already finds it. A null ad is reported as a provider-internal failure instead.
            _CurrentAd = appLovinAd;
            if(_CurrentAd != null) {
                AdCached(AdType, AdSpaceName);
            }
            else {
                AdFailed(AdType, AdSpaceName, "ProviderInternal");
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // Leaves _CurrentAd as it was and only reports the failure with the decoded code name.
            AdFailed(AdType, AdSpaceName, AppLovinErrorCodeToString(errorCode));
        }
    };

    /**
     * Playback events are only logged; they do not change completion state.
     */
    private final AppLovinAdVideoPlaybackListener AdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "videoPlaybackBegan: {0} --- {1}", AdType.ToString(), AdSpaceName);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "videoPlaybackEnded: {0} --- {1}, {2}, {3}", AdType.ToString(), AdSpaceName, percentViewed, fullyWatched);
        }
    };

    /**
     * Within this listener only a verified reward reports the ad as completed. Declined,
     * over-quota and rejected outcomes are logged and leave the slot's state as it was.
     */
    private final AppLovinAdRewardListener AdRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "userDeclinedToViewAd: {0} --- {1}", AdType.ToString(), AdSpaceName);
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> response) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "userOverQuota: {0} --- {1}", AdType.ToString(), AdSpaceName);
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> response) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "userRewardRejected: {0} --- {1}", AdType.ToString(), AdSpaceName);
        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> response) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "userRewardVerified: {0} --- {1}", AdType.ToString(), AdSpaceName);
            AdCompleted(AdType, AdSpaceName);
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
            IASH_Helper.LogMessage(IASH_AppLovin.TAG, "validationRequestFailed: {0} --- {1}", AdType.ToString(), AdSpaceName);
            // Clears the inherited watch-complete flag when reward validation could not be carried
            // out.
            CompletedWatch = false;
        }
    };
}
