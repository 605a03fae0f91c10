/*
 * Sets up the Robolectric world for the tests. serveStore answers the billing bind with a
 * PlayStoreBillingService, startInApp and appActivity build screens, login carries
 * EzNetwork.openSession through a real EzNetworkActivity, and pass runs the main looper so posted
 * work happens. serveStore must come before any screen binds to billing.
 */
package com.welveria.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// Plays the app's and Android's part for the example and the tests.
final class AppHost
{
	private AppHost()
	{
	}

	static PlayStoreBillingService serveStore()
	{
		Application app = RuntimeEnvironment.getApplication();
		PlayStoreBillingService store = new PlayStoreBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands this binder to any bindService whose intent matches this action and
		// package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "PlayStoreBillingService"), store);
		return store;
	}

	static InAppActivity startInApp(String productId, int check)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppActivity.class)
				.putExtra("productid", productId).putExtra("check", check);
		InAppActivity activity = Robolectric.buildActivity(InAppActivity.class, intent).setup().get();
		// pass(0) runs whatever the screen's start posted for now, without moving the clock.
		pass(0);
		return activity;
	}

	static void pass(long millis)
	{
		// Runs every main-looper task due within millis and moves Robolectric's paused clock
		// forward by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// answers the screen that the activity started for result; returns that screen's intent
	static Intent answerStartedScreen(Activity activity, int resultCode, Intent data)
	{
		ShadowActivity shadow = shadowOf(activity);
		// This is the oldest screen started for result; if none was started, the call returns null
		// and the field read throws NullPointerException.
		Intent screen = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(screen, resultCode, data);
		pass(0);
		return screen;
	}

	static Activity appActivity()
	{
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		EzNetwork.initActivity(null, app);
		return app;
	}

	// the app's openSession, then the login screen answered with resultCode; returns the login activity
	static EzNetworkActivity login(Activity app, int key, int resultCode)
	{
		EzNetwork.openSession(key);
		Intent started = shadowOf(app).getNextStartedActivity();
		// Built from the intent that openSession started, so onCreate reads the same delekey.
		EzNetworkActivity login = Robolectric.buildActivity(EzNetworkActivity.class, started).setup().get();
		answerStartedScreen(login, resultCode, null);
		return login;
	}
}
