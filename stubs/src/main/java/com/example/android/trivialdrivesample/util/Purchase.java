// Stand-in for the in-app billing helper's Purchase: read from the store's purchase JSON and its signature.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException
	{
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getSku()
	{
		return json.optString("productId");
	}

	public String getDeveloperPayload()
	{
		return json.optString("developerPayload");
	}

	/**
	 * Package-private here; the real Purchase makes getToken public.
	 */
	String getToken()
	{
		return json.optString("purchaseToken");
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}
}
