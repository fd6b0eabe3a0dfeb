/*
 * Forwards an Android activity's lifecycle, window and key callbacks to static methods of helper
 * classes that the app's manifest meta-data lists, using reflection. Construction records the
 * activity and reads a multidex flag from the meta-data into a static field that every instance
 * shares. onCreate has to run first: it scans the meta-data and loads each class whose entry value
 * is the proxy marker. It then looks up each callback on that class by a fixed name and parameter
 * list, storing hits in one list per callback. Each later callback walks its list and invokes the
 * stored methods with no receiver, passing arguments through a reused array for each signature and
 * logging failures instead of rethrowing them.
 */
package com.pelmeto.unityactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

///////////////////////////////////////////////////////////////////////////////////////////////////
// PelmetoUnityActivityHelper
///////////////////////////////////////////////////////////////////////////////////////////////////
@SuppressWarnings("JniMissingFunction")
public class PelmetoUnityActivityHelper
{
///////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////////////////////////////////////////////

	protected static int _PelmetoMultiDex = -1;
	
///////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
///////////////////////////////////////////////////////////////////////////////////////////////////

	public static boolean PelmetoMultiDexEnabled()
	{
		// Only the value 1 counts as enabled. Both -1 (not yet checked) and 0 give false, so
		// asking before any helper has been constructed reports false.
		return 1 == _PelmetoMultiDex;
	}

//= PelmetoUnityActivityHelper ======================================================================

	public PelmetoUnityActivityHelper(Activity activity)
	{
		// The activity must be set before parsing, because the parse reaches the package manager
		// and package name through it.
		_Activity = activity;
		// The multidex flag is static, so only the first helper constructed in the process reads
		// the meta-data. Later constructions see a value other than -1 and skip the read.
		ParsePelmetoMDState();
	}

///////////////////////////////////////////////////////////////////////////////////////////////////

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_AllocateAndFill(Class<?>... classes)
	{
		// Builds a fresh copy of the given parameter types. A null or empty argument yields null
		// rather than an empty array, and getMethod treats a null parameter list as no parameters.
		Class<?>[] result = null;

		if (classes != null && classes.length > 0)
		{
			result = new Class<?>[classes.length];
			for (int i = 0; i < classes.length; ++i)
			{
				result[i] = classes[i];
			}
		}

		return result;
	}

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_Bundle()
	{
		// Built once on first use, then handed to each lookup that needs a single Bundle
		// parameter.
		if (_ClassParameters_Bundle == null)
		{
			_ClassParameters_Bundle = ClassParameters_AllocateAndFill(android.os.Bundle.class);
		}

		return _ClassParameters_Bundle;
	}

	/**
	 * Returns one shared argument array whose slot is overwritten with data on every call. The
	 * returned array therefore holds this call's value only until the next call of this method.
	 */
	protected Object[] FunctionParameters_Bundle(Bundle data)
	{
		if (_FunctionParameters_Bundle == null)
		{
			_FunctionParameters_Bundle = new Object[1];
		}

		_FunctionParameters_Bundle[0] = data;

		return _FunctionParameters_Bundle;
	}

	/**
	 * Lazily filled caches for the Bundle signature: the type list used to look methods up and the
	 * argument array used to invoke them.
	 */
	protected Class<?>[] _ClassParameters_Bundle = null;
	protected Object[] _FunctionParameters_Bundle = null;

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_ActivityResult()
	{
		if (_ClassParameters_ActivityResult == null)
		{
			// Matches handlers declared as (int requestCode, int resultCode, Intent data), in that
			// order.
			_ClassParameters_ActivityResult = ClassParameters_AllocateAndFill(
					int.class, int.class, android.content.Intent.class);
		}

		return _ClassParameters_ActivityResult;
	}

	protected Object[] FunctionParameters_ActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (_FunctionParameters_ActivityResult == null)
		{
			_FunctionParameters_ActivityResult = new Object[3];
		}

		// The ints are autoboxed to Integer, and invoke unboxes them again for the int parameters.
		_FunctionParameters_ActivityResult[0] = requestCode;
		_FunctionParameters_ActivityResult[1] = resultCode;
		_FunctionParameters_ActivityResult[2] = data;

		return _FunctionParameters_ActivityResult;
	}

	protected Class<?>[] _ClassParameters_ActivityResult = null;
	protected Object[] _FunctionParameters_ActivityResult = null;

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_Intent()
	{
		if (_ClassParameters_Intent == null)
		{
			_ClassParameters_Intent = ClassParameters_AllocateAndFill(android.content.Intent.class);
		}

		return _ClassParameters_Intent;
	}

	protected Object[] FunctionParameters_Intent(Intent data)
	{
		if (_FunctionParameters_Intent == null)
		{
			_FunctionParameters_Intent = new Object[1];
		}

		_FunctionParameters_Intent[0] = data;

		return _FunctionParameters_Intent;
	}

	protected Class<?>[] _ClassParameters_Intent = null;
	protected Object[] _FunctionParameters_Intent = null;

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_Configuration()
	{
		if (_ClassParameters_Configuration == null)
		{
			_ClassParameters_Configuration = ClassParameters_AllocateAndFill(
					android.content.res.Configuration.class);
		}

		return _ClassParameters_Configuration;
	}

	protected Object[] FunctionParameters_Configuration(Configuration data)
	{
		if (_FunctionParameters_Configuration == null)
		{
			_FunctionParameters_Configuration = new Object[1];
		}

		_FunctionParameters_Configuration[0] = data;

		return _FunctionParameters_Configuration;
	}

	protected Class<?>[] _ClassParameters_Configuration = null;
	protected Object[] _FunctionParameters_Configuration = null;

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_Boolean()
	{
		if (_ClassParameters_Boolean == null)
		{
			// Uses the primitive boolean type, and getMethod needs an exact match, so a handler
			// declared with a Boolean object parameter is not found.
			_ClassParameters_Boolean = ClassParameters_AllocateAndFill(boolean.class);
		}

		return _ClassParameters_Boolean;
	}

	protected Object[] FunctionParameters_Boolean(boolean data)
	{
		if (_FunctionParameters_Boolean == null)
		{
			_FunctionParameters_Boolean = new Object[1];
		}

		// Autoboxed to Boolean for invoke.
		_FunctionParameters_Boolean[0] = data;

		return _FunctionParameters_Boolean;
	}

	protected Class<?>[] _ClassParameters_Boolean = null;
	protected Object[] _FunctionParameters_Boolean = null;

//-- -------------------------------------------------------------------------

	protected Class<?>[] ClassParameters_KeyEvent()
	{
		if (_ClassParameters_KeyEvent == null)
		{
			// Key handlers are matched as (int keyCode, KeyEvent event). The same signature serves
			// both onKeyDown and onKeyUp.
			_ClassParameters_KeyEvent = ClassParameters_AllocateAndFill(
					int.class, android.view.KeyEvent.class);
		}

		return _ClassParameters_KeyEvent;
	}

	protected Object[] FunctionParameters_KeyEvent(int keyCode, KeyEvent event)
	{
		if (_FunctionParameters_KeyEvent == null)
		{
			_FunctionParameters_KeyEvent = new Object[2];
		}

		_FunctionParameters_KeyEvent[0] = keyCode;
		_FunctionParameters_KeyEvent[1] = event;

		return _FunctionParameters_KeyEvent;
	}

	protected Class<?>[] _ClassParameters_KeyEvent = null;
	protected Object[] _FunctionParameters_KeyEvent = null;

///////////////////////////////////////////////////////////////////////////////////////////////////

//-- -------------------------------------------------------------------------

	protected void FindClassMethod(Class<?> clazz, ArrayList<Method> methods,
			String methodName, Class<?>...classParameters)
	{
		// A null class is ignored silently.
		if (clazz != null)
		{
			try
			{
				// getMethod finds only public methods, including inherited ones, whose parameter
				// types match exactly. When no classParameters are passed, the varargs array is
				// empty and only a no-argument method matches.
				Method method = clazz.getMethod(methodName, classParameters);
				if (method != null)
				{
					PelmetoUnityActivity.LogMessage("Found method " + methodName +
							" in class " + clazz.toString());
					// Each found method is appended. When several proxy classes define the same
					// callback, the list holds one entry per class, in scan order.
					methods.add(method);
				}
			}
			catch (NoSuchMethodException e)
			{
				// A missing callback is expected for a proxy that handles only some events. It is
				// logged as a warning, and that list simply gets no entry for this class.
				PelmetoUnityActivity.WarnMessage("Failed to find method " + methodName +
						" in class " + clazz.toString()
						+ " --- " + e.getMessage());
			}
		}
	}

//-- -------------------------------------------------------------------------

	protected void FindAllClassMethods(Class<?> clazz)
	{
		// Each proxy class is checked for every callback the helper forwards. The lists filled
		// here are the ones the forwarding methods below iterate.
		FindClassMethod(clazz, Methods_onCreate, "onCreate", ClassParameters_Bundle());

		FindClassMethod(clazz, Methods_onActivityResult,
				"onActivityResult", ClassParameters_ActivityResult());

		FindClassMethod(clazz, Methods_onNewIntent,
				"onNewIntent", ClassParameters_Intent());

		// Callbacks without arguments are looked up with an empty parameter list and are later
		// called through CallParameterlessStaticMethods.
		FindClassMethod(clazz, Methods_onStart, "onStart");
		FindClassMethod(clazz, Methods_onStop, "onStop");
		FindClassMethod(clazz, Methods_onDestroy, "onDestroy");
		FindClassMethod(clazz, Methods_onRestart, "onRestart");
		FindClassMethod(clazz, Methods_onPause, "onPause");
		FindClassMethod(clazz, Methods_onResume, "onResume");

		FindClassMethod(clazz, Methods_onBackPressed, "onBackPressed");

		FindClassMethod(clazz, Methods_onSaveInstanceState,
				"onSaveInstanceState", ClassParameters_Bundle());

		FindClassMethod(clazz, Methods_onRestoreInstanceState,
				"onRestoreInstanceState", ClassParameters_Bundle());

		FindClassMethod(clazz, Methods_onConfigurationChanged,
				"onConfigurationChanged", ClassParameters_Configuration());

		FindClassMethod(clazz, Methods_onWindowFocusChanged,
				"onWindowFocusChanged", ClassParameters_Boolean());

		FindClassMethod(clazz, Methods_onKeyDown,
				"onKeyDown", ClassParameters_KeyEvent());

		FindClassMethod(clazz, Methods_onKeyUp,
				"onKeyUp", ClassParameters_KeyEvent());
	}

//= MultiDex Stuff =================================================================================

	public void ParsePelmetoMDState()
	{
		// -1 means not yet checked. Any other value means an earlier helper already decided, so
		// nothing is read again.
		if (-1 == _PelmetoMultiDex)
		{
			PelmetoUnityActivity.LogMessage("Checking for PelmetoMD...");

			// Set to 0 before the read, so a failed or absent lookup still counts as checked and
			// leaves the flag disabled.
			_PelmetoMultiDex = 0;

			try
			{
				// metaData is null when the manifest declares no meta-data. keySet then throws the
				// NullPointerException that is caught below.
				Bundle metaData = this._Activity.getPackageManager().getApplicationInfo
						(this._Activity.getPackageName(),
								PackageManager.GET_META_DATA).metaData;

				for (String key : metaData.keySet())
				{
					Object obj = metaData.get(key);

					PelmetoUnityActivity.LogMessage("\t\tKey: " + key
							+ " --- Value: " + obj.toString() + " ("
							+ obj.getClass().toString() + ")");

					// Only a Boolean-typed PelmetoMDEnabled value is honoured here. The string
					// form "true" is handled later by FindAndCacheProxyClasses.
					if (key.equals("PelmetoMDEnabled"))
					{
						if (obj != null && obj instanceof Boolean)
						{
							Boolean multiDexEnabled = (Boolean) obj;
							if (multiDexEnabled != null)
							{
								PelmetoUnityActivity.LogMessage
										("\t\tPelmetoMDEnabled: " + multiDexEnabled.toString());

								if (multiDexEnabled)
								{
									// The flag only moves from 0 to 1; a false value leaves it at
									// 0.
									_PelmetoMultiDex = 1;
								}
							}
						}
					}
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// Failures are logged and swallowed, which leaves the flag at 0 for the rest of
				// the process unless a later string check raises it.
				PelmetoUnityActivity.ErrorMessage("Failed to load package, NameNotFound: " + e.getMessage());

			}
			catch (NullPointerException e)
			{
				PelmetoUnityActivity.ErrorMessage("Failed to load package, NullPointer: " + e.getMessage());

			}
		}
	}

//-- -------------------------------------------------------------------------

	public void FindAndCacheProxyClasses()
	{
		// CachedClasses is set only after the whole loop completes. A scan that throws leaves it
		// false, so the next call scans again.
		if (!CachedClasses)
		{
			PelmetoUnityActivity.LogMessage("Attempting to load all PelmetoUnityActivityProxy instances...");

			try
			{
				Bundle metaData = this._Activity.getPackageManager().getApplicationInfo(
						this._Activity.getPackageName(),
						PackageManager.GET_META_DATA).metaData;

				// A meta-data entry whose value is exactly "PelmetoUnityActivityProxy" names its
				// proxy class by its key. For example, key com.example.Foo with that value loads
				// the class com.example.Foo.
				Set<String> keys = metaData.keySet();
				PelmetoUnityActivity.LogMessage("Found " + Integer.toString(keys.size()) +
						" keys in manifest...");

				for (String key : keys)
				{
					Object obj = metaData.get(key);

					PelmetoUnityActivity.LogMessage("\t" + key + " --- " + obj.toString());
					// Only string values are considered here. Entries of other types, such as a
					// Boolean PelmetoMDEnabled, are skipped.
					if (obj != null && obj instanceof String)
					{
						String value = (String) obj;
						if (value != null && !value.isEmpty())
						{
							// The marker value takes precedence: the key is then read as a fully
							// qualified class name. The PelmetoMDEnabled check below applies only
							// to other string values.
							if (value.equals("PelmetoUnityActivityProxy"))
							{
								PelmetoUnityActivity.LogMessage("\t\tPelmetoUnityActivityProxy!");

								try
								{
									// Class.forName loads and initialises the class, so its static
									// initialiser runs at this point, during onCreate.
									Class<?> clazz = Class.forName(key);
									if (clazz != null)
									{
										PelmetoUnityActivity.LogMessage("\t\tFound class: " +
												clazz.getName());
										// Appends every matching callback of this class to the
										// shared per-callback lists.
										FindAllClassMethods(clazz);
									}
									else
									{
										PelmetoUnityActivity.LogMessage("\t\t\tFailed to get class: " + key);
									}
								}
								catch (ClassNotFoundException e)
								{
									// A missing class only skips that entry; the scan continues
									// with the remaining keys.
									PelmetoUnityActivity.ErrorMessage
											("\t\tFailed to find activity proxy class: " + key);
									e.printStackTrace();
								}
							}
							else if (key.equals("PelmetoMDEnabled"))
							{
								// This lets a string manifest value enable multidex. Because it
								// can raise the static flag after construction,
								// PelmetoMultiDexEnabled may change from false to true once
								// onCreate runs.
								PelmetoUnityActivity.LogMessage("\t\tPelmetoMDEnabled: " + value);

								// The comparison is exact and case-sensitive, so "True" leaves the
								// flag unchanged.
								if (value.equals("true"))
								{
									_PelmetoMultiDex = 1;
								}
							}
						}
					}
				}

				CachedClasses = true;
			}
			catch (android.content.pm.PackageManager.NameNotFoundException e)
			{
				PelmetoUnityActivity.ErrorMessage("Failed to load package, NameNotFound: " + e.getMessage());
			}
			catch (NullPointerException e)
			{
				PelmetoUnityActivity.ErrorMessage("Failed to load package, NullPointer: " + e.getMessage());
			}
		}
	}

//-- -------------------------------------------------------------------------

	protected void CallParameterlessStaticMethods(ArrayList<Method> methods)
	{
		// Methods run in list order, which is the order they were found during the scan.
		int methodCount = methods.size();
		for (int i = 0; i < methodCount; ++i)
		{
			Method method = methods.get(i);
			if (method != null)
			{
				PelmetoUnityActivity.LogMessage("CallParameterlessStaticMethods: " + method.toString());

				// invoke accepts a null argument array as no arguments. The null receiver means
				// each method is called as a static method.
				try
				{
					//noinspection ConstantConditions
					method.invoke(null, (Object[]) null);
				}
				catch (IllegalAccessException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tIllegalAccessException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tIllegalArgumentException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tInvocationTargetException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();

					// InvocationTargetException wraps whatever the handler threw. Its cause is
					// logged as well so the handler's own error shows up.
					Throwable cause = e.getCause();
					if (cause != null)
					{
						PelmetoUnityActivity.ErrorMessage("\t\t\tUnderlying exception found: --- " +
								cause.getMessage());
						cause.printStackTrace();
					}
					else
					{
						PelmetoUnityActivity.ErrorMessage("\t\t\tNo Underlying Exception Found");
					}
				}
				catch (Exception e)
				{
					// Unlike CallStaticMethods, this loop also catches any other Exception from
					// invoke, logs it and continues with the next handler.
					PelmetoUnityActivity.ErrorMessage("\t\tGeneral Exception: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

//-- -------------------------------------------------------------------------

	protected void CallStaticMethods(ArrayList<Method> methods, Object[] parameters)
	{
		// Every handler in the list receives the same parameters array, which the caller builds
		// with one of the FunctionParameters_ methods.
		int methodCount = methods.size();
		for (int i = 0; i < methodCount; ++i)
		{
			Method method = methods.get(i);
			if (method != null)
			{
				PelmetoUnityActivity.LogMessage("CallStaticMethods: " + method.toString());

				try
				{
					// For the exceptions caught below, a handler failure is logged and the loop
					// moves on to the next handler instead of propagating to the activity
					// callback.
					method.invoke(null, parameters);
				}
				catch (IllegalAccessException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tIllegalAccessException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tIllegalArgumentException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tInvocationTargetException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();

					Throwable cause = e.getCause();
					if (cause != null)
					{
						PelmetoUnityActivity.ErrorMessage("\t\t\tUnderlying exception found: --- " +
								cause.getMessage());
						cause.printStackTrace();
					}
					else
					{
						PelmetoUnityActivity.ErrorMessage("\t\t\tNo Underlying Exception Found");
					}
				}
			}
		}
	}

//-- -------------------------------------------------------------------------

	protected boolean CallStaticKeyMethods_(ArrayList<Method> methods, int keyCode, KeyEvent event)
	{
		// Starts false, so an empty list, or handlers that all fail, report the key as unhandled.
		boolean Result = false;
		int methodCount = methods.size();

		for (int i = 0; i < methodCount; ++i)
		{
			Method method = methods.get(i);
			if (method != null)
			{
				PelmetoUnityActivity.LogMessage("CallStaticKeyMethods_: " + method.toString());

				try
				{
					// The argument array is refilled before each handler, so every handler sees
					// the original keyCode and event.
					Object returnObj = method.invoke(null,
							FunctionParameters_KeyEvent(keyCode, event));
					if (returnObj != null)
					{
						if (returnObj instanceof Boolean)
						{
							// Result holds the value from the most recent handler that returned a
							// Boolean. Null returns, non-Boolean returns and failing handlers
							// leave it unchanged.
							Result = (Boolean) returnObj;
							if (Result)
							{
								// The first handler that returns true consumes the key, and later
								// handlers are not called. For handlers returning false, true and
								// false, only the first two run and the method returns true.
								break;
							}
						}
						else
						{
							PelmetoUnityActivity.ErrorMessage("\t\tReturn object for " + method.toString() + " is not a boolean??");
						}
					}
					else
					{
						PelmetoUnityActivity.ErrorMessage("\t\tNULL return object for " + method.toString() + "?");
					}
				}
				catch (IllegalAccessException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tIllegalAccessException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tIllegalArgumentException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					PelmetoUnityActivity.ErrorMessage("\t\tInvocationTargetException: " + method.toString()
							+ " --- " + e.getMessage());
					e.printStackTrace();

					Throwable cause = e.getCause();
					if (cause != null)
					{
						PelmetoUnityActivity.ErrorMessage("\t\t\tUnderlying exception found: --- " +
								cause.getMessage());
						cause.printStackTrace();
					}
					else
					{
						PelmetoUnityActivity.ErrorMessage("\t\t\tNo Underlying Exception Found");
					}
				}
			}
		}

		return Result;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////

//-- -------------------------------------------------------------------------

	public void onCreate(Bundle data)
	{
		// Proxies are discovered here, so no handlers are called for callbacks that arrive before
		// onCreate.
		PelmetoUnityActivity.LogMessage("onCreate");
		// Must precede the call below, since the onCreate list stays empty until the scan fills
		// it.
		FindAndCacheProxyClasses();
		CallStaticMethods(Methods_onCreate, FunctionParameters_Bundle(data));
	}

	/**
	 * Filled by FindAllClassMethods, with one entry per proxy class that declares a public
	 * onCreate(Bundle). The other Methods_ lists below follow the same pattern for their
	 * callbacks.
	 */
	protected ArrayList<Method> Methods_onCreate = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PelmetoUnityActivity.LogMessage("onActivityResult");
		CallStaticMethods(Methods_onActivityResult,
				FunctionParameters_ActivityResult(requestCode, resultCode, data));
	}

	protected ArrayList<Method> Methods_onActivityResult = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onNewIntent(Intent data)
	{
		PelmetoUnityActivity.LogMessage("onNewIntent");
		CallStaticMethods(Methods_onNewIntent, FunctionParameters_Intent(data));
	}

	protected ArrayList<Method> Methods_onNewIntent = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onStart()
	{
		PelmetoUnityActivity.LogMessage("onStart");
		// Handlers are called with no arguments, so nothing about the activity reaches them
		// through this call.
		CallParameterlessStaticMethods(Methods_onStart);
	}

	protected ArrayList<Method> Methods_onStart = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onStop()
	{
		PelmetoUnityActivity.LogMessage("onStop");
		CallParameterlessStaticMethods(Methods_onStop);
	}

	protected ArrayList<Method> Methods_onStop = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onDestroy()
	{
		PelmetoUnityActivity.LogMessage("onDestroy");
		CallParameterlessStaticMethods(Methods_onDestroy);
	}

	protected ArrayList<Method> Methods_onDestroy = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onRestart()
	{
		PelmetoUnityActivity.LogMessage("onRestart");
		CallParameterlessStaticMethods(Methods_onRestart);
	}

	protected ArrayList<Method> Methods_onRestart = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onPause()
	{
		PelmetoUnityActivity.LogMessage("onPause");
		CallParameterlessStaticMethods(Methods_onPause);
	}

	protected ArrayList<Method> Methods_onPause = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onResume()
	{
		PelmetoUnityActivity.LogMessage("onResume");
		CallParameterlessStaticMethods(Methods_onResume);
	}

	protected ArrayList<Method> Methods_onResume = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onBackPressed()
	{
		PelmetoUnityActivity.LogMessage("onBackPressed");
		CallParameterlessStaticMethods(Methods_onBackPressed);
	}

	protected ArrayList<Method> Methods_onBackPressed = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onSaveInstanceState(Bundle data)
	{
		PelmetoUnityActivity.LogMessage("onSaveInstanceState");
		// The same Bundle argument array serves onCreate, onSaveInstanceState and
		// onRestoreInstanceState, and each call overwrites its single slot.
		CallStaticMethods(Methods_onSaveInstanceState, FunctionParameters_Bundle(data));
	}

	protected ArrayList<Method> Methods_onSaveInstanceState = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onRestoreInstanceState(Bundle data)
	{
		PelmetoUnityActivity.LogMessage("onRestoreInstanceState");
		CallStaticMethods(Methods_onRestoreInstanceState, FunctionParameters_Bundle(data));
	}

	protected ArrayList<Method> Methods_onRestoreInstanceState = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onConfigurationChanged(Configuration data)
	{
		PelmetoUnityActivity.LogMessage("onConfigurationChanged");
		CallStaticMethods(Methods_onConfigurationChanged, FunctionParameters_Configuration(data));
	}

	protected ArrayList<Method> Methods_onConfigurationChanged = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public void onWindowFocusChanged(boolean hasFocus)
	{
		PelmetoUnityActivity.LogMessage("onWindowFocusChanged");
		CallStaticMethods(Methods_onWindowFocusChanged, FunctionParameters_Boolean(hasFocus));
	}

	protected ArrayList<Method> Methods_onWindowFocusChanged = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		PelmetoUnityActivity.LogMessage("onKeyDown");
		// Returns true only when some key-down handler returned true.
		return CallStaticKeyMethods_(Methods_onKeyDown, keyCode, event);
	}

	protected ArrayList<Method> Methods_onKeyDown = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		PelmetoUnityActivity.LogMessage("onKeyUp");
		return CallStaticKeyMethods_(Methods_onKeyUp, keyCode, event);
	}

	protected ArrayList<Method> Methods_onKeyUp = new ArrayList<Method>();

//-- -------------------------------------------------------------------------

	protected boolean CachedClasses = false;

	/**
	 * Set once by the constructor; both meta-data reads go through it.
	 */
	protected Activity _Activity = null;

}

///////////////////////////////////////////////////////////////////////////////////////////////////
// End.
///////////////////////////////////////////////////////////////////////////////////////////////////
