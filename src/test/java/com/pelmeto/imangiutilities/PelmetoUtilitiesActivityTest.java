/*
 * Tests for the PelmetoUtilitiesActivity proxy and its helpers. They cover the window-focus
 * switch, rotation forwarding, the stored activity result, and app facts that
 * PelmetoUtilitiesHelper and PelmetoPluginAndroidHelpers must report identically. They also cover
 * how log tags and verbose switches route messages. The switches and result codes are static, so
 * they outlive a test, and tearDown puts them back.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.pelmeto.TestApp;
import com.pelmeto.plugincore.PelmetoPluginAndroidHelpers;
import com.pelmeto.unityactivity.PelmetoUnityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PelmetoUtilitiesActivityTest
{
	/**
	 * This resets the static state so the next test starts with the focus hack off, verbose
	 * logging off, the result codes reset and an empty log tag.
	 */
	@After
	public void tearDown()
	{
		PelmetoUtilitiesActivity.SetEnableWindowFocusHack(false);
		PelmetoUtilitiesActivity.SetVerboseLogging(false);
		PelmetoUtilitiesActivity.ResetRequestResponseCodes();
		PelmetoAndroidLog.SetTag("");
	}

	@Test
	public void focusLossPausesThePlayerOnlyWithTheHack() throws Exception
	{
		ActivityController<? extends Activity> app = TestApp.launch();
		// Clearing the log keeps lines from launch out of the UnityPlayer checks.
		ShadowLog.clear();

		app.windowFocusChanged(false);
		// With the hack off, losing focus writes nothing under the UnityPlayer tag.
		assertTrue(TestApp.logMessages("UnityPlayer").isEmpty());

		PelmetoUtilitiesActivity.SetEnableWindowFocusHack(true);
		app.windowFocusChanged(false);
		app.windowFocusChanged(true);
		// With the hack on, a loss followed by a gain logs exactly "paused" then "resumed".
		assertEquals(Arrays.asList("paused", "resumed"), TestApp.logMessages("UnityPlayer"));
	}

	@Test
	public void rotatingTheGameReachesTheProxyWithoutANewActivity() throws Exception
	{
		ActivityController<? extends Activity> app = TestApp.launch();
		Activity game = app.get();
		// The proxy logs "onConfigurationChanged" only when verbose logging is on.
		PelmetoUtilitiesActivity.SetVerboseLogging(true);
		Configuration rotated = new Configuration(game.getResources().getConfiguration());
		rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

		app.configurationChange(rotated);

		// The same instance means the game activity handled the rotation itself, and the log line
		// shows the proxy still received it.
		assertSame(game, app.get());
		assertTrue(TestApp.logMessages("PelmetoUtilitiesActivity").contains("onConfigurationChanged"));
	}

	@Test
	public void theLastActivityResultIsKept() throws Exception
	{
		PelmetoUnityActivity activity = (PelmetoUnityActivity) TestApp.launch().get();

		// The result is handed on to the proxy, which stores the request and response codes in
		// static fields.
		activity.onActivityResult(5, Activity.RESULT_CANCELED, null);

		assertEquals(5, PelmetoUtilitiesActivity.RequestCode);
		assertEquals(Activity.RESULT_CANCELED, PelmetoUtilitiesActivity.ResponseCode);
	}

	@Test
	public void appHelpersDescribeThisApp() throws Exception
	{
		Activity activity = TestApp.launch().get();

		assertEquals("com.pelmeto.imangiutilities", PelmetoUtilitiesHelper.GetAppPackageName());
		assertEquals(PelmetoUtilitiesHelper.GetAppPackageName(), PelmetoPluginAndroidHelpers.GetAppPackageName());
		assertEquals("Pelmeto", PelmetoPluginAndroidHelpers.GetAppName());
		// A version code of 1 comes from the manifest the tests run with.
		assertEquals(1, PelmetoUtilitiesHelper.GetAppVersionCode());
		assertEquals(1, PelmetoPluginAndroidHelpers.GetAppVersionCode());
		PelmetoUtilitiesHelper.GetSharedPreferences().edit().putString("k", "v").commit();
		// The helper's preferences are the private file named after the package, so a value
		// committed through it reads back directly.
		assertEquals("v", activity.getSharedPreferences("com.pelmeto.imangiutilities", Context.MODE_PRIVATE).getString("k", null));
		assertEquals("v", PelmetoPluginAndroidHelpers.GetSharedPreferences().getString("k", null));

		// The array lets the anonymous Runnable hand back results. join() makes its writes visible
		// before they are checked.
		final boolean[] onOtherThread = new boolean[2];
		Thread other = new Thread(new Runnable()
		{
			public void run()
			{
				onOtherThread[0] = PelmetoUtilitiesHelper.IsUiThread();
				onOtherThread[1] = PelmetoPluginAndroidHelpers.IsUiThread();
			}
		});
		other.start();
		other.join();
		assertTrue(PelmetoUtilitiesHelper.IsUiThread() && PelmetoPluginAndroidHelpers.IsUiThread());
		assertFalse(onOtherThread[0] || onOtherThread[1]);

		PelmetoPluginAndroidHelpers.DumpIntentInfoToLog(Log.INFO, "Dump", new Intent("SHARE").putExtra("file", "a.png"));
		// Each extra is dumped as a "Bundle key:[key] = (value)" line under the given tag.
		assertTrue(TestApp.logMessages("Dump").contains("Bundle key:[file] = (a.png)"));
	}

	@Test
	public void logTagsAndVerboseSwitches()
	{
		PelmetoAndroidLog.SetTag("Game");
		// With tag "Game", Log writes under that tag. After the tag is reset to empty, Warn falls
		// back to "Pelmeto".
		PelmetoAndroidLog.Log("one");
		PelmetoAndroidLog.SetTag("");
		PelmetoAndroidLog.Warn("two");
		// Without verbose logging this line is dropped. The forced overload below is written
		// anyway.
		PelmetoUtilitiesActivity.LogMessage("hidden");
		PelmetoUtilitiesActivity.LogMessage("forced", true);
		PelmetoUtilitiesActivity.SetVerboseLogging(true);
		PelmetoUtilitiesActivity.LogMessage("shown");

		assertEquals(Arrays.asList("one"), TestApp.logMessages("Game"));
		assertEquals(Arrays.asList("two"), TestApp.logMessages("Pelmeto"));
		assertEquals(Arrays.asList("forced", "shown"), TestApp.logMessages("PelmetoUtilitiesActivity"));
	}
}
