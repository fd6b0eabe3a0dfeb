/*
 * Shows a single-choice list dialog over the current Unity activity and reports the pick back to
 * Unity. RunListView can be called from any thread; it posts to the UI thread, where ShowListView
 * parses a JSON array, keeps its string entries and builds the dialog. Choosing an item sends
 * DismissPicker to PelmetoOSPickerManager with the item text. A cancel sends the marker
 * "AndroidBackButton" instead.
 */
package com.pelmeto.imangiutilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.pelmeto.plugincore.PelmetoPluginJsonHelper;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;

public class PelmetoListView
{
	/**
	 * The int parameter is never read.
	 */
	public static void RunListView( final String inStringList, final int UnusedParameter, final boolean inCancelable )
	{
		Log.d( "PelmetoListView", "RunListView Entry!!! Preparing for runOnUiThread" );
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				try
				{
					ShowListView( inStringList, inCancelable );
				}
				catch( JSONException inException )
				{
					// Malformed JSON is only logged: no dialog appears and Unity gets no
					// DismissPicker message.
					Log.d( "PelmetoListView", "RunListView Catch: Exception: " + inException );
				}
			}
		} );
	}

	protected static void ShowListView( String inStringList, boolean inCancelable ) throws JSONException
	{
		Log.d( "PelmetoListView", "ShowListView Entry!!!" );
		AlertDialog.Builder builder = new AlertDialog.Builder( UnityPlayer.currentActivity );

		List<Object> ListOfStrings = PelmetoPluginJsonHelper.jsonStringToList( inStringList );
		final ArrayAdapter<String> finalArrayAdapter = new ArrayAdapter<String>(UnityPlayer.currentActivity, android.R.layout.select_dialog_singlechoice);

		builder.setCancelable( inCancelable );

		for( int StringIndex = 0; StringIndex < ListOfStrings.size(); StringIndex++ )
		{
			Object ListItem = ListOfStrings.get( StringIndex );
			Class<?> ListItemClass = ListItem.getClass();

			// Only exact String entries are kept, so dialog indices count adapter rows, not JSON
			// positions; for ["a",1,"b"] two rows appear and tapping the second sends "b".
			if( ListItemClass == String.class )
			{
				finalArrayAdapter.add( String.valueOf( ListItem ) );
			}
		}

		builder.setAdapter(finalArrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int ItemIndex )
			{
				String SelectedItem = finalArrayAdapter.getItem( ItemIndex );
				if( SelectedItem == null )
				{
					// A null item becomes an empty string, so Unity always receives text.
					SelectedItem = "";
				}
				UnityPlayer.UnitySendMessage( "PelmetoOSPickerManager", "DismissPicker", SelectedItem );
			}
		});

		// Fires on a user cancel such as the back key, which setCancelable allows only when
		// inCancelable was true.
		builder.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel( DialogInterface dialog )
			{
				UnityPlayer.UnitySendMessage( "PelmetoOSPickerManager", "DismissPicker", "AndroidBackButton" );
			}
		} );

		AlertDialog MyAlertDialog = builder.create();
		MyAlertDialog.show();
	}
}
