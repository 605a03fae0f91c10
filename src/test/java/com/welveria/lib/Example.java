/*
 * Runs each job in turn and prints what it gave: a buy answered by the store's cancel, then an
 * owned check, then a Facebook login, profile, friends, logout and friends again, then settings
 * written by one FileProperties and read by another.
 */
package com.welveria.lib;

import android.app.Activity;

import com.android.vending.billing.PlayStoreBillingService;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.hapill.caromsystem.GlobalVar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's example: each job run as the app runs it, printing what it gave back.
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		AppHost.serveStore();
		// check 0 asks to buy and starts the store's screen; check 1 only reads what is owned.
		for (int check = 0; check <= 1; check++)
		{
			InAppActivity screen = AppHost.startInApp("carom_premium", check);
			AppHost.pass(500);
			if (check == 0)
			{
				// Only the buy opens a purchase screen; the store answers RESULT_CANCELED with
				// RESPONSE_CODE 1, so premium stays false.
				AppHost.answerStartedScreen(screen, PlayStoreBillingService.SCREEN_RESULT_CODE, PlayStoreBillingService.screenAnswer());
			}
			System.out.println((check == 0 ? "buy" : "check") + ": mPremium=" + GlobalVar.getInstance().mPremium
					+ ", screen finished=" + screen.isFinishing());
		}

		hspConnector.listener = (key, result) -> System.out.println("facebook: key " + key + " -> " + result);
		// Set before login, since a login with no device account fails.
		Session.setDeviceAccount(new GraphUser("100", "Hong"), Arrays.asList(new GraphUser("200", "Kim"), new GraphUser("300", "Lee")));
		Activity app = AppHost.appActivity();
		AppHost.login(app, 5, Activity.RESULT_OK);
		EzNetwork.getMyProfile();
		AppHost.pass(500);
		EzNetwork.getFaceBookFriends(6);
		AppHost.pass(0);
		EzNetwork.faceBookLogout();
		// After logout the session is closed, so this fetch answers with failure.
		EzNetwork.getFaceBookFriends(7);
		AppHost.pass(0);

		File file = new File(Files.createTempDirectory("settings").toFile(), "settings.dat");
		FileProperties settings = new FileProperties(file.getPath(), null, null);
		settings.setProperty("player", "홍길동");
		settings.setProperty("level", "3");
		FileProperties reopened = new FileProperties(file.getPath(), null, null);
		System.out.println("settings: player=" + reopened.getProperty("player") + ", level=" + reopened.getProperty("level")
				+ ", sound (default on)=" + reopened.getProperty("sound", "on"));
		System.out.println("settings file: " + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
