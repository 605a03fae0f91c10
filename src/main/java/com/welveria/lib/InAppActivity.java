/*
 * Screen that talks to Google Play in-app billing in two ways: it binds the raw
 * IInAppBillingService and also drives an IabHelper for the purchase flow. The Intent extra
 * "check" selects the mode. 0 buys the product named by the "productid" extra and consumes it once
 * bought. Any other value looks through owned items, verifies their signatures and sets
 * GlobalVar's mPremium. Both modes read mService from a runnable posted 500 ms after onCreate, and
 * mService stays null until the service connection reports in. Results leave this screen only
 * through GlobalVar and the encoded save file, and the handled paths end with finish().
 */
package com.welveria.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.hapill.caromsystem.GlobalVar;
import com.hapill.caromsystem.R;

import cryptoUtil.AES256Cipher;

import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppActivity extends Activity 
{
	
	/**
	 * mService is assigned only here, once the bind made in onCreate connects, and reset to null
	 * on disconnect.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	 IInAppBillingService mService;
	 public String TAG = "TAG";
	/**
	 * mServiceConn is set by its field initialiser and never reassigned, so the unbind always runs
	 * and pairs with bindService in onCreate.
	 */
	@Override
	protected void onDestroy() {
	   if (mServiceConn != null) {
	       unbindService(mServiceConn);
	   }
	   
	   super.onDestroy();
	}
	
	IabHelper mHelper;
	/**
	 * Only checks the outcome: a disposed helper or a failed query closes the screen, while
	 * success leaves it open and reads nothing from the inventory.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   @Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	               Log.d(TAG, "Query inventory finished.");

	               // Have we been disposed of in the meantime? If so, quit.
	               if (mHelper == null)
	               {
	               	Log.d("TAG","mHelper == null");
	               	finish();
	               	return;
	               }
	               else if (result.isFailure()) 
	               {
	               	Log.d("TAG", "isFailure"+ result.getMessage());
	               	finish();
	               	return;
	               }
	               else
	               {
	                   Log.d(TAG, "Query inventory was successful.");
	               }
	           }
	   };
	
	
		// Callback for when a purchase is finished
		  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		      // A failed purchase closes the screen without touching mPremium. A successful one is
		      // consumed right away, so the product can be bought again and premium is recorded by
		      // the consume step instead.
		      @Override
		      public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		      {
		          Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		          // if we were disposed of in the meantime, quit.
		          if (mHelper == null) 
		          {
		        	  finish();
		        	  return;
		          }
		          if (result.isFailure()) 
		          {

		        	  Log.d("TAG", "result = "+result.toString());
		        	  Log.d("TAG", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
		        	  JSONObject js = new JSONObject();
		    	  
		    	  	  JSONObject jsResult = new JSONObject();
		    	  	  try 
		    	  	  {
							jsResult.put("code", 0);
			    	  	  try {
							js.put("result", jsResult);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    		} catch (JSONException e) {
							e.printStackTrace();
						}
		    	  	  	  finish();
	
		    	  	  jsResult = null;
		    	
		    	  	  js = null;
		            return;
		          }
		          else
		          {
		        	  Log.d(TAG, "Purchase successful.");
		        	  
		        	  
		        	  {
		              // The consume outcome, not this callback, decides whether premium is
		              // granted.
		              mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		              }
		          
		          }
		          
		      }
		  };
		  

	/**
	 * On success it stores the purchase time in the save file and sets mPremium; on failure it
	 * only closes the screen.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {


            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) 
            {
          	  finish();
          	  return;
            }
            
            if (result.isSuccess()) {
                Log.d("TAG", "isSuccess________");
                Log.d("TAG", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd2.");
	        	  JSONObject js = new JSONObject();
	    	  
	    	  	  JSONObject jsResult = new JSONObject();
	    	  	  
				  try {
						jsResult.put("code", 1);
			    	  	  try {
							js.put("result", jsResult);
							js.put("tostr", result.toString());							
							js.put("sku", purchase.getSku());
							js.put("payload", purchase.getDeveloperPayload());
							js.put("originaljson", purchase.getOriginalJson());
							js.put( "signature", purchase.getSignature());
							js.put( "market", "google");
							Log.d("data result = ", js.toString());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		} catch (JSONException e) {
						e.printStackTrace();
					}
	    	  	  	  
		    	  	  
				//save info
		          JSONObject jsSave = new JSONObject();
	    		  try {
						// The save file holds just the purchase time in milliseconds,
						// {"buydate":<millis>}, encoded with AES256Cipher.
						jsSave.put("buydate", System.currentTimeMillis() );
			    		} catch (JSONException e) {
							e.printStackTrace();
						}
	    		  try 
	    		  {
					    // MODE_PRIVATE replaces earlier contents, so only the latest purchase time
					    // is kept.
					    FileOutputStream outputStream = openFileOutput(GlobalVar.getInstance().savedFile, Context.MODE_PRIVATE);
					    
					    
					    AES256Cipher.getInstance();
	    		  		String tempText = AES256Cipher.AES_Encode(jsSave.toString());
					    outputStream.write(tempText.getBytes());
					    outputStream.close();
	    		  } catch (Exception e) {
	    		    e.printStackTrace();
	    		  }
	    		  // Set even when writing the file failed, because the exception above is only
	    		  // printed.
	    		  GlobalVar.getInstance().mPremium = true;
	    		  finish();
				    	jsSave = null;

	    		  
		    	jsResult = null;
		    	
		    	js = null;
	    		  
	    		    Log.d(TAG, "zzz");
	    		}
	        	else if ( !result.isSuccess() )
	        	{
                Log.d("TAG", "isNotSuccess________");
                Log.d("TAG", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd2");
	        	  JSONObject js = new JSONObject();
	    	  
	    	  	  JSONObject jsResult = new JSONObject();
	    	  	  
				  try {
						jsResult.put("code", 0);
			    	  	  try {
							js.put("result", jsResult);
							js.put("tostr", result.toString());							
							js.put("sku", purchase.getSku());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		} catch (JSONException e) {
						e.printStackTrace();
					}
	    			finish();
	    	  	  	  
				  jsResult = null;
		    	
		    	js = null;
	        	}
	        
	        

            Log.d(TAG, "End consumption flow.");
        }
	};
	 @Override
	   protected void onCreate(Bundle savedInstanceState) 
	 {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.inapplayout);
	        
	        
	        // The package is set explicitly so the bind targets the Play Store app; binding
	        // completes later, in mServiceConn.
	        bindService(new 
	        Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
	           mServiceConn, Context.BIND_AUTO_CREATE);
	        
           	Log.d("TAG",getPackageName());
           	String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsmg340BHdbNL5bhJ0boDsaY06YoctZpNxqHWPwAxB0fuZdO6Fj24/MWNoRzO6eY2nhtNQ0fj9p6E0ykOxLINV/y3j9cnjkms/ZsWzMoK5UIQEUXGOfIyS8oqFE7K886nCN1cA5hxyZya1udeHhl+OrTckkSk4CEGIlsacR+Tdk0Rg7yQowH07b8FisK8zKvkdlP7rWAkMmanXijrBc9jYoIYHC10XP4OmQc88V/lO/Bsc2lIXtODzVEnBYhjn1o1rtotOSX47frH4RS18QThIXyG3hEToDnEwy2N/lKyK0MjGQpsdwpEXU0O9K4Si3dv1JseczuhT5CZQVrIlCSLiQIDAQAB";
     	   		
           	// The same public key is later used by verifyPurchaseSignature in the check mode.
           	mHelper = new IabHelper(this, base64EncodedPublicKey);
	        
            
            
            // Setup failure closes the screen at once. On success, every owned "inapp" item
            // returned by the raw service is consumed by its purchaseToken before the inventory
            // query starts. Any exception there is printed and the query still runs.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
               @Override
               public void onIabSetupFinished(IabResult result) 
               {
               	Log.d(TAG, "셋업 완료");
	        	  JSONObject js = new JSONObject();
	    	  
	    	  	  JSONObject jsResult = new JSONObject();
	    	  	 
                   if (!result.isSuccess()) 
                   {
                	   Log.d("TAG", "BB");
			    	  	  try {
							jsResult.put("code", 0);
			    	  	  try {
							js.put("result", jsResult);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    		} catch (JSONException e) {
							e.printStackTrace();
						}
			    	  	  finish();

			    	  	  jsResult = null;
			    	
			    	  	  js = null;
			            return;
                   }
                   if (mHelper == null) return;
                   
                   if(mHelper != null) 
                   {
                       Log.d(TAG, "Setup successful. Querying inventory.");

					    // consume every owned item before querying the inventory
					    try {
							// API version 3 is passed on every raw service call in this class.
							Bundle ownedItems = mService.getPurchases(3,
									InAppActivity.this.getPackageName(), "inapp", null);

							int response = ownedItems.getInt("RESPONSE_CODE");
							// RESPONSE_CODE 0 is the billing API's OK value; any other code skips
							// the consume loop.
							if (response == 0) 
							{
								

								ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								String[] purchaseTokens = new String[purchaseDataList.size()];
								for (int i = 0; i < purchaseDataList.size(); ++i)
								{
									String purchaseData = purchaseDataList.get(i);
									JSONObject jo = new JSONObject(purchaseData);
									purchaseTokens[i] = jo.getString("purchaseToken");
									
								    mService.consumePurchase(3, getPackageName(), purchaseTokens[i]);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					    
                       
                       mHelper.queryInventoryAsync(mGotInventoryListener);
                   }
               }
           }); 
            
            
	        Intent intent = getIntent();
	        // A missing "check" extra reads as 0, so an Intent without it starts a purchase.
	        int check = intent.getIntExtra("check", 0);
	        
	        if ( check == 0 )//빌링 
	        {
	        	Log.d("log", "check no confirm");
	        
				Handler h = new Handler();
				h.postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						// getBuyIntent only confirms that Play returns a BUY_INTENT. The flow
						// itself is started through mHelper with request code 1001, and its result
						// comes back through onActivityResult to mPurchaseFinishedListener.
						String pid = intent.getStringExtra("productid");
						
						
						Bundle buyIntentBundle;
						try {
							buyIntentBundle = mService.getBuyIntent(3, getPackageName(), pid, "inapp", "test");
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					
							if ( pendingIntent != null )
							{
								
								 mHelper.launchPurchaseFlow(InAppActivity.this, pid, 1001, mPurchaseFinishedListener, "test");
							}
						} catch (Exception e1) {
							// Any exception here is only printed, which leaves the screen open
							// with no purchase started.
							e1.printStackTrace();
						}
						

					
					}
					
				},500);
	        }
	        else
	        {
	        	Log.d("log", "check confirm");
	        	
				Handler h = new Handler();
				h.postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
	        	
			        try 
			        {
			        	Log.d("log", "try--");
						Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null );
						int response = ownedItems.getInt("RESPONSE_CODE");
				        

			        	// When RESPONSE_CODE is not 0, neither branch below runs, mPremium is left
			        	// unchanged and the screen stays open.
			        	if (response == 0) 
						{
			        		
			        		ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			        		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			        		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					        
					        String pid = intent.getStringExtra("productid");
					        	
					        Log.d("ksoolog", ownedSkus.toString() );
					        
					        boolean owned = false;
					        // A product counts as owned only when its SKU is listed and at least
					        // one purchase record with a valid signature names the same productId.
					        // Data and signature entries are paired by index.
					        if (ownedSkus.contains(pid) && purchaseDataList != null && signatureList != null)
					        {
					        	// Stops at the shorter of the two lists, so an extra entry without
					        	// a partner is never read. For example, with 3 data entries and 2
					        	// signatures only indexes 0 and 1 are checked.
					        	for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); ++i)
					        	{
					        		String purchaseData = purchaseDataList.get(i);
					        		if (!verifyPurchaseSignature(base64EncodedPublicKey, purchaseData, signatureList.get(i)))
					        			continue;
					        		try
					        		{
					        			// A record that fails to parse is skipped; a null pid
					        			// never matches.
					        			if (pid != null && pid.equals(new JSONObject(purchaseData).optString("productId")))
					        			{
					        				owned = true;
					        				break;
					        			}
					        		}
					        		catch (JSONException e)
					        		{
					        			e.printStackTrace();
					        		}
					        	}
					        }
					        
					        // Both outcomes overwrite mPremium, so a failed check clears an
					        // earlier true.
					        if (owned) //prem
					        {
					        	GlobalVar.getInstance().mPremium = true;
						        finish();
						        
					        }
					        else 
					        {
					        	GlobalVar.getInstance().mPremium = false;
						        finish();
						        
					        }
						} 
				        
			        } 
			        catch (RemoteException e) 
			        {
			        	e.printStackTrace();

			        }
			    	
			       
					}}, 500);
	        }

	 }
	 
	 
     /**
      * Rebuilds the RSA key from its Base64 X.509 form on every call and checks a SHA1withRSA
      * signature over the default-charset bytes of the purchase JSON. Null data, a null or empty
      * signature, a malformed key or signature, and any other exception all give false instead of
      * throwing.
      */
     private static boolean verifyPurchaseSignature(String base64PublicKey, String signedData, String signature)
     {
           if (signedData == null || signature == null || signature.length() == 0)
               return false;
           try
           {
               PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                       new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
               Signature sig = Signature.getInstance("SHA1withRSA");
               sig.initVerify(key);
               sig.update(signedData.getBytes());
               return sig.verify(Base64.decode(signature, Base64.DEFAULT));
           }
           catch (Exception e)
           {
               e.printStackTrace();
               return false;
           }
     }

     public void onActivityResult(int requestCode, int resultCode, Intent data)
     {
           super.onActivityResult(requestCode, resultCode, data);
           Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
           
           // With no helper the base call above is the only handling.
           if (mHelper == null) return;

           // Pass on the activity result to the helper for handling
           if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
           {
               // not handled, so handle it ourselves (here's where you'd
               // perform any handling of activity results not related to in-app
               // billing...
               super.onActivityResult(requestCode, resultCode, data);
           }
           else 
           {
               Log.d(TAG, "onActivityResult handled by IABUtil.");
           }
     }

     /**
      * Because super is not called, leaving this screen depends on the finish() calls in the
      * billing paths.
      */
     @Override
		public void onBackPressed() {
			// the back key is ignored while this screen is shown
		}
}
