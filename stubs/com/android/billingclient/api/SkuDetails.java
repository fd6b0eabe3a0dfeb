package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Play Billing's product details, read from the store's JSON. */
public class SkuDetails
{
	private final String _OriginalJson;
	private final JSONObject _ParsedJson;

	public SkuDetails( String jsonSkuDetails ) throws JSONException
	{
		_OriginalJson = jsonSkuDetails;
		_ParsedJson = new JSONObject( jsonSkuDetails );
	}

	public String getSku() { return _ParsedJson.optString( "productId" ); }
	public String getType() { return _ParsedJson.optString( "type" ); }
	public String getTitle() { return _ParsedJson.optString( "title" ); }
	public String getDescription() { return _ParsedJson.optString( "description" ); }
	public String getPrice() { return _ParsedJson.optString( "price" ); }
	public String getPriceCurrencyCode() { return _ParsedJson.optString( "price_currency_code" ); }
	public long getPriceAmountMicros() { return _ParsedJson.optLong( "price_amount_micros" ); }
	public String getFreeTrialPeriod() { return _ParsedJson.optString( "freeTrialPeriod" ); }
	public String getIntroductoryPrice() { return _ParsedJson.optString( "introductoryPrice" ); }
	public String getIntroductoryPriceAmountMicros() { return _ParsedJson.optString( "introductoryPriceAmountMicros" ); }
	public String getIntroductoryPriceCycles() { return _ParsedJson.optString( "introductoryPriceCycles" ); }
	public String getIntroductoryPricePeriod() { return _ParsedJson.optString( "introductoryPricePeriod" ); }
	public String getSubscriptionPeriod() { return _ParsedJson.optString( "subscriptionPeriod" ); }

	@Override
	public String toString()
	{
		return "SkuDetails: " + _OriginalJson;
	}
}
