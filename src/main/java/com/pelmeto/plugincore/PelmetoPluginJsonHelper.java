/*
 * Converts between plain Java collections and org.json values in both directions, and checks JSON
 * text. toJson and toJsonString turn Maps, object arrays and Iterables into JSONObject and
 * JSONArray. toMap and toList do the reverse through the private fromJson, which turns
 * JSONObject.NULL back into null and recurses into nested objects and arrays. Nested data
 * therefore comes back as HashMaps and ArrayLists of leaf values, with every map key as a String.
 */
package com.pelmeto.plugincore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PelmetoPluginJsonHelper {

	/**
	 * Converts Maps to JSONObject and Iterables and object arrays to JSONArray recursively. Any
	 * other value, null included, is returned unchanged for JSONObject/JSONArray to store as-is; a
	 * null map value is stored as JSON null, since JSONObject.put would drop the key.
	 */
	static public Object toJson(Object object) throws JSONException {
		if (object instanceof Map) {
			JSONObject json = new JSONObject();
			Map<?, ?> map = (Map<?, ?>) object;
			for (Object key : map.keySet()) {
				Object value = toJson(map.get(key));
				// Keys become their toString form, so two keys with the same text collide and the
				// one iterated later wins.
				json.put(key.toString(), value != null ? value : JSONObject.NULL);
			}
			return json;
		} else if (object instanceof Object[]) {
			// Only arrays of references match here. A primitive array such as int[] is not an
			// Object[], so it falls through and is returned unchanged.
			return toJson(Arrays.asList((Object[]) object));
		} else if (object instanceof Iterable) {
			JSONArray json = new JSONArray();
			for (Object value : ((Iterable<?>)object)) {
				json.put(toJson(value));
			}
			return json;
		} else {
			return object;
		}
	}

	/**
	 * Returns "" both on a JSONException and when toJson returns null for a null input, so callers
	 * cannot tell these cases apart.
	 */
	static public String toJsonStringSafe(Object object) {
		try {
			return PelmetoPluginJsonHelper.toJsonString(object);
		} catch(JSONException e) {
		}
		return "";
	}
	
	static public String toJsonString(Object object) throws JSONException {
		Object jsonObject = PelmetoPluginJsonHelper.toJson(object);
		if(jsonObject != null) {
			// A leaf value is printed in its Java form. For example, the String abc comes back as
			// abc, without JSON quotes.
			return jsonObject.toString();
		}
		return "";
	}

	static public boolean isValidJsonString(String jsonString) {
		if(jsonString == null) {
			return false;
		}

		try {
			JSONTokener tokener = new JSONTokener(jsonString);

			// Parse every value in the string; only white space may follow the last one.
			tokener.nextValue();
			// nextClean returns 0 at the end of input. back() un-reads the character it consumed
			// so that nextValue can start on it. For example, "{} []" is accepted as two values in
			// a row.
			while(tokener.nextClean() != 0) {
				tokener.back();
				tokener.nextValue();
			}

			return true;

		} catch(JSONException e) {
			// Invalid JSON string
		}

		return false;
	}


	/**
	 * Reads only the first value and ignores any text after it. Malformed text throws
	 * JSONException instead of returning false.
	 */
	static public boolean isJsonObject(String jsonString) throws JSONException {
		if(jsonString == null) {
			return false;
		}

		JSONTokener tokener = new JSONTokener(jsonString);
		Object value = tokener.nextValue();

		if(value instanceof JSONObject) {
			return true;
		}

		return false;
	}

	static public boolean isJsonArray(String jsonString) throws JSONException {
		if(jsonString == null) {
			return false;
		}

		JSONTokener tokener = new JSONTokener(jsonString);
		Object value = tokener.nextValue();

		if(value instanceof JSONArray) {
			return true;
		}

		return false;
	}

	
	static public Map<String, Object> jsonStringToMap(String jsonString) throws JSONException {
		    JSONObject jsonObject = new JSONObject(jsonString);
		    return toMap(jsonObject);
	}

	static public Map<String, Object> toMap(JSONObject object) throws JSONException {
	    // Uses a HashMap, so the key order of the JSON text is not kept.
	    Map<String, Object> map = new HashMap<>();

	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);
	
	        // Recurses through fromJson, so nested objects become Maps, nested arrays become
	        // Lists, and JSON null becomes Java null.
	        value = PelmetoPluginJsonHelper.fromJson(value);
	        
	        map.put(key, value);
	    }
	    return map;
	}

	
	static public List<Object> jsonStringToList(String jsonString) throws JSONException {
		JSONTokener tokener = new JSONTokener(jsonString);
		// A well-formed value that is not an array yields an empty list rather than an exception,
		// unlike jsonStringToMap. Malformed text still throws.
		Object value = tokener.nextValue();
		if(value instanceof JSONArray) {
		    JSONArray jsonArray = (JSONArray) value;
		    return toList(jsonArray);
		} else {
			return new ArrayList<Object>();
		}
	}


	static public List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        Object value = array.get(i);
	        
	        value = PelmetoPluginJsonHelper.fromJson(value);
	        
	        list.add(value);
	    }
	    return list;
	}

	
	static private Object fromJson(Object json) throws JSONException {
		// JSONObject.NULL is a single sentinel instance, so an identity check is enough to detect
		// it.
		if (json == JSONObject.NULL) {
			return null;
		} else if (json instanceof JSONObject) {
			return PelmetoPluginJsonHelper.toMap((JSONObject) json);
		} else if (json instanceof JSONArray) {
			return PelmetoPluginJsonHelper.toList((JSONArray) json);
		} else {
			return json;
		}
	}	
	
	
}
