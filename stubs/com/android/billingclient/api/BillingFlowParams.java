package com.android.billingclient.api;

/** Stand-in for Play Billing's purchase flow parameters: the product and its type. */
public class BillingFlowParams
{
	private String _Sku;
	private String _Type;

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public String getSku()
	{
		return _Sku;
	}

	public static class Builder
	{
		private final BillingFlowParams _Params = new BillingFlowParams();

		public Builder setSku( String sku )
		{
			_Params._Sku = sku;
			return this;
		}

		public Builder setType( String type )
		{
			_Params._Type = type;
			return this;
		}

		public BillingFlowParams build()
		{
			return _Params;
		}
	}
}
