package com.pelmeto.plugincore;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class PelmetoPluginHelper {

	// ================================================================================================================
	// Static Methods

	/**
	 * Packs several strings into the one string argument that crosses to and from Unity: a JSON
	 * array, so a text keeps its spaces and commas.
	 */
	static public String StringFromArgs(String... args) {
		// For example, ("a, b", "c") gives ["a, b","c"], so the comma inside the first text
		// survives the trip.
		return new JSONArray(Arrays.asList(args)).toString();
	}

	/**
	 * The reverse of StringFromArgs. An empty or broken string gives an empty list, which the
	 * caller may add to.
	 */
	static public ArrayList<String> ArrayListFromString(String argsString) {
		ArrayList<String> result = new ArrayList<String>();

		if (argsString == null || argsString.isEmpty()) {
			return result;
		}

		try {
			JSONArray array = new JSONArray(argsString);
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.w("PelmetoPluginHelper", "ArrayListFromString: not an argument list: " + argsString);
			// The list is cleared so that a string which breaks partway never returns the items
			// read before the error.
			result.clear();
		}

		return result;
	}
}
