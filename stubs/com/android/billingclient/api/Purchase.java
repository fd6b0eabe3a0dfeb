package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Stand-in for Play Billing's purchase: the store's purchase JSON and its signature. */
public class Purchase
{
	private final String _OriginalJson;
	private final String _Signature;
	private final JSONObject _ParsedJson;

	public Purchase( String jsonPurchaseInfo, String signature ) throws JSONException
	{
		_OriginalJson = jsonPurchaseInfo;
		_Signature = signature;
		_ParsedJson = new JSONObject( jsonPurchaseInfo );
	}

	public String getOriginalJson() { return _OriginalJson; }
	public String getSignature() { return _Signature; }
	public String getSku() { return _ParsedJson.optString( "productId" ); }
	public String getOrderId() { return _ParsedJson.optString( "orderId" ); }
	public String getPackageName() { return _ParsedJson.optString( "packageName" ); }
	public long getPurchaseTime() { return _ParsedJson.optLong( "purchaseTime" ); }
	/**
	 * Only the purchaseToken key is read here, while the Play Billing library's Purchase reads a
	 * token key first and falls back to purchaseToken.
	 */
	public String getPurchaseToken() { return _ParsedJson.optString( "purchaseToken" ); }
	public boolean isAutoRenewing() { return _ParsedJson.optBoolean( "autoRenewing" ); }

	@Override
	public String toString()
	{
		return "Purchase. Json: " + _OriginalJson;
	}

	public static class PurchasesResult
	{
		private final int _ResponseCode;
		private final List<Purchase> _PurchasesList;

		public PurchasesResult( int responseCode, List<Purchase> purchasesList )
		{
			_ResponseCode = responseCode;
			_PurchasesList = purchasesList;
		}

		public int getResponseCode() { return _ResponseCode; }
		public List<Purchase> getPurchasesList() { return _PurchasesList; }
	}
}
