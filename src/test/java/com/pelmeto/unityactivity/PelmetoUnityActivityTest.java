/*
 * Tests for how PelmetoUnityActivity finds proxy classes named in the manifest meta-data and
 * forwards lifecycle and key callbacks to their static methods. Those methods are held in
 * _PelmetoHelper's per-callback Method lists. A key that a proxy reports as handled goes no
 * further, while an unhandled back key reaches the base activity's onBackPressed.
 */
package com.pelmeto.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.pelmeto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PelmetoUnityActivityTest
{
	/** A proxy that handles every key. */
	public static class KeyHandlingProxy
	{
		/**
		 * Both methods return true, so every key counts as handled once this class is registered.
		 */
		public static boolean onKeyDown(int keyCode, KeyEvent event) { return true; }
		public static boolean onKeyUp(int keyCode, KeyEvent event) { return true; }
	}

	/**
	 * Proxies are compared by declaring class name, which identifies which classes were
	 * registered.
	 */
	private static List<String> declaringClasses(List<Method> methods)
	{
		List<String> names = new ArrayList<String>();
		for (Method method : methods)
		{
			names.add(method.getDeclaringClass().getName());
		}
		return names;
	}

	private static void pressBack(PelmetoUnityActivity activity)
	{
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The up event carries FLAG_TRACKING. The framework Activity calls onBackPressed only for
		// a tracked, uncancelled back key-up.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0,
				KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_TRACKING));
	}

	@Test
	public void launchingCallsTheManifestProxies() throws Exception
	{
		PelmetoUnityActivity activity = (PelmetoUnityActivity) TestApp.launch().get();

		// A set is used because the order of registration is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("com.pelmeto.store.PelmetoStore", "com.pelmeto.ad.IASH_Chartboost",
				"com.pelmeto.imangiutilities.PelmetoUtilitiesActivity")), new HashSet<String>(declaringClasses(activity._PelmetoHelper.Methods_onResume)));
		assertTrue(TestApp.logMessages("PelmetoStore").contains("onResume"));
		assertTrue(TestApp.logMessages("Chartboost").contains("onCreate"));
		// MultiDex here only logs that nothing needs installing.
		assertTrue(PelmetoUnityActivityHelper.PelmetoMultiDexEnabled());
		assertTrue(TestApp.logMessages("MultiDex").contains("VM has multidex support, nothing to install"));
	}

	@Test
	public void aKeyNoProxyHandlesReachesTheBaseActivity() throws Exception
	{
		PelmetoUnityActivity activity = (PelmetoUnityActivity) TestApp.launch().get();

		pressBack(activity);

		assertTrue(TestApp.logMessages("PelmetoUnityActivity").contains("onBackPressed"));
	}

	@Test
	public void aKeyAProxyHandlesStopsThere() throws Exception
	{
		PelmetoUnityActivity activity = (PelmetoUnityActivity) TestApp.launch().get();
		// This registers the test proxy's static methods after launch, so its key handlers join
		// the lists.
		activity._PelmetoHelper.FindAllClassMethods(KeyHandlingProxy.class);

		pressBack(activity);

		assertFalse(TestApp.logMessages("PelmetoUnityActivity").contains("onBackPressed"));
	}

	@Test
	public void anEntryWithAnotherValueIsNotLoaded() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// A meta-data entry named after the proxy class is given a value other than the one the
		// loader accepts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString(KeyHandlingProxy.class.getName(), "SomethingElse");

		PelmetoUnityActivity activity = (PelmetoUnityActivity) TestApp.launch().get();

		// That entry is skipped, leaving only the utilities proxy's onKeyUp registered.
		assertEquals(Arrays.asList("com.pelmeto.imangiutilities.PelmetoUtilitiesActivity"), declaringClasses(activity._PelmetoHelper.Methods_onKeyUp));
	}
}
