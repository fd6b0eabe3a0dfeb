/*
 * Exercises the rate-app prompt: AskForReviewNow shows it at once, AskForReview shows it only once
 * enough events and hours have passed since first use or a reminder, a decline stops it, a new app
 * version resets the counters, and rating opens the store app or else the Play Store web page.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeto.TestApp;
import com.pelmeto.imangiutilities.PelmetoAndroidRateApp.PelmetoRateAppPrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PelmetoAndroidRateAppTest
{
	/**
	 * Computed once at class load; two hours is past the one-hour threshold askForReview passes.
	 */
	private static final long TWO_HOURS_AGO = System.currentTimeMillis() - 2 * 3600 * 1000L;

	private Activity _Activity;

	@Before
	public void setUp() throws Exception
	{
		_Activity = TestApp.launch().get();
	}

	private static SharedPreferences prefs()
	{
		return PelmetoUtilitiesHelper.GetSharedPreferences();
	}

	/** Counts one event with thresholds of 2 events and 1 hour; true when the prompt showed. */
	private static boolean askForReview()
	{
		// A new dialog in the shown list is the only sign that the prompt appeared.
		int shown = ShadowDialog.getShownDialogs().size();
		PelmetoAndroidRateApp.AskForReview("Rate us", "Please", "", false, 2, 1);
		TestApp.idle();
		return ShadowDialog.getShownDialogs().size() > shown;
	}

	private static void click(int buttonId)
	{
		((Button) ShadowDialog.getLatestDialog().findViewById(buttonId)).performClick();
	}

	private static String text(Dialog dialog, int viewId)
	{
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	@Test
	public void askForReviewNowShowsThePrompt()
	{
		PelmetoAndroidRateApp.AskForReviewNow("Rate us", "Please", "", false);
		TestApp.idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate us", text(dialog, R.id.id_rateapp_dialog_textview_title));
		assertEquals("Please", text(dialog, R.id.id_rateapp_dialog_textview_message));
		// The three button texts come from the prompt itself, not from the call's arguments.
		assertEquals("Yes, Rate It!", text(dialog, R.id.id_rateapp_dialog_button_positive));
		assertEquals("Don't Ask Again", text(dialog, R.id.id_rateapp_dialog_button_negative));
		assertEquals("Remind Me Later", text(dialog, R.id.id_rateapp_dialog_button_neutral));
	}

	@Test
	public void askForReviewWaitsForTheCountAndTheHours()
	{
		// The first two events reach the count of 2, but first use is too recent, so the hour
		// threshold still blocks the prompt.
		assertEquals(false, askForReview());
		assertEquals(false, askForReview());
		prefs().edit().putLong(PelmetoRateAppPrefKeys.FIRST_USE_DATE_LONG, TWO_HOURS_AGO).commit();
		// With first use backdated two hours, the third event meets both thresholds.
		assertEquals(true, askForReview());
	}

	@Test
	public void declineStopsAskingAndRemindRestartsTheWait()
	{
		prefs().edit().putLong(PelmetoRateAppPrefKeys.FIRST_USE_DATE_LONG, TWO_HOURS_AGO).putInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 5).commit();
		assertEquals(true, askForReview());
		// Remind Me Later starts a new wait, so even with the count well past 2 the next two
		// events show nothing.
		click(R.id.id_rateapp_dialog_button_neutral);
		assertEquals(false, askForReview());
		assertEquals(false, askForReview());
		// Backdating the reminder by two hours ends that wait.
		prefs().edit().putLong(PelmetoRateAppPrefKeys.REMINDER_REQUEST_DATE_LONG, TWO_HOURS_AGO).commit();
		assertEquals(true, askForReview());

		click(R.id.id_rateapp_dialog_button_negative);
		// Don't Ask Again outlasts a cleared reminder and a high count.
		prefs().edit().putLong(PelmetoRateAppPrefKeys.REMINDER_REQUEST_DATE_LONG, 0L).putInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 5).commit();
		assertEquals(false, askForReview());
	}

	@Test
	public void aNewVersionResetsTheCounters()
	{
		prefs().edit().putInt(PelmetoRateAppPrefKeys.CURRENT_VERSION_INT, 99).putInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 7)
				.putBoolean(PelmetoRateAppPrefKeys.DECLINED_TO_RATE_BOOLEAN, true).commit();

		// Version 99 differs from the app's, so the counters reset before this event is counted:
		// the count ends at 1 and the decline is cleared.
		assertEquals(false, askForReview());

		assertEquals(PelmetoUtilitiesHelper.GetAppVersionCode(), prefs().getInt(PelmetoRateAppPrefKeys.CURRENT_VERSION_INT, 0));
		assertEquals(1, prefs().getInt(PelmetoRateAppPrefKeys.EVENT_COUNT_INT, 0));
		assertEquals(false, prefs().getBoolean(PelmetoRateAppPrefKeys.DECLINED_TO_RATE_BOOLEAN, true));
	}

	@Test
	public void rateOpensTheStoreAppOrElseItsWebPage()
	{
		String packageName = _Activity.getPackageName();
		PelmetoAndroidRateApp.AskForReviewNow("Rate us", "Please", "", false);
		TestApp.idle();
		// With nothing registered for market: links, rating falls back to the web view on the Play
		// Store page and marks this version rated.
		click(R.id.id_rateapp_dialog_button_positive);

		Intent web = shadowOf(_Activity).getNextStartedActivity();
		assertEquals(PelmetoAndroidWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://play.google.com/store/apps/details?id=" + packageName, web.getStringExtra(PelmetoAndroidWebViewActivity.LAUNCH_URL));
		assertTrue(prefs().getBoolean(PelmetoRateAppPrefKeys.RATED_CURRENT_VERSION_BOOLEAN, false));

		Uri market = Uri.parse("market://details?id=" + packageName);
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.example.store";
		storeApp.activityInfo.name = "StoreActivity";
		// Registering an activity for the market: intent makes rating start that intent instead of
		// the web view.
		shadowOf(_Activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), storeApp);
		PelmetoAndroidRateApp.AskForReviewNow("Rate us", "Please", "", false);
		TestApp.idle();
		click(R.id.id_rateapp_dialog_button_positive);

		assertEquals(market, shadowOf(_Activity).getNextStartedActivity().getData());
	}
}
