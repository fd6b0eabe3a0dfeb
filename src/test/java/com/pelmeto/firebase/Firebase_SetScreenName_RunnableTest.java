/*
 * Checks that SetScreenName calls from a game thread log nothing until the main looper runs, then
 * set both screens in call order.
 */
package com.pelmeto.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Firebase_SetScreenName_RunnableTest
{
	@Test
	public void screensAreSetOnTheUiThreadInTurn() throws Exception
	{
		final Activity activity = TestApp.launch().get();

		Thread game = new Thread(new Runnable()
		{
			public void run()
			{
				Firebase_SetScreenName_Runnable.SetScreenName(activity, "Dock", "DockScreen");
				// A null screen class falls back to the activity's simple class name, as the
				// second expected message shows.
				Firebase_SetScreenName_Runnable.SetScreenName(activity, "Menu", null);
			}
		});
		game.start();
		game.join();
		// join only waits for the posts; the screen changes themselves still sit on the main
		// looper.
		assertTrue(TestApp.logMessages("FirebaseAnalytics").isEmpty());

		TestApp.idle();
		assertEquals(Arrays.asList("Current screen: Dock (DockScreen)", "Current screen: Menu (" + activity.getClass().getSimpleName() + ")"), TestApp.logMessages("FirebaseAnalytics"));
	}
}
