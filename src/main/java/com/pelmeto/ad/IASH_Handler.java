package com.pelmeto.ad;

import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.pelmeto.ad.IASH_Helper.IASH_Network;

import java.util.HashMap;

/**
 * One handler per ad network, keeping that network's ad infos. The static methods at the bottom
 * are the game's entry points; they take the network and ad type as the ints Unity sends.
 */
public abstract class IASH_Handler {

	protected static String TAG = "IASH_Handler";

	public IASH_Network Network;

	/** Set once the network's SDK reports that it has started. */
	public boolean Initialized = false;

	public IASH_Handler(IASH_Network network) {
		Network = network;
	}

	public abstract boolean ReapplyConsent(boolean HasConsent, boolean IsAgeRestricted);

	public abstract IASH_AdInfo GetAdInfo(IASH_AdType AdType, String SpaceName, boolean Create);

	// -------------------------------------------------------------------------
	// One handler per network
	//

	protected static HashMap<IASH_Network, IASH_Handler> _NetworkToHandlerMap = new HashMap<IASH_Network, IASH_Handler>();

	/**
	 * Null for a network with no handler here, or when the handler doesn't exist yet and Create is
	 * false.
	 */
	public static synchronized IASH_Handler GetHandlerForNetwork(IASH_Network Network, boolean Create) {
		// The method is synchronized so that two threads asking at once cannot create two handlers
		// for one network.
		IASH_Handler Handler = _NetworkToHandlerMap.get(Network);

		if (Handler == null && Create == true) {
			// Only Chartboost and AppLovin get a handler. Any other network gives null and nothing
			// is stored.
			if (Network == IASH_Network.IAN_Chartboost) {
				Handler = new IASH_Chartboost_Handler();
			} else if (Network == IASH_Network.IAN_AppLovin) {
				Handler = new IASH_AppLovin();
			}

			if (Handler != null) {
				IASH_Helper.LogMessage(TAG, "Created handler for {0}", Network.ToString());
				_NetworkToHandlerMap.put(Network, Handler);
			}
		}

		return Handler;
	}

	protected static IASH_AdInfo FindAdInfo(int Network, int AdType, String AdSpaceName, boolean Create) {
		// Create goes to both lookups, so a query without Create never creates a handler or an ad
		// info.
		IASH_Handler Handler = GetHandlerForNetwork(IASH_Network.FromInt(Network), Create);

		if (Handler == null) {
			IASH_Helper.LogMessage(TAG, "No handler for network {0}", Network);
			return null;
		}

		return Handler.GetAdInfo(IASH_AdType.FromInt(AdType), AdSpaceName, Create);
	}

	// -------------------------------------------------------------------------
	// Calls from the game
	//
	public static boolean FetchAd(int Network, int AdType, String AdSpaceName) {
		// Only a fetch creates anything. IsAdAvailable and DisplayAd on a space that was never
		// fetched give false.
		IASH_AdInfo AdInfo = FindAdInfo(Network, AdType, AdSpaceName, true);

		if (AdInfo == null) {
			return false;
		}

		AdInfo.FetchAd();
		return true;
	}

	public static boolean IsAdAvailable(int Network, int AdType, String AdSpaceName) {
		IASH_AdInfo AdInfo = FindAdInfo(Network, AdType, AdSpaceName, false);

		return AdInfo != null && AdInfo.IsAdAvailable();
	}

	public static boolean DisplayAd(int Network, int AdType, String AdSpaceName) {
		IASH_AdInfo AdInfo = FindAdInfo(Network, AdType, AdSpaceName, false);

		return AdInfo != null && AdInfo.DisplayAd();
	}

	public static boolean ReapplyConsent(int Network, boolean HasConsent, boolean IsAgeRestricted) {
		// This creates the handler, so consent can be applied before any ad is fetched.
		IASH_Handler Handler = GetHandlerForNetwork(IASH_Network.FromInt(Network), true);

		return Handler != null && Handler.ReapplyConsent(HasConsent, IsAgeRestricted);
	}
}
