/*
 * Drives Chartboost and AppLovin ads through IASH_Handler's static entry points as Unity would,
 * idling the main looper so SDK callbacks arrive. It checks the ad manager callbacks Unity
 * receives, availability and display results, per-space ad infos, consent and Chartboost's
 * lifecycle forwarding.
 */
package com.pelmeto.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.chartboost.sdk.Chartboost;
import com.pelmeto.TestApp;
import com.pelmeto.ad.IASH_Helper.IASH_AdType;
import com.pelmeto.ad.IASH_Helper.IASH_Network;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IASH_AdsTest
{
	/**
	 * The entry points take network and ad type as the ints Unity sends, so the tests pass them
	 * the same way.
	 */
	private static final int CHARTBOOST = IASH_Network.IAN_Chartboost.ToInt();
	private static final int APPLOVIN = IASH_Network.IAN_AppLovin.ToInt();
	private static final int VIDEO = IASH_AdType.IAT_Video.ToInt();
	private static final int CARD = IASH_AdType.IAT_Card.ToInt();

	private ActivityController<? extends Activity> _App;

	@Before
	public void setUp() throws Exception
	{
		// Handlers and ad-info maps are static and outlive a test, so each test starts with none.
		IASH_Chartboost._Handler = null;
		IASH_Handler._NetworkToHandlerMap.clear();
		IASH_Chartboost_Handler._LocationToAdInfoMap = null;
		IASH_AppLovin._SpaceToAdInfoMap.clear();
		AppLovinAdService.setZoneEmpty(false);
		_App = TestApp.launch();
	}

	/** The ad manager callbacks Unity received, as "Callback_Name {json}". */
	private static List<String> callbacks() throws Exception
	{
		// Each Unity message is PelmetoAdManager.Callback(json); T and P hold the ad type and
		// space, E the error and C the completion flag. A missing T or P becomes empty, hence the
		// three spaces in the initialize line.
		List<String> callbacks = new ArrayList<String>();
		for (String message : TestApp.unityMessages())
		{
			String call = message.substring("PelmetoAdManager.".length());
			int open = call.indexOf('(');
			JSONObject payload = new JSONObject(call.substring(open + 1, call.length() - 1));
			callbacks.add(call.substring(0, open) + " " + payload.optString("T") + " " + payload.optString("P")
					+ (payload.has("E") ? " E=" + payload.getString("E") : "") + (payload.has("C") ? " C=" + payload.getString("C") : ""));
		}
		return callbacks;
	}

	private static void initializeChartboost()
	{
		assertTrue(IASH_Chartboost.Initialize("app-id", "app-signature", false, true, false, false));
		// Idling delivers the start-up callback that becomes Callback_ServiceInitializeCompleted.
		TestApp.idle();
	}

	@Test
	public void chartboostVideoFromInitializeToDismissal() throws Exception
	{
		initializeChartboost();
		assertTrue(IASH_Handler.FetchAd(CHARTBOOST, VIDEO, "Level"));
		// Idling lets the cache callback arrive, which is what sets IAS_Available.
		TestApp.idle();
		assertTrue(IASH_Handler.IsAdAvailable(CHARTBOOST, VIDEO, "Level"));
		assertTrue(IASH_Handler.DisplayAd(CHARTBOOST, VIDEO, "Level"));
		TestApp.idle();

		assertEquals(Arrays.asList("Callback_ServiceInitializeCompleted   C=true", "Callback_AdReceived Video Level",
				"Callback_AdOpened Video Level", "Callback_AdDismissed Video Level C=true"), callbacks());
		assertTrue(TestApp.unityMessages().get(0).contains("\"N\":\"Chartboost\""));
		// After dismissal the state is IAS_Showed_Complete, not IAS_Available, so the ad needs a
		// new fetch.
		assertFalse(IASH_Handler.IsAdAvailable(CHARTBOOST, VIDEO, "Level"));
	}

	@Test
	public void appLovinCardFromFetchToDismissal() throws Exception
	{
		// AppLovin needs no Initialize call; FetchAd creates its handler and ad info on demand.
		assertTrue(IASH_Handler.FetchAd(APPLOVIN, CARD, "Menu"));
		TestApp.idle();
		assertTrue(IASH_Handler.DisplayAd(APPLOVIN, CARD, "Menu"));
		TestApp.idle();

		// C=false because no completion came before the card was dismissed.
		assertEquals(Arrays.asList("Callback_AdReceived Card Menu", "Callback_AdOpened Card Menu", "Callback_AdDismissed Card Menu C=false"), callbacks());
		assertTrue(TestApp.unityMessages().get(0).contains("\"N\":\"AppLovin\""));
	}

	@Test
	public void anEmptyLocationFailsToReceiveWithTheErrorName() throws Exception
	{
		initializeChartboost();
		Chartboost.markLocationEmpty("Empty");
		AppLovinAdService.setZoneEmpty(true);

		IASH_Handler.FetchAd(CHARTBOOST, CARD, "Empty");
		IASH_Handler.FetchAd(APPLOVIN, VIDEO, "Zone");
		TestApp.idle();

		List<String> received = callbacks();
		// Index 0 is the initialize callback, so the two failures follow in fetch order.
		assertEquals("Callback_AdFailedToReceive Card Empty E=NO_AD_FOUND", received.get(1));
		assertEquals("Callback_AdFailedToReceive Video Zone E=NO_FILL", received.get(2));
		// A code with no name is shown with its number.
		assertEquals("UNKNOWN ERROR (5)", IASH_AppLovin_AdInfo.AppLovinErrorCodeToString(5));
	}

	@Test
	public void anAdThatIsNotAvailableIsNotShown() throws Exception
	{
		initializeChartboost();
		Chartboost.markLocationEmpty("Empty");
		IASH_Handler.FetchAd(CHARTBOOST, VIDEO, "Empty");
		TestApp.idle();

		// Fetched but failed, so the state is IAS_Unavailable.
		assertFalse(IASH_Handler.DisplayAd(CHARTBOOST, VIDEO, "Empty"));
		// Never fetched: with Create false no ad info is made, so this returns false without a
		// callback.
		assertFalse(IASH_Handler.DisplayAd(CHARTBOOST, VIDEO, "Never fetched"));
		// AdMob has no handler here.
		assertFalse(IASH_Handler.DisplayAd(IASH_Network.IAN_AdMob.ToInt(), VIDEO, "Empty"));
		TestApp.idle();

		// Only the initialize and failed-to-receive callbacks were sent.
		assertEquals(2, callbacks().size());
	}

	@Test
	public void aCardDismissedWithoutCompletionIsNotCompleted() throws Exception
	{
		initializeChartboost();
		IASH_Handler.FetchAd(CHARTBOOST, CARD, "Pause");
		TestApp.idle();
		IASH_Handler.DisplayAd(CHARTBOOST, CARD, "Pause");
		TestApp.idle();

		List<String> received = callbacks();
		assertEquals("Callback_AdDismissed Card Pause C=false", received.get(received.size() - 1));
	}

	@Test
	public void aSpaceAskedForWithTheOtherTypeIsANewAdInfo() throws Exception
	{
		for (IASH_Network network : new IASH_Network[] { IASH_Network.IAN_Chartboost, IASH_Network.IAN_AppLovin })
		{
			IASH_Handler handler = IASH_Handler.GetHandlerForNetwork(network, true);
			IASH_AdInfo card = handler.GetAdInfo(IASH_AdType.IAT_Card, "Spot", true);
			// Asking for Video under the same space replaces the Card entry, so the Card lookup
			// without Create finds a type mismatch and returns null.
			IASH_AdInfo video = handler.GetAdInfo(IASH_AdType.IAT_Video, "Spot", true);

			assertNotSame(card, video);
			assertEquals(IASH_AdType.IAT_Video, video.AdType);
			assertNull(handler.GetAdInfo(IASH_AdType.IAT_Card, "Spot", false));
		}
		// A network with no handler class gives null even with Create.
		assertNull(IASH_Handler.GetHandlerForNetwork(IASH_Network.IAN_Facebook, true));
	}

	@Test
	public void consentIsReappliedToEachNetwork() throws Exception
	{
		// ReapplyConsent creates the handler if needed, so neither network has to be initialized
		// first.
		assertTrue(IASH_Handler.ReapplyConsent(APPLOVIN, false, true));
		assertTrue(IASH_Handler.ReapplyConsent(CHARTBOOST, true, false));

		assertFalse(AppLovinPrivacySettings.hasUserConsent(_App.get()));
		assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(_App.get()));
		// HasConsent true reaches Chartboost as restrictDataCollection false.
		assertTrue(TestApp.logMessages("Chartboost").contains("restrictDataCollection: false"));
	}

	@Test
	public void chartboostLifecycleReachesTheSdkOnlyOnceInitialized() throws Exception
	{
		_App.pause();
		// Before Initialize, pausing the app does not reach Chartboost.
		assertFalse(TestApp.logMessages("Chartboost").contains("onPause"));

		_App.resume();
		initializeChartboost();
		_App.pause();
		// Once initialized, the same pause is forwarded.
		assertTrue(TestApp.logMessages("Chartboost").contains("onPause"));
	}
}
