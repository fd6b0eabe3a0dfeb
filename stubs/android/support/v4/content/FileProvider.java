package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the support library's FileProvider. It shares files of the app's files folder as
 * content://authority/files/path URIs and opens them read-only; it serves no queries.
 */
public class FileProvider extends ContentProvider
{
	public static Uri getUriForFile( Context context, String authority, File file )
	{
		if( context.getPackageManager().resolveContentProvider( authority, 0 ) == null )
		{
			throw new IllegalArgumentException( "Couldn't find a provider with authority " + authority );
		}
		try
		{
			String root = context.getFilesDir().getCanonicalPath();
			String path = file.getCanonicalPath();
			if( !path.startsWith( root + File.separator ) )
			{
				throw new IllegalArgumentException( "Failed to find configured root that contains " + path );
			}
			return new Uri.Builder().scheme( "content" ).authority( authority )
					.appendPath( "files" ).appendEncodedPath( Uri.encode( path.substring( root.length() + 1 ), "/" ) ).build();
		}
		catch( IOException e )
		{
			throw new IllegalArgumentException( "Failed to resolve canonical path for " + file );
		}
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
	{
		// The mode argument is ignored and the file always opens read-only, unlike the support
		// FileProvider, which opens it in the requested mode.
		File file = new File( getContext().getFilesDir(), uri.getPath().substring( "/files/".length() ) );
		return ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		return null;
	}

	@Override
	public String getType( Uri uri )
	{
		return null;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		// Returns null here, whereas the support FileProvider throws UnsupportedOperationException
		// on insert.
		return null;
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		return 0;
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		return 0;
	}
}
