/*
 * Tests for file sharing through PelmetoFileSystem. A file written under the game's files folder
 * gets a content URI, and reading that URI through the content resolver returns the same bytes.
 * The tests also check the path helpers, and the per-app URI grants that each matching app
 * receives. While the share is pending, the StrictMode VM policy is swapped out, and it comes back
 * only when the activity result with the share's request code arrives.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.StrictMode;

import com.pelmeto.TestApp;
import com.pelmeto.unityactivity.PelmetoUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PelmetoFileSystemTest
{
	private PelmetoUnityActivity _Game;

	@Before
	public void setUp() throws Exception
	{
		_Game = (PelmetoUnityActivity) TestApp.launch().get();
	}

	/**
	 * This registers a fake handler activity for the intent in the shadow package manager. Queries
	 * for apps that can take the intent then return these packages, in the order they were added.
	 */
	private void addApp(Intent intent, String packageName)
	{
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".ShareActivity";
		shadowOf(_Game.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	@Test
	public void sharedFilesGetContentUrisThatReadBack() throws Exception
	{
		// The space in the file name checks URI encoding; the expected URI below shows it as %20.
		File shot = new File(_Game.getFilesDir(), "shots/my shot.png");
		shot.getParentFile().mkdirs();
		byte[] bytes = "a shot".getBytes(StandardCharsets.UTF_8);
		Files.write(shot.toPath(), bytes);

		Uri uri = PelmetoFileSystem.GetUriForFile(_Game, shot);

		assertEquals("content://com.pelmeto.fileprovider/files/shots/my%20shot.png", uri.toString());
		// Opening the URI goes through the registered provider's openFile, so matching bytes prove
		// the URI maps back to the same file.
		try (InputStream in = _Game.getContentResolver().openInputStream(uri))
		{
			assertArrayEquals(bytes, in.readAllBytes());
		}
		assertEquals(_Game.getFilesDir().getAbsolutePath(), PelmetoFileSystem.GetInternalPersistantDataPath());
		// Only the ending is checked because the external root folder differs by environment.
		assertTrue(PelmetoFileSystem.GetExternalFullPath("shots", "a.png").endsWith(File.separator + "shots" + File.separator + "a.png"));
		assertEquals(shot.getAbsolutePath(), PelmetoFileSystem.GetInternalFullPath("shots", "my shot.png"));
	}

	@Test
	public void grantingSharesEachUriWithEachAppUntilTheResultComesBack()
	{
		// A known policy object lets the test tell whether the code replaced it and whether it
		// later put this exact object back.
		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyLog().build();
		StrictMode.setVmPolicy(policy);
		Intent share = new Intent(Intent.ACTION_SEND);
		addApp(share, "com.example.mail");
		addApp(share, "com.example.chat");
		List<Uri> uris = Arrays.asList(Uri.parse("content://com.pelmeto.fileprovider/files/a.png"), Uri.parse("content://com.pelmeto.fileprovider/files/b.png"));

		PelmetoFileSystem.GrantExternalAppsUriPermission(share, uris, Intent.FLAG_GRANT_READ_URI_PERMISSION, 42);

		List<String> granted = new ArrayList<String>();
		for (String message : TestApp.logMessages("PelmetoFileSystem"))
		{
			granted.add(message.trim());
		}
		List<String> expected = new ArrayList<String>();
		for (String app : new String[] { "com.example.mail", "com.example.chat" })
		{
			expected.add("grantUriPermission called on package '" + app + "'");
			for (Uri uri : uris)
			{
				expected.add("Uri: '" + uri + "'");
			}
		}
		// The first six log lines come from two apps, each with one grant line and then one line
		// per URI: 2 × (1 + 2) = 6. The lines are trimmed before comparing, so surrounding
		// whitespace does not matter.
		assertEquals(expected, granted.subList(0, 6));
		assertNotSame(policy, StrictMode.getVmPolicy());

		// The result comes back through the activity, which hands it to PelmetoUtilitiesActivity.
		_Game.onActivityResult(41, Activity.RESULT_OK, null);
		// A result with request code 41 does not match the share's 42, so the replaced policy
		// stays in place.
		assertNotSame(policy, StrictMode.getVmPolicy());
		_Game.onActivityResult(42, Activity.RESULT_OK, null);
		// Only the matching request code 42 restores the original policy object.
		assertSame(policy, StrictMode.getVmPolicy());
	}
}
