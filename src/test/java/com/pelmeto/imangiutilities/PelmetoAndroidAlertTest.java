/*
 * Drives ShowAlert with zero to four button texts and checks which of the dialog's positive,
 * negative and neutral buttons show them, and what DismissAlert sends Unity on a click or a
 * cancel.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.pelmeto.TestApp;
import com.pelmeto.plugincore.PelmetoPluginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PelmetoAndroidAlertTest
{
	@Before
	public void setUp() throws Exception
	{
		TestApp.launch();
	}

	private static AlertDialog show(String... buttons)
	{
		// No buttons are passed as an empty string rather than an empty JSON list.
		PelmetoAndroidAlert.ShowAlert("Title", "Message", buttons.length == 0 ? "" : PelmetoPluginHelper.StringFromArgs(buttons), true);
		TestApp.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int which)
	{
		Button button = dialog.getButton(which);
		// An unused slot's button is hidden, so it reads as null.
		return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
	}

	/** The positive, negative and neutral buttons' texts, null where a slot is empty. */
	private static List<String> slots(AlertDialog dialog)
	{
		return Arrays.asList(text(dialog, DialogInterface.BUTTON_POSITIVE), text(dialog, DialogInterface.BUTTON_NEGATIVE),
				text(dialog, DialogInterface.BUTTON_NEUTRAL));
	}

	private static List<String> dismissals()
	{
		return TestApp.unityArguments("PelmetoOSAlertManager.DismissAlert");
	}

	@Test
	public void clickingAButtonSendsItsIndexAndText()
	{
		AlertDialog dialog = show("Yes", "No", "Maybe", "Later");
		// Four texts fill only three slots: the first two go positive and negative, the last goes
		// neutral and the third is not shown.
		assertEquals(Arrays.asList("Yes", "No", "Later"), slots(dialog));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();

		assertEquals(Arrays.asList(PelmetoPluginHelper.StringFromArgs("1", "No")), dismissals());
	}

	@Test
	public void fewerButtonsFillTheNeutralSlotFirst()
	{
		assertEquals(Arrays.asList(null, null, "OK"), slots(show()));
		assertEquals(Arrays.asList(null, null, "Close"), slots(show("Close")));
		// Two texts skip the negative slot: the first is positive and the second neutral.
		assertEquals(Arrays.asList("Yes", null, "No"), slots(show("Yes", "No")));
	}

	@Test
	public void theDefaultOkAndACancelSendTheNeutralButton()
	{
		show().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		show("Yes", "No").cancel();
		TestApp.idle();

		// The default OK reports index 0 with empty text; a cancel reports what the neutral button
		// would, here index 1 and No.
		assertEquals(Arrays.asList(PelmetoPluginHelper.StringFromArgs("0", ""), PelmetoPluginHelper.StringFromArgs("1", "No")), dismissals());
	}
}
