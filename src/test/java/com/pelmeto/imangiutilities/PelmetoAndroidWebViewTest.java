/*
 * Robolectric tests for the in-app web page. PelmetoAndroidWebView.ShowWebPage only asks the game
 * activity to start PelmetoAndroidWebViewActivity. Each test takes that recorded start intent,
 * builds the page activity from it, and then checks the loaded URL, the navigation buttons and the
 * close report to Unity. setUp launches the game first because the intent is read from the game
 * activity's shadow.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.pelmeto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PelmetoAndroidWebViewTest
{
	private Activity _Game;

	@Before
	public void setUp() throws Exception
	{
		_Game = TestApp.launch().get();
	}

	/**
	 * Robolectric records started intents instead of launching them. This helper pulls the next
	 * one off the game activity and runs the page activity through create, start and resume with
	 * setup(), returning the controller so tests can drive the rest of the lifecycle.
	 */
	private ActivityController<PelmetoAndroidWebViewActivity> open(String url, boolean showControls)
	{
		PelmetoAndroidWebView.ShowWebPage(url, showControls);
		Intent started = shadowOf(_Game).getNextStartedActivity();
		return Robolectric.buildActivity(PelmetoAndroidWebViewActivity.class, started).setup();
	}

	@Test
	public void showWebPageOpensTheUrlWithControls()
	{
		PelmetoAndroidWebViewActivity page = open("https://example.com/news", true).get();

		WebView webView = page.findViewById(R.id.id_webview_main);
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.id_btn_navigate_back).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.id_btn_navigate_forward).getVisibility());
		// With controls shown, the web view carries an ABOVE rule that points at the back button,
		// so the page ends above the button row.
		assertEquals(R.id.id_btn_navigate_back, ((RelativeLayout.LayoutParams) webView.getLayoutParams()).getRule(RelativeLayout.ABOVE));
	}

	@Test
	public void withoutControlsTheWebViewTakesTheirPlace()
	{
		PelmetoAndroidWebViewActivity page = open("https://example.com", false).get();

		WebView webView = page.findViewById(R.id.id_webview_main);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.id_btn_navigate_back).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.id_btn_navigate_forward).getVisibility());
		// A rule value of 0 means no ABOVE anchor is set, so the web view is not held above the
		// invisible buttons and can use their space.
		assertEquals(0, ((RelativeLayout.LayoutParams) webView.getLayoutParams()).getRule(RelativeLayout.ABOVE));
	}

	@Test
	public void rotatingKeepsItOpenAndTheBackKeyClosesItAndUnityHears()
	{
		ActivityController<PelmetoAndroidWebViewActivity> page = open("https://example.com", true);
		PelmetoAndroidWebViewActivity opened = page.get();
		Configuration rotated = new Configuration(opened.getResources().getConfiguration());
		rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

		// Robolectric recreates an activity on a configuration change unless the activity handles
		// that change itself. The assertSame below therefore shows the page survives rotation as
		// the same instance.
		page.configurationChange(rotated);

		assertSame(opened, page.get());
		// Rotation alone must not count as closing, so Unity has received no close message yet.
		assertTrue(TestApp.unityArguments("PelmetoOSWebViewManager.OnWebViewClosed").isEmpty());
		// The back key is consumed (true) and finishes the page.
		assertTrue(page.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();

		// After pause, stop and destroy, exactly one close message has reached Unity, and its
		// single argument is empty.
		assertEquals(Arrays.asList(""), TestApp.unityArguments("PelmetoOSWebViewManager.OnWebViewClosed"));
	}
}
