/*
 * Supplies Chartboost's network handler: it reapplies consent as a data-collection restriction and
 * keeps one ad record per location. The record map is static, so all instances share it. It is
 * created on first lookup, and a record is only returned when its ad type matches the request.
 */
package com.pelmeto.ad;

import com.chartboost.sdk.Chartboost;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class IASH_Chartboost_Handler extends IASH_Handler {

	protected static String TAG = "IASH_Chartboost_Handler";

	public IASH_Chartboost_Handler() {
		super(IASH_Helper.IASH_Network.IAN_Chartboost);
	}

	@Override
	public boolean ReapplyConsent(boolean HasConsent, boolean IsAgeRestricted) {
		// Reapplies the consent settings
		IASH_Helper.LogMessage(TAG, "Chartboost: ReapplyConsentSettings: HC {0} : AR {1}", IASH_Helper.GetBooleanString(HasConsent), IASH_Helper.GetBooleanString(IsAgeRestricted));

		// This uses the same rule as InitRunnable: restrict collection when there is no consent or
		// the user is age-restricted.
		boolean DoNotCollect = (HasConsent == false || IsAgeRestricted == true);
		
		Chartboost.restrictDataCollection(UnityPlayer.currentActivity, DoNotCollect);
		IASH_Helper.LogMessage(TAG, "\trestrictDataCollection {0}", IASH_Helper.GetBooleanString(DoNotCollect));
		
		return true;
	}
	
	// -------------------------------------------------------------------------
	// Chartboost AdInfo handling
	//

	protected static HashMap<Object,Object> _LocationToAdInfoMap = null;

	/**
	 * Looks up the record for a location and ad type. With Create true it makes a card or video
	 * record when none matches; with Create false it returns null instead.
	 */
	@Override
	public IASH_AdInfo GetAdInfo(IASH_AdType AdType, String SpaceName, boolean Create) {
		IASH_AdInfo CurrentAdInfo = null;

		if (_LocationToAdInfoMap == null) {
			_LocationToAdInfoMap = new HashMap<Object, Object>();
		}
		
		if (_LocationToAdInfoMap.containsKey(SpaceName))
		{
			CurrentAdInfo = (IASH_AdInfo)_LocationToAdInfoMap.get(SpaceName);
			
			if (CurrentAdInfo != null) {
				// A stored record of another type counts as absent, so with Create true it is
				// replaced; for example, a card at location "Main" is overwritten by a new video
				// record when video is requested there.
				if (CurrentAdInfo.AdType != AdType) {
					CurrentAdInfo = null;
				}
			}
		}
		
		if (CurrentAdInfo == null && Create == true) {
			IASH_Helper.LogMessage("IASH_Handler", "Creating AdInfo for {0} {1}", AdType.ToString(), SpaceName);

			if (AdType == IASH_AdType.IAT_Card) {
				CurrentAdInfo = new IASH_Chartboost_AdInfo_Card(SpaceName);
			} else if (AdType == IASH_AdType.IAT_Video) {
				CurrentAdInfo = new IASH_Chartboost_AdInfo_Video(SpaceName);
			}

			// If the type is neither card nor video, null is stored for the location and null is
			// returned.
			_LocationToAdInfoMap.put(SpaceName, CurrentAdInfo);
		}
		
		if (CurrentAdInfo != null) {
			// The space name is set again on every hit as well as on creation.
			CurrentAdInfo.SetAdSpaceName(SpaceName);
		}

		return CurrentAdInfo;
	}

}
