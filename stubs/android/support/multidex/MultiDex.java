package android.support.multidex;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the support library's MultiDex. From API 21 the runtime loads every dex file of
 * the app itself, so there is nothing to install.
 */
public final class MultiDex
{
	private MultiDex()
	{
	}

	/**
	 * Installs nothing, on any API.
	 */
	public static void install( Context context )
	{
		Log.i( "MultiDex", "VM has multidex support, nothing to install" );
	}
}
