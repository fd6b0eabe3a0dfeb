package com.pelmeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches the app as Android does (the manifest's launcher activity) and reads what the Unity
 * stand-in was sent.
 */
public final class TestApp
{
	private TestApp()
	{
	}

	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException
	{
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// This is null if the manifest has no launcher activity, and getComponent then throws.
		Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the activity starts out
		// resumed.
		return Robolectric.buildActivity(launcher, launchIntent).setup();
	}

	public static void idle()
	{
		// This runs everything posted to the main looper, such as work handed to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every message logged under the tag so far, in order. */
	public static List<String> logMessages(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/** Every message sent to Unity so far, as "gameObject.method(argument)". */
	public static List<String> unityMessages()
	{
		// This relies on every message to Unity being logged under the tag "Unity".
		return logMessages("Unity");
	}

	/** The arguments of the messages sent to one Unity method, in order. */
	public static List<String> unityArguments(String gameObjectAndMethod)
	{
		List<String> arguments = new ArrayList<String>();
		String prefix = gameObjectAndMethod + "(";
		for (String message : unityMessages())
		{
			if (message.startsWith(prefix))
			{
				// It drops the prefix and the closing parenthesis: "A.B(x)" with the prefix "A.B("
				// gives "x".
				arguments.add(message.substring(prefix.length(), message.length() - 1));
			}
		}
		return arguments;
	}
}
