// Stand-in for the Play Store's billing service (billing service, not rebuilt). It answers unpaid:
// nothing is owned at start, and its purchase screen answers SCREEN_RESULT_CODE with screenAnswer().
// Only a test's own call to addPurchase makes something owned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	public static final int SCREEN_RESULT_CODE = Activity.RESULT_CANCELED;

	private final Context context;
	private final ArrayList<String> skus = new ArrayList<String>();
	private final ArrayList<String> purchaseData = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();
	private final ArrayList<String> tokens = new ArrayList<String>();

	public PlayStoreBillingService(Context context)
	{
		this.context = context;
	}

	public static Intent screenAnswer()
	{
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	public void addPurchase(String purchaseJson, String signature) throws JSONException
	{
		JSONObject purchase = new JSONObject(purchaseJson);
		skus.add(purchase.getString("productId"));
		tokens.add(purchase.optString("purchaseToken"));
		purchaseData.add(purchaseJson);
		signatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// apiVersion is ignored here; the Play Store answers by version too.
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		// type and continuationToken are ignored and everything comes in one answer, while the
		// Play Store can split long lists and return an INAPP_CONTINUATION_TOKEN.
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		int i = tokens.indexOf(purchaseToken);
		if (i < 0)
		{
			return 8;
		}
		skus.remove(i);
		purchaseData.remove(i);
		signatures.remove(i);
		tokens.remove(i);
		return 0;
	}
}
