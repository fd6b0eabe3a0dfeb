package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's product details query parameters. */
public class SkuDetailsParams
{
	private List<String> _SkusList = new ArrayList<String>();

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public List<String> getSkusList()
	{
		return _SkusList;
	}

	public static class Builder
	{
		private final SkuDetailsParams _Params = new SkuDetailsParams();

		public Builder setSkusList( List<String> skusList )
		{
			_Params._SkusList = new ArrayList<String>( skusList );
			return this;
		}

		/** Only in-app products are sold here, so the type is not kept. */
		public Builder setType( String type )
		{
			return this;
		}

		public SkuDetailsParams build()
		{
			return _Params;
		}
	}
}
