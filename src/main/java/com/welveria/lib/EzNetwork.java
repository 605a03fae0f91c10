/*
 * Wraps the Facebook SDK Session in static methods so a caller can log in, fetch the user's own
 * profile or fetch the friend list. Every outcome is reported as JSON text of the form
 * {"result":{"code":N}}, with 1 for success and 0 for failure, passed to hspConnector.sendResult
 * along with an integer key. All state is static and shared, so the Activity last given to
 * initActivity is the one every later call uses. initActivity must run before openSession or
 * faceBookLogin. The host Activity must forward onActivityResult and onSaveInstanceState here so
 * the active Session can finish login and survive being recreated.
 */
package com.welveria.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzNetwork 
{
	/**
	 * Replaced on every faceBookLogin call; each new callback captures the key of the call that
	 * created it.
	 */
	private static Session.StatusCallback statusCallback;
	/**
	 * Stays null until initActivity runs, and openSession and faceBookLogin dereference it
	 * directly.
	 */
	private static Activity mActivity = null;
	private static Bundle mBundle = null;
	private static class SessionStatusCallback implements Session.StatusCallback 
	{
		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{
	    }
	}
	/**
	 * Overwrites the shared Activity and Bundle; a later call replaces what earlier calls stored.
	 */
	public static void initActivity(Bundle inba, Activity act)
	{
		mBundle = inba;
		mActivity = act;
	}
	/**
	 * The key travels to EzNetworkActivity as the int extra "delekey", where that activity can
	 * read it back.
	 */
	public static void openSession( int _key )
	{
		Intent intent = new Intent(mActivity.getApplicationContext(), EzNetworkActivity.class);
		intent.putExtra("delekey", _key);
    	mActivity.startActivity(intent);
	}
	
	public static void getMyProfile()
	{
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one; the work runs 500 ms later on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
		    	Session session = Session.getActiveSession();
		    	// With no open session nothing is requested and nothing is reported, so the caller
		    	// gets no reply at all.
		    	if (session != null && session.isOpened() == true)
		    	{
		    		Request request = Request.newMeRequest(
			            session,
			            new Request.GraphUserCallback() 
		    			{
			                @Override
			                public void onCompleted(GraphUser user, Response response) 
			                {
			                	if ( user != null )
			                	{
			                		JSONObject js = null;
			        	    		try 
			        	    		{
			        	    			// Starts from the success template and adds name and id,
			        	    			// giving {"result":{"code":1},"name":...,"id":...}; this
			        	    			// reply always uses key 0, not a caller-supplied key.
			        	    			js = new JSONObject("{\"result\" : {\"code\" : 1}}");
			        	    		} 
			        	    		catch (JSONException e) 
			        	    		{
			        	    			e.printStackTrace();
			        	    		}
			        	    		
			                		if ( user != null  )
			                		{
			                			try 
			                			{
											js.put("name", user.getName());
											js.put("id", user.getId());
										} 
			                			catch (JSONException e) 
										{
											e.printStackTrace();
										}
			                			hspConnector.sendResult(0, js.toString());
			                			js = null;
			                		}
			                	}
			                }
			            }
			        );
			        Request.executeBatchAsync(request);
				}
			}
		}, 500);
	}
	
	
	/**
	 * With no active session it replies code 0 at once on the calling thread. Otherwise the
	 * request is posted to hspConnector.handler, and the friends callback replies with either code
	 * 1 and a userlist array, or code 0 when the list is null.
	 */
	public static void getFaceBookFriends( int _key )
	{
    	Session session = Session.getActiveSession();
    	
    	if ( session == null )
    	{
    		Log.d("TAG", "no active session" );
    		JSONObject js = null;
    		try 
    		{
    			js = new JSONObject("{\"result\" : {\"code\" : 0}}");
    		}
    		catch (JSONException e) 
    		{
    			e.printStackTrace();
    		}
    		hspConnector.sendResult(_key, js.toString());
    		js = null;
    	}
    	else
    	{
	    	hspConnector.handler.post(new Runnable()
			{
				public void run() 
				{		    	
					// Reads the active session again instead of using the local captured above, so
					// a session replaced between the post and the run is the one asked.
					Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() 
					{
						@Override
						public void onCompleted(List<GraphUser> users, Response response) 
						{
							if ( users != null )
							{
								JSONObject js = null;
				    			try 
				    			{
									js = new JSONObject("{\"result\" : {\"code\" : 1}}");
								}
				    			catch (JSONException e) 
				    			{
									e.printStackTrace();
								}
				    			JSONArray jsUserList = new JSONArray();
				    			// Each friend becomes {"name":...,"id":...}; an empty friend list
				    			// still gives code 1 with an empty userlist array.
				    			for( GraphUser user : users )
				    			{
				    				JSONObject jsUser = new JSONObject();
				    				try 
				    				{
				    					jsUser.put("name", user.getName());
				    					jsUser.put("id", user.getId());
				    				}
				    				catch (JSONException e) 
				    				{
										e.printStackTrace();
									}
				    				jsUserList.put( jsUser );
				    				jsUser = null;
				    			}
				    			try 
				    			{
									js.put( "userlist", jsUserList );
				    			} 
				    			catch (JSONException e) 
				    			{
									e.printStackTrace();
								}
				    			jsUserList = null;
				    			hspConnector.sendResult(_key, js.toString());
				    			js = null;
							}
							else
							{
								JSONObject js = null;
								try 
				    			{
				    				js = new JSONObject("{\"result\" : {\"code\" : 0}}");
				    			}
								catch (JSONException e) 
				    			{
									e.printStackTrace();
								}
				    			hspConnector.sendResult(_key, js.toString());
				    			js = null;
							}
						}
					}).executeAsync();
				}
			});
    	}
	}
	
	/**
	 * The callback replies code 0 when it receives an exception and code 1 when the session
	 * reaches OPENED; intermediate states such as OPENING send nothing.
	 */
	public static void faceBookLogin( int _key )
	{
		Session session = Session.getActiveSession();
		statusCallback = new Session.StatusCallback()
		{
		    @Override
		    public void call(Session session, SessionState state, Exception exception) 
		    {
		    	Log.d("TAG","scb!!");
		    	if ( exception != null )
		        {
		    		JSONObject js = null;
    	    		try 
    	    		{
    	    			js = new JSONObject("{\"result\" : {\"code\" : 0}}");
    	    		} 
    	    		catch (JSONException e) 
    	    		{
    	    			e.printStackTrace();
    	    		}
    	    		hspConnector.sendResult(_key, js.toString());
    	    		js = null;
    	    		
		        }
		    	else if (session.getState() == SessionState.OPENED) 
		    	{
		    		JSONObject js = null;
    	    		try 
    	    		{
    	    			js = new JSONObject("{\"result\" : {\"code\" : 1}}");
    	    		} 
    	    		catch (JSONException e) 
    	    		{
    	    			e.printStackTrace();
    	    		}
    	    		hspConnector.sendResult(_key, js.toString());
    	    		js = null;
    	    		
		        }
		    }
		};
		// A session that exists but is neither opened nor closed is opened for read in place; a
		// null, open or closed session goes through openActiveSession, which, with true, may show
		// the login UI.
		if (session != null && !session.isOpened() && !session.isClosed()) 
		{
		   session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
		} 
		else 
		{
		   Session.openActiveSession(mActivity, true, statusCallback);
		}
	}
	
	public static void faceBookLogout()
	{
    	Session session = Session.getActiveSession();
    	if ( session != null && !session.isClosed() )
		{
        	// Also clears the cached token, so the next faceBookLogin cannot reopen silently with
        	// it.
        	session.closeAndClearTokenInformation();
		}
	}
	
	public static boolean onActivityResult( Activity act, int requestCode, int resultCode, Intent data )
	{
		Session session = Session.getActiveSession();
		// Returns false when no session is active; otherwise the session decides whether this
		// result belongs to its login flow.
		return session != null && session.onActivityResult(act, requestCode, resultCode, data);
	}
	
	public static void onSaveInstanceState( Bundle outState )
	{
		Session session = Session.getActiveSession();
		if ( session != null )
			Session.saveSession(session, outState);
	}
}
