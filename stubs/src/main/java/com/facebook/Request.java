// Stand-in for the Facebook Android SDK's Request: answers later on the main looper from the session's account.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback meCallback;
	private final GraphUserListCallback friendsCallback;

	private Request(Session session, GraphUserCallback meCallback, GraphUserListCallback friendsCallback)
	{
		this.session = session;
		this.meCallback = meCallback;
		this.friendsCallback = friendsCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
	{
		return new Request(session, null, callback);
	}

	public static void executeBatchAsync(Request... requests)
	{
		for (Request request : requests)
		{
			request.executeAsync();
		}
	}

	/**
	 * Returns nothing and answers from the session's stored account, while the SDK's executeAsync
	 * sends a Graph API request and returns a RequestAsyncTask.
	 */
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				boolean open = session != null && session.isOpened();
				Response response = new Response(open ? null : "session is not open");
				if (meCallback != null)
				{
					meCallback.onCompleted(open ? session.user : null, response);
				}
				else
				{
					friendsCallback.onCompleted(open ? session.friends : null, response);
				}
			}
		});
	}
}
