package com.pelmeto.unityactivity;

import com.pelmeto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app's launcher activity the way Android does, through the manifest's
 * launch intent (TestApp.launch: create, start, post-create, resume, visible; no window focus is
 * delivered), then a window focus loss, pause, stop and destroy, and prints the log.
 * Run it with: mvn -q test -Dtest=StartPelmetoUnityActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartPelmetoUnityActivity
{
	@Test
	public void start() throws Exception
	{
		// Robolectric writes each Log call to this stream, so the run prints the log as it goes.
		ShadowLog.stream = System.out;

		TestApp.launch().windowFocusChanged(false).pause().stop().destroy();
	}
}
