package com.renvato.liga1.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned or just bought item, read from the store's purchase JSON. */
public class Purchase {

	private final String sku;

	public Purchase(String json) throws JSONException {
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
