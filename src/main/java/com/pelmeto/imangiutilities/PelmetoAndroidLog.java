/*
 * Thin wrapper over android.util.Log that writes debug, warning and error messages under one
 * shared, settable tag.
 */
package com.pelmeto.imangiutilities;

import android.util.Log;

public class PelmetoAndroidLog {
    protected static final String _DefaultTag = "Pelmeto";
    protected static String _Tag = _DefaultTag;

    /**
     * An empty tag restores the default "Pelmeto"; any other value replaces the tag for all later
     * calls.
     */
    public static void SetTag(String inTag) {
        if (!"".equals(inTag)) {
            _Tag = inTag;
        } else {
            _Tag = _DefaultTag;
        }
    }

    public static void Log(String inMessage) {
        Log.d(_Tag, inMessage);
    }

    public static void Warn(String inMessage) {
        Log.w(_Tag, inMessage);
    }

    public static void Error(String inMessage) {
        Log.e(_Tag, inMessage);
    }
}
