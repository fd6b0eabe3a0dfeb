/*
 * Logging helpers that format a message with java.text.MessageFormat and write it to the Android
 * log through printlnLong at a chosen level. printlnLong splits any message longer than 4000
 * characters into numbered chunks. The plain *Log methods always format and write. The
 * *LogConditional methods do both only when their flag is true. The *printlnLong variants behave
 * exactly like the *Log methods of the same level. Every path ends in printlnLong.
 */
package com.pelmeto.plugincore;

import android.util.Log;

import java.text.MessageFormat;

public class PelmetoPluginLogHelper {
	
	// ================================================================================================================
	// Static Methods

	
	static public void vLog(String tag, String format, Object... args) {
		// MessageFormat uses {0}, {1} placeholders rather than % specifiers. A lone apostrophe
		// quotes the text after it, so write '' to get a single quote in the output.
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.VERBOSE, tag, resultMessage);
	}

	static public void dLog(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.DEBUG, tag, resultMessage);
	}
	
	static public void iLog(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.INFO, tag, resultMessage);
	}
	
	static public void wLog(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.WARN, tag, resultMessage);
	}
	
	static public void eLog(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.ERROR, tag, resultMessage);
	}
	
	
	static public void vLogConditional(boolean condition, String tag, String format, Object... args) {
		// Formatting happens only inside the branch, so a false condition skips that work. The
		// arguments are still evaluated by the caller.
		if(condition) {
			String resultMessage = MessageFormat.format(format, args);
			PelmetoPluginLogHelper.printlnLong(Log.VERBOSE, tag, resultMessage);
		}
	}

	static public void dLogConditional(boolean condition, String tag, String format, Object... args) {
		if(condition) {
			String resultMessage = MessageFormat.format(format, args);
			PelmetoPluginLogHelper.printlnLong(Log.DEBUG, tag, resultMessage);
		}
	}
	
	static public void iLogConditional(boolean condition, String tag, String format, Object... args) {
		if(condition) {
			String resultMessage = MessageFormat.format(format, args);
			PelmetoPluginLogHelper.printlnLong(Log.INFO, tag, resultMessage);
		}
	}
	
	static public void wLogConditional(boolean condition, String tag, String format, Object... args) {
		if(condition) {
			String resultMessage = MessageFormat.format(format, args);
			PelmetoPluginLogHelper.printlnLong(Log.WARN, tag, resultMessage);	
		}
	}
	
	static public void eLogConditional(boolean condition, String tag, String format, Object... args) {
		if(condition) {
			String resultMessage = MessageFormat.format(format, args);
			PelmetoPluginLogHelper.printlnLong(Log.ERROR, tag, resultMessage);
		}
	}
	
	/**
	 * Same output as vLog, including the splitting done in printlnLong.
	 */
	static public void vprintlnLong(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.VERBOSE, tag, resultMessage);
	}

	static public void dprintlnLong(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.DEBUG, tag, resultMessage);
	}
	
	static public void iprintlnLong(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.INFO, tag, resultMessage);
	}
	
	static public void wprintlnLong(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.WARN, tag, resultMessage);
	}
	
	static public void eprintlnLong(String tag, String format, Object... args) {
		String resultMessage = MessageFormat.format(format, args);
		PelmetoPluginLogHelper.printlnLong(Log.ERROR, tag, resultMessage);
	}
	
	// Splits messages longer than the limit into numbered chunks
	static public void printlnLong(int logLevel, String tag, String msg) {
	    final int MAX_LOG_MESSAGE_LENGTH = 4000;
	    // The limit counts UTF-16 chars, not bytes.
	    int strLength = msg.length();
	    if (strLength > MAX_LOG_MESSAGE_LENGTH) {
	        // A message of exactly 4000 chars is not split. With 4001 chars, chunkCount is 4000 /
	        // 4000 = 1, giving chunks 0-4000 and 4000-4001 labelled 0/1 and 1/1.
	        int chunkCount  = (strLength - 1) / MAX_LOG_MESSAGE_LENGTH;     // integer division: the last chunk index
	        for (int i = 0; i <= chunkCount; i++) {
	            int max = MAX_LOG_MESSAGE_LENGTH * (i + 1);
	            // Worked example: 9000 chars gives chunkCount 2 (8999 / 4000), so three lines are
	            // written, covering 0-4000, 4000-8000 and 8000-9000. The label reads
	            // "i/chunkCount", so the last chunk shows as "2/2".
	            if (max >= strLength) {
	                // The last chunk takes whatever remains, because max would run past the end of
	                // the string.
	                Log.println(logLevel, tag, "chunk " + i + "/" + chunkCount + ":" + msg.substring(MAX_LOG_MESSAGE_LENGTH * i, strLength));
	            } else {
	                Log.println(logLevel, tag, "chunk " + i + "/" + chunkCount + ":" + msg.substring(MAX_LOG_MESSAGE_LENGTH * i, max));
	            }
	        }
	    } else {
	        // Short messages are written as they are, with no chunk prefix.
	        Log.println(logLevel, tag, msg);
	    }
	} 
	
	
	
	
}
