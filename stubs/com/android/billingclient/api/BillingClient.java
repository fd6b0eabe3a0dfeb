package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Billing's client, with the store behind it kept in memory for the
 * process: the products on sale and the purchases owned, both empty until a test adds them.
 * Nobody pays here, so a purchase flow always ends cancelled. Answers come through the main
 * looper, as the real client's do.
 */
public class BillingClient
{
	public interface BillingResponse
	{
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType
	{
		String INAPP = "inapp";
	}

	private static final Map<String, SkuDetails> _ProductsOnSale = new LinkedHashMap<String, SkuDetails>();
	private static final List<Purchase> _OwnedPurchases = new ArrayList<Purchase>();
	private static final List<Purchase> _PurchaseHistory = new ArrayList<Purchase>();
	private static int _NextConnectionResponse = BillingResponse.OK;
	private static boolean _DropNextConnection = false;

	/** A test's own call: puts a product on sale, from its details JSON. */
	public static synchronized void addProductForSale( String skuDetailsJson ) throws JSONException
	{
		SkuDetails details = new SkuDetails( skuDetailsJson );
		_ProductsOnSale.put( details.getSku(), details );
	}

	/** A test's own call: gives the user a purchase, with the signature the test made for it. */
	public static synchronized void addOwnedPurchase( String purchaseJson, String signature ) throws JSONException
	{
		Purchase purchase = new Purchase( purchaseJson, signature );
		_OwnedPurchases.add( purchase );
		_PurchaseHistory.add( purchase );
	}

	/** A test's own call: the next connection fails with this response code. */
	public static synchronized void failNextConnection( int responseCode )
	{
		_NextConnectionResponse = responseCode;
	}

	/** A test's own call: the service drops the next connection once it is set up. */
	public static synchronized void dropNextConnection()
	{
		_DropNextConnection = true;
	}

	/** A test's own call: empties the store. */
	public static synchronized void reset()
	{
		_ProductsOnSale.clear();
		_OwnedPurchases.clear();
		_PurchaseHistory.clear();
		_NextConnectionResponse = BillingResponse.OK;
		_DropNextConnection = false;
	}

	private final PurchasesUpdatedListener _Listener;
	private final Handler _MainHandler = new Handler( Looper.getMainLooper() );

	private BillingClient( PurchasesUpdatedListener listener )
	{
		_Listener = listener;
	}

	/**
	 * The context is ignored here; the real client binds the Play service through it.
	 */
	public static Builder newBuilder( Context context )
	{
		return new Builder();
	}

	public static class Builder
	{
		private PurchasesUpdatedListener _Listener;

		public Builder setListener( PurchasesUpdatedListener listener )
		{
			_Listener = listener;
			return this;
		}

		public BillingClient build()
		{
			// No listener check; the real builder throws when none is set.
			return new BillingClient( _Listener );
		}
	}

	public void startConnection( final BillingClientStateListener listener )
	{
		final int response;
		final boolean drop;
		synchronized( BillingClient.class )
		{
			response = _NextConnectionResponse;
			drop = _DropNextConnection;
			_NextConnectionResponse = BillingResponse.OK;
			_DropNextConnection = false;
		}

		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				listener.onBillingSetupFinished( response );
			}
		} );
		if( drop )
		{
			_MainHandler.post( new Runnable()
			{
				public void run()
				{
					listener.onBillingServiceDisconnected();
				}
			} );
		}
	}

	public void querySkuDetailsAsync( SkuDetailsParams params, final SkuDetailsResponseListener listener )
	{
		final List<SkuDetails> found = new ArrayList<SkuDetails>();
		synchronized( BillingClient.class )
		{
			for( String sku : params.getSkusList() )
			{
				if( _ProductsOnSale.containsKey( sku ) )
				{
					found.add( _ProductsOnSale.get( sku ) );
				}
			}
		}

		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				listener.onSkuDetailsResponse( BillingResponse.OK, found );
			}
		} );
	}

	public Purchase.PurchasesResult queryPurchases( String skuType )
	{
		synchronized( BillingClient.class )
		{
			return new Purchase.PurchasesResult( BillingResponse.OK, new ArrayList<Purchase>( _OwnedPurchases ) );
		}
	}

	public void queryPurchaseHistoryAsync( String skuType, final PurchaseHistoryResponseListener listener )
	{
		final List<Purchase> history;
		synchronized( BillingClient.class )
		{
			history = new ArrayList<Purchase>( _PurchaseHistory );
		}

		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				listener.onPurchaseHistoryResponse( BillingResponse.OK, history );
			}
		} );
	}

	public int launchBillingFlow( Activity activity, BillingFlowParams params )
	{
		synchronized( BillingClient.class )
		{
			if( !_ProductsOnSale.containsKey( params.getSku() ) )
			{
				return BillingResponse.ITEM_UNAVAILABLE;
			}
		}

		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				_Listener.onPurchasesUpdated( BillingResponse.USER_CANCELED, null );
			}
		} );
		return BillingResponse.OK;
	}

	public void consumeAsync( final String purchaseToken, final ConsumeResponseListener listener )
	{
		int response = BillingResponse.ITEM_NOT_OWNED;
		synchronized( BillingClient.class )
		{
			Iterator<Purchase> owned = _OwnedPurchases.iterator();
			while( owned.hasNext() )
			{
				if( owned.next().getPurchaseToken().equals( purchaseToken ) )
				{
					owned.remove();
					response = BillingResponse.OK;
					break;
				}
			}
		}

		final int finalResponse = response;
		_MainHandler.post( new Runnable()
		{
			public void run()
			{
				listener.onConsumeResponse( finalResponse, purchaseToken );
			}
		} );
	}
}
