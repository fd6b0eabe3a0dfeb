/*
 * Tests for the plugin core helpers. They cover the JSON round trip and validity checks, chunked
 * long logging with formatted short logging, the posting of Unity messages to the UI thread, and
 * the argument-list string encoding. Only the Unity-message test needs the launched app.
 */
package com.pelmeto.plugincore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pelmeto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginCoreTest
{
	@Test
	public void jsonRoundTripKeepsNestedMapsListsAndNulls() throws Exception
	{
		Map<String, Object> inner = new HashMap<String, Object>();
		inner.put("none", null);
		inner.put("name", "a, b");
		Map<String, Object> outer = new HashMap<String, Object>();
		outer.put("list", Arrays.asList(1, "two", null, inner));
		outer.put("missing", null);
		// A String array goes in, but it comes back as a list. That is why the expected map swaps
		// in a list before comparing.
		outer.put("skus", new String[] { "coins", "gems" });

		Map<String, Object> back = PelmetoPluginJsonHelper.jsonStringToMap(PelmetoPluginJsonHelper.toJsonString(outer));

		outer.put("skus", Arrays.asList("coins", "gems"));
		// Null values, both as map values and as list elements, survive the round trip.
		assertEquals(outer, back);
		assertEquals("", PelmetoPluginJsonHelper.toJsonStringSafe(null));
	}

	@Test
	public void jsonChecks() throws Exception
	{
		assertTrue(PelmetoPluginJsonHelper.isValidJsonString("{\"a\": [1, 2]} "));
		// Several complete top-level values in a row count as valid. A stray closing bracket, as
		// below, does not.
		assertTrue(PelmetoPluginJsonHelper.isValidJsonString("[1] [2]"));
		assertFalse(PelmetoPluginJsonHelper.isValidJsonString("{\"a\": "));
		assertFalse(PelmetoPluginJsonHelper.isValidJsonString("[1] ]"));
		assertFalse(PelmetoPluginJsonHelper.isValidJsonString(null));
		assertTrue(PelmetoPluginJsonHelper.isJsonObject("{}"));
		assertFalse(PelmetoPluginJsonHelper.isJsonObject("[]"));
		assertTrue(PelmetoPluginJsonHelper.isJsonArray("[]"));
		// Given an object rather than an array, the result is an empty list, not an error.
		assertEquals(new ArrayList<Object>(), PelmetoPluginJsonHelper.jsonStringToList("{\"a\": 1}"));
	}

	@Test
	public void longMessagesGoOutInNumberedChunks()
	{
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < 9000; i++)
		{
			message.append((char) ('a' + i % 26));
		}

		PelmetoPluginLogHelper.printlnLong(Log.DEBUG, "Long", message.toString());
		PelmetoPluginLogHelper.dLog("Short", "{0} and {1}", "one", 2);

		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Long");
		// The message is 9000 characters, cut into 4000-character chunks: 4000 + 4000 + 1000 gives
		// three lines. Each is labelled "chunk i/2", where 2 is the last index.
		assertEquals(3, lines.size());
		assertEquals("chunk 0/2:" + message.substring(0, 4000), lines.get(0).msg);
		assertEquals("chunk 1/2:" + message.substring(4000, 8000), lines.get(1).msg);
		assertEquals("chunk 2/2:" + message.substring(8000), lines.get(2).msg);
		// dLog fills the {0} and {1} placeholders in order, writing the number 2 as "2".
		assertEquals("one and 2", ShadowLog.getLogsForTag("Short").get(0).msg);
	}

	@Test
	public void unityMessageFromAnotherThreadArrivesOnTheUiThread() throws Exception
	{
		TestApp.launch();

		Thread sender = new Thread(new Runnable()
		{
			public void run()
			{
				PelmetoReportHelper.UnityMessage("Test", "Receiver", "OnReport", null);
			}
		});
		sender.start();
		sender.join();
		// A message sent from another thread is posted rather than delivered, so nothing arrives
		// until the main looper runs.
		assertTrue(TestApp.unityMessages().isEmpty());

		TestApp.idle();
		// A null argument shows up as empty parentheses.
		assertEquals(Arrays.asList("Receiver.OnReport()"), TestApp.unityMessages());
	}

	@Test
	public void argumentListEncodingRoundTrips()
	{
		List<String> args = Arrays.asList("Yes, please", "No", "\"Later\" [maybe]");

		// Commas, quotes and brackets inside the arguments survive the encode and decode.
		assertEquals(args, PelmetoPluginHelper.ArrayListFromString(PelmetoPluginHelper.StringFromArgs(args.toArray(new String[0]))));
		List<String> none = PelmetoPluginHelper.ArrayListFromString("");
		none.add(0, "OK");
		// An empty string decodes to an empty list that can still be added to.
		assertEquals(Arrays.asList("OK"), none);
	}
}
