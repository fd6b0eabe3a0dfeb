package com.pelmeto.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmeto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Firebase_SetScreenName_RunnableTest
{
	private static List<String> screens()
	{
		List<String> screens = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
		{
			screens.add(item.msg);
		}
		return screens;
	}

	@Test
	public void screensAreSetOnTheUiThreadInTurn() throws Exception
	{
		final Activity activity = TestApp.launch().get();

		Thread game = new Thread(new Runnable()
		{
			public void run()
			{
				Firebase_SetScreenName_Runnable.SetScreenName(activity, "Dock", "DockScreen");
				Firebase_SetScreenName_Runnable.SetScreenName(activity, "Menu", null);
			}
		});
		game.start();
		game.join();
		assertTrue(screens().isEmpty());

		TestApp.idle();
		assertEquals(Arrays.asList("Current screen: Dock (DockScreen)", "Current screen: Menu (" + activity.getClass().getSimpleName() + ")"), screens());
	}
}
