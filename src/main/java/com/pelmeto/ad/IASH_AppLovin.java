package com.pelmeto.ad;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Keeps one IASH_AppLovin_AdInfo per AppLovin ad space, and passes consent on to AppLovin's
 * privacy settings.
 */
public class IASH_AppLovin extends IASH_Handler {

	protected static String TAG = "IASH_AppLovin";

	public IASH_AppLovin() {
		super(IASH_Helper.IASH_Network.IAN_AppLovin);
	}

	@Override
	public boolean ReapplyConsent(boolean HasConsent, boolean IsAgeRestricted) {
		IASH_Helper.LogMessage(TAG, "AppLovin: ReapplyConsentSettings: HC {0} : AR {1}", IASH_Helper.GetBooleanString(HasConsent), IASH_Helper.GetBooleanString(IsAgeRestricted));

		// Both settings are passed to AppLovin with the current Unity activity as the context, and
		// they are sent on every call.
		AppLovinPrivacySettings.setHasUserConsent(HasConsent, UnityPlayer.currentActivity);
		AppLovinPrivacySettings.setIsAgeRestrictedUser(IsAgeRestricted, UnityPlayer.currentActivity);

		return true;
	}

	/**
	 * The map is static and keyed by space name only, so one name holds one ad info whatever its
	 * type.
	 */
	protected static HashMap<String, IASH_AdInfo> _SpaceToAdInfoMap = new HashMap<String, IASH_AdInfo>();

	/**
	 * A space asked for with another ad type counts as missing; with Create it is replaced.
	 */
	@Override
	public IASH_AdInfo GetAdInfo(IASH_AdType AdType, String SpaceName, boolean Create) {
		IASH_AdInfo CurrentAdInfo = _SpaceToAdInfoMap.get(SpaceName);

		// A mismatch is not removed here. Without Create, the old ad info stays in the map but is
		// not returned.
		if (CurrentAdInfo != null && CurrentAdInfo.AdType != AdType) {
			CurrentAdInfo = null;
		}

		if (CurrentAdInfo == null && Create == true) {
			IASH_Helper.LogMessage(TAG, "Creating AdInfo for {0} {1}", AdType.ToString(), SpaceName);
			CurrentAdInfo = new IASH_AppLovin_AdInfo(AdType, SpaceName);
			// This replaces any ad info of the other type stored under the same name.
			_SpaceToAdInfoMap.put(SpaceName, CurrentAdInfo);
		}

		return CurrentAdInfo;
	}
}
