package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat: hands the request on to the framework.
 */
public class ActivityCompat
{
	public interface OnRequestPermissionsResultCallback
	{
		void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults );
	}

	public static void requestPermissions( Activity activity, String[] permissions, int requestCode )
	{
		// Needs API 23; the library also handles older ones.
		activity.requestPermissions( permissions, requestCode );
	}
}
