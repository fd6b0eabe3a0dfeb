/*
 * Delivers a string to a named method on a named Unity object via UnitySendMessage, always on the
 * activity's UI thread, using pooled Runnables. UnityMessage calls RunFromPool, which takes a
 * ReportRunnable from the pool or creates one, fills it through Setup and hands it to
 * runOnUiThread. run() sends the message and then pushes itself back onto _ItemPool for reuse. The
 * pool methods are synchronized on the ReportRunnable class because taking and returning items can
 * happen on different threads.
 */
package com.pelmeto.plugincore;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PelmetoReportHelper {
	
	
	
	static public void UnityMessage(String logTag, String className, String methodName, String reportString) {
		ReportRunnable.RunFromPool(logTag, className, methodName, reportString);
	}
	
	
	static private class ReportRunnable implements Runnable {
		
		// Private/Protected Properties
		protected static Stack<ReportRunnable> _ItemPool = new Stack<ReportRunnable>();
		protected static List<ReportRunnable> _InUsePool = new ArrayList<ReportRunnable>();

		
		/**
		 * These fields are overwritten by Setup each time a pooled instance is reused.
		 */
		String Tag = "";
		String ClassName = "";
		String RemoteMethodName = "";
		String ReportString = "";
		
		
		// ============================================================================================
		// Public Methods
		ReportRunnable() {
			
		}
		
		public void Setup(String logTag, String className, String methodName, String reportString) {
			PelmetoPluginLogHelper.dLog(logTag, "*** ReportRunnable::Setup: {0} : {1} : {2}", className, methodName, reportString);
			
			Tag = logTag;
			ClassName = className;
			RemoteMethodName = methodName;
			// A null report becomes "", so UnitySendMessage always receives a string.
			ReportString = (reportString == null ? "" : reportString);
		}
		
		
		@Override
		public void run() {
			
			PelmetoPluginLogHelper.dLog(Tag, "*** ReportRunnable: Running {0}::{1}", ClassName, RemoteMethodName);
			
			UnityPlayer.UnitySendMessage(ClassName, RemoteMethodName, ReportString);			
			
			// The runnable goes back to the pool only after the send, so its fields stay unchanged
			// until the message is delivered. After that, a later GetItemFromPool may reuse and
			// overwrite them.
			ReturnItemToPool(this);
		}

		// ================================================================================================================
		// Static Methods

		static public synchronized ReportRunnable GetItemFromPool(String logTag, String className, String methodName, String reportString) {
			// Reuses a spare instance when one is free. A new instance is created only when more
			// sends are pending than there are spares, so the pool grows to the peak number in
			// flight.
			ReportRunnable aRunnable = null;
			if(!_ItemPool.empty()) {
				aRunnable = _ItemPool.pop();
			}
			
			if(aRunnable == null) {
				aRunnable = new ReportRunnable();
			}
			
			aRunnable.Setup(logTag, className, methodName, reportString);
			
			return aRunnable;			
		}
		
		static public synchronized void ReturnItemToPool(ReportRunnable runnable) {
			if(_InUsePool.contains(runnable)) {
				_InUsePool.remove(runnable);
			}
			
			_ItemPool.add(runnable);
		}
		

		static public void RunFromPool(String logTag, String className, String methodName, String reportString) {
			Activity activity = UnityPlayer.currentActivity;
			// runOnUiThread runs the task at once when already on the UI thread and posts it
			// otherwise. Either way, run() returns the item to the pool.
			activity.runOnUiThread(GetItemFromPool(logTag, className, methodName, reportString));
		}
	}
}
