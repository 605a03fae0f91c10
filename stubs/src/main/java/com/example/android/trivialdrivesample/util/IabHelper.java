// Stand-in for the in-app billing helper: a small working replacement over IInAppBillingService.
// A purchase is taken only when its signature verifies against the app's public key (SHA1withRSA).
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String base64PublicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		this.context = context;
		this.base64PublicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				int response = 3;
				try
				{
					if (service != null)
					{
						response = service.isBillingSupported(3, context.getPackageName(), "inapp");
					}
				}
				catch (Exception e)
				{
					response = 6;
				}
				listener.onIabSetupFinished(new IabResult(response,
						response == 0 ? "Setup successful." : "In-app billing is not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Runs the service call on the main looper, while the real IabHelper queries on a
		// background thread and posts only the result back.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Inventory inventory = new Inventory();
				try
				{
					Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response != 0)
					{
						listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
						return;
					}
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; i < data.size(); i++)
					{
						Purchase purchase = new Purchase(data.get(i), signatures.get(i));
						// Owned purchases are kept without checking their signatures, while the
						// real helper verifies each and leaves out those that fail.
						inventory.purchases.put(purchase.getSku(), purchase);
					}
				}
				catch (Exception e)
				{
					listener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory: " + e), null);
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload)
	{
		try
		{
			// With setup not done, service is null and the resulting NullPointerException yields
			// response 6, where the real helper throws IllegalStateException.
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", developerPayload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			listener.onIabPurchaseFinished(new IabResult(6, "Failed to launch the purchase flow: " + e), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != this.requestCode || purchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != 0)
		{
			listener.onIabPurchaseFinished(new IabResult(response == 0 ? 6 : response, "Purchase not completed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try
		{
			if (!verify(purchaseData, signature))
			{
				// Failures here report 6, where the real helper uses its own codes, such as -1003
				// for failed verification.
				listener.onIabPurchaseFinished(new IabResult(6, "Signature verification failed."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseData, signature));
		}
		catch (Exception e)
		{
			listener.onIabPurchaseFinished(new IabResult(6, "Failed to read the purchase: " + e), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		// This also runs on the main looper and has no check for an empty token, unlike the real
		// helper.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				int response;
				try
				{
					response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
				}
				catch (Exception e)
				{
					response = 6;
				}
				listener.onConsumeFinished(purchase, new IabResult(response,
						response == 0 ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
			}
		});
	}

	private boolean verify(String signedData, String signature) throws Exception
	{
		if (signedData == null || signature == null || signature.length() == 0)
		{
			return false;
		}
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
		sig.update(signedData.getBytes());
		return sig.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
