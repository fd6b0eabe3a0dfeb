package com.android.billingclient.api;

/** Stand-in for Play Billing's purchase flow parameters: the product to buy. */
public class BillingFlowParams
{
	private String _Sku;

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

		/** Only in-app products are sold here, so the type is not kept. */
		public Builder setType( String type )
		{
			return this;
		}

		public BillingFlowParams build()
		{
			return _Params;
		}
	}
}
