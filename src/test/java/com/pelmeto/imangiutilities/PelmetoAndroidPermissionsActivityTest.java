/*
 * Checks that CheckPermission follows the app's grants, and that RequestPermissions starts
 * PelmetoAndroidPermissionsActivity, which asks for the missing permission and finishes on a
 * denial, or at once when nothing is missing.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelmeto.TestApp;
import com.pelmeto.imangiutilities.PelmetoAndroidPermissionsActivity.Permissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelmetoAndroidPermissionsActivityTest
{
	private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

	private Activity _Game;

	@Before
	public void setUp() throws Exception
	{
		_Game = TestApp.launch().get();
	}

	private PelmetoAndroidPermissionsActivity request()
	{
		// RequestPermissions starts the activity from the game, so the intent is read off the
		// game's started-activity queue.
		PelmetoAndroidPermissionsActivity.RequestPermissions();
		Intent started = shadowOf(_Game).getNextStartedActivity();
		assertEquals(PelmetoAndroidPermissionsActivity.class.getName(), started.getComponent().getClassName());
		// Only create runs, and the request or the finish is already visible after it, so the
		// activity decides in its creation step.
		return Robolectric.buildActivity(PelmetoAndroidPermissionsActivity.class, started).create().get();
	}

	@Test
	public void checkPermissionFollowsTheGrant()
	{
		assertFalse(PelmetoAndroidPermissionsActivity.CheckPermission(_Game, Permissions.WriteExternalStorage));
		shadowOf(_Game.getApplication()).grantPermissions(WRITE);
		assertTrue(PelmetoAndroidPermissionsActivity.CheckPermission(_Game, Permissions.WriteExternalStorage));
	}

	@Test
	public void requestAsksForWhatIsMissingAndADenialCloses()
	{
		PelmetoAndroidPermissionsActivity permissions = request();

		assertArrayEquals(new String[] { WRITE }, shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
		assertFalse(permissions.isFinishing());

		// A denial delivered for WRITE makes the activity finish instead of waiting.
		permissions.onRequestPermissionsResult(1, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(permissions.isFinishing());
	}

	@Test
	public void requestClosesAtOnceWhenAllIsGranted()
	{
		// Granted before the request, so the activity has nothing to ask and finishes during
		// create.
		shadowOf(_Game.getApplication()).grantPermissions(WRITE);

		PelmetoAndroidPermissionsActivity permissions = request();

		assertTrue(permissions.isFinishing());
	}
}
