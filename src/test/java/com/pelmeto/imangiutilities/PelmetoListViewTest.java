/*
 * Tests for the picker dialog that PelmetoListView.RunListView builds from a JSON array. Of the
 * four entries given, only the two strings become items. Tapping an item sends its text to Unity's
 * PelmetoOSPickerManager.DismissPicker, and back sends AndroidBackButton only when the dialog is
 * cancelable.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.pelmeto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class PelmetoListViewTest
{
	@Before
	public void setUp() throws Exception
	{
		TestApp.launch();
	}

	private static AlertDialog show(boolean cancelable)
	{
		PelmetoListView.RunListView("[\"Easy\", 2, \"Hard\", true]", 0, cancelable);
		// The dialog is built through posted work, so the looper must run before the latest dialog
		// exists.
		TestApp.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String picks()
	{
		return TestApp.unityArguments("PelmetoOSPickerManager.DismissPicker").toString();
	}

	@Test
	public void pickingAnItemSendsIt()
	{
		AlertDialog dialog = show(true);
		ListAdapter items = dialog.getListView().getAdapter();
		assertEquals(2, items.getCount());
		assertEquals("Hard", items.getItem(1));

		shadowOf(dialog).clickOnItem(1);
		TestApp.idle();

		assertEquals("[Hard]", picks());
	}

	@Test
	public void cancellingSendsTheBackButtonUnlessNotCancelable()
	{
		show(false).onBackPressed();
		TestApp.idle();
		// When the dialog is not cancelable, back sends nothing at all to Unity.
		assertTrue(TestApp.unityMessages().isEmpty());

		show(true).onBackPressed();
		TestApp.idle();
		assertEquals("[AndroidBackButton]", picks());
	}
}
