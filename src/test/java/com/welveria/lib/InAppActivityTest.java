/*
 * Drives InAppActivity against the PlayStoreBillingService that AppHost binds: extra check 0 buys
 * productid, and 1 checks what is owned. The screen is expected to finish every time. Neither a
 * cancelled buy, nor a forged signature, nor an empty store may leave GlobalVar's premium flag
 * set. GlobalVar is shared across tests, so each test sets the flag first.
 */
package com.welveria.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.hapill.caromsystem.GlobalVar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest
{
	private static final String PURCHASE = "{\"productId\":\"gold\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"test\"}";
	/**
	 * 256 zero bytes in Base64: readable as a signature, but expected to fail verification.
	 */
	private static final String FORGED_SIGNATURE = Base64.encodeToString(new byte[256], Base64.NO_WRAP);

	private PlayStoreBillingService store;

	@Before
	public void serveStore()
	{
		store = AppHost.serveStore();
	}

	@Test
	public void buyFromTheUnpaidStoreFinishesWithoutPremium()
	{
		GlobalVar.getInstance().mPremium = false;
		InAppActivity screen = AppHost.startInApp("gold", 0);
		AppHost.pass(500);
		Intent purchaseScreen = AppHost.answerStartedScreen(screen, PlayStoreBillingService.SCREEN_RESULT_CODE,
				PlayStoreBillingService.screenAnswer());
		// The store's screen carries the sku from getBuyIntent, so this shows that productid
		// reached the store.
		assertEquals("gold", purchaseScreen.getStringExtra("sku"));
		assertTrue(screen.isFinishing());
		assertFalse(GlobalVar.getInstance().mPremium);
	}

	@Test
	public void purchaseWhoseSignatureFailsIsNotTaken() throws Exception
	{
		GlobalVar.getInstance().mPremium = false;
		InAppActivity screen = AppHost.startInApp("gold", 0);
		AppHost.pass(500);
		// The store owns the purchase too, and the screen's answer carries the same forged
		// signature.
		store.addPurchase(PURCHASE, FORGED_SIGNATURE);
		AppHost.answerStartedScreen(screen, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", FORGED_SIGNATURE));
		AppHost.pass(0);
		assertTrue(screen.isFinishing());
		assertFalse(GlobalVar.getInstance().mPremium);
		// No purchase record may be written for it.
		assertFalse(new File(screen.getFilesDir(), GlobalVar.getInstance().savedFile).exists());
	}

	@Test
	public void checkWithNothingOwnedClearsPremium()
	{
		// Set to true first, so the check must clear it.
		GlobalVar.getInstance().mPremium = true;
		InAppActivity screen = AppHost.startInApp("gold", 1);
		AppHost.pass(500);
		assertTrue(screen.isFinishing());
		assertFalse(GlobalVar.getInstance().mPremium);
	}

	@Test
	public void checkDoesNotTakeAnOwnedPurchaseWhoseSignatureFails() throws Exception
	{
		GlobalVar.getInstance().mPremium = true;
		InAppActivity screen = AppHost.startInApp("gold", 1);
		// The purchase is owned before the 500 ms pass.
		store.addPurchase(PURCHASE, FORGED_SIGNATURE);
		AppHost.pass(500);
		assertTrue(screen.isFinishing());
		assertFalse(GlobalVar.getInstance().mPremium);
	}

	@Test
	public void backKeyDoesNotCloseThePurchaseScreen()
	{
		InAppActivity screen = AppHost.startInApp("gold", 0);
		screen.onBackPressed();
		// The back key is expected to leave the screen open while the purchase runs.
		assertFalse(screen.isFinishing());
	}
}
