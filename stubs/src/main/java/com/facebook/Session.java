// Stand-in for the Facebook Android SDK's Session (sign-in service, not rebuilt): the login is a request
// started for result, answered through onActivityResult; the account signed in on the device is set
// by setDeviceAccount, and none is set at start.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session
{
	public static final int LOGIN_REQUEST_CODE = 0xface;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity)
		{
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;
	private static GraphUser deviceUser;
	private static List<GraphUser> deviceFriends;

	private SessionState state = SessionState.CREATED;
	private OpenRequest openRequest;
	GraphUser user;
	List<GraphUser> friends;

	public Session(Context context)
	{
	}

	// stand-in only: the account signed in on the device, or null for none
	public static void setDeviceAccount(GraphUser user, List<GraphUser> friends)
	{
		deviceUser = user;
		deviceFriends = friends;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and login always starts, while the SDK, given false and no cached
	 * token, returns null without logging in.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle)
	{
		// Only the state name is kept, while the SDK stores the whole serialized session.
		bundle.putString("com.facebook.Session.state", session.state.name());
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void openForRead(OpenRequest request)
	{
		openRequest = request;
		state = SessionState.OPENING;
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (openRequest == null || state != SessionState.OPENING || requestCode != LOGIN_REQUEST_CODE)
		{
			return false;
		}
		Exception exception = null;
		if (resultCode == Activity.RESULT_OK && deviceUser != null)
		{
			user = deviceUser;
			friends = deviceFriends;
			state = SessionState.OPENED;
		}
		else
		{
			state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception(resultCode == Activity.RESULT_OK ? "no account on the device" : "login cancelled");
		}
		changed(exception);
		return true;
	}

	public void closeAndClearTokenInformation()
	{
		user = null;
		friends = null;
		state = SessionState.CLOSED;
		changed(null);
	}

	private void changed(Exception exception)
	{
		if (openRequest != null && openRequest.callback != null)
		{
			openRequest.callback.call(this, state, exception);
		}
	}
}
