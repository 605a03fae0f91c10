/*
 * Runs EzNetwork's Facebook calls against com.facebook's Session and Request and reads what
 * reaches hspConnector's listener: JSON under the call's key, whose result.code is 1 for success
 * and 0 for failure, with the profile always under key 0. Results are kept in a map by key, so a
 * second answer under the same key replaces the first.
 */
package com.welveria.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EzNetworkTest
{
	private final Map<Integer, String> results = new HashMap<>();
	private Activity app;

	@Before
	public void startApp()
	{
		// The active session is static, so it is cleared here; otherwise an open session would
		// carry from one test into the next.
		Session.setActiveSession(null);
		Session.setDeviceAccount(new GraphUser("1", "Hong"), Arrays.asList(new GraphUser("2", "Kim"), new GraphUser("3", "Lee")));
		hspConnector.listener = (key, result) -> results.put(key, result);
		app = AppHost.appActivity();
	}

	private JSONObject result(int key) throws Exception
	{
		// An unanswered key gives null, so the parse throws and the test fails with an error
		// rather than an assertion.
		return new JSONObject(results.get(key));
	}

	private int code(int key) throws Exception
	{
		return result(key).getJSONObject("result").getInt("code");
	}

	@Test
	public void loginGivesCodeOneUnderTheKeyAndClosesTheLoginScreen() throws Exception
	{
		EzNetworkActivity login = AppHost.login(app, 7, Activity.RESULT_OK);
		assertEquals(1, code(7));
		assertTrue(login.isFinishing());
	}

	@Test
	public void cancelledLoginGivesCodeZero() throws Exception
	{
		AppHost.login(app, 7, Activity.RESULT_CANCELED);
		assertEquals(0, code(7));
	}

	@Test
	public void myProfileComesUnderKeyZero() throws Exception
	{
		AppHost.login(app, 7, Activity.RESULT_OK);
		EzNetwork.getMyProfile();
		AppHost.pass(500);
		assertEquals(1, code(0));
		assertEquals("Hong", result(0).getString("name"));
		assertEquals("1", result(0).getString("id"));
	}

	@Test
	public void myFriendsComeUnderTheKey() throws Exception
	{
		AppHost.login(app, 7, Activity.RESULT_OK);
		EzNetwork.getFaceBookFriends(9);
		AppHost.pass(0);
		assertEquals(1, code(9));
		JSONArray friends = result(9).getJSONArray("userlist");
		assertEquals(2, friends.length());
		// Friends are expected in the order given to setDeviceAccount, with Lee second.
		assertEquals("Lee", friends.getJSONObject(1).getString("name"));
		assertEquals("3", friends.getJSONObject(1).getString("id"));
	}

	@Test
	public void afterLogoutFriendsGiveCodeZero() throws Exception
	{
		AppHost.login(app, 7, Activity.RESULT_OK);
		EzNetwork.faceBookLogout();
		EzNetwork.getFaceBookFriends(9);
		AppHost.pass(0);
		assertEquals(0, code(9));
	}

	@Test
	public void friendsWithNoSessionGiveCodeZero() throws Exception
	{
		EzNetwork.getFaceBookFriends(9);
		// There is no looper pass here: with no session, the failure is expected to arrive at
		// once.
		assertEquals(0, code(9));
	}

	@Test
	public void callsWithNoSessionGiveNothing()
	{
		EzNetwork.getMyProfile();
		AppHost.pass(500);
		EzNetwork.faceBookLogout();
		assertFalse(EzNetwork.onActivityResult(app, Session.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null));
		EzNetwork.onSaveInstanceState(new Bundle());
		// With no session ever opened, none of these calls may answer the listener.
		assertTrue(results.isEmpty());
	}
}
