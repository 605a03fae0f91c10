/*
 * sendResult hands each key and result string to the one static listener on the calling thread,
 * and drops them while no listener is set.
 */
package com.welveria.lib;

import android.os.Handler;
import android.os.Looper;

// The bridge between this library and the app: EzNetwork's results reach the app's listener here.
public class hspConnector
{
	public interface ResultListener
	{
		void onResult(int key, String result);
	}

	public static Handler handler = new Handler(Looper.getMainLooper());
	public static ResultListener listener;

	public static void sendResult(int key, String result)
	{
		if (listener != null)
		{
			listener.onResult(key, result);
		}
	}
}
