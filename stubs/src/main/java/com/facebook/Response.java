// Stand-in for the Facebook Android SDK's Response: holds the error of a request, null when none.
package com.facebook;

public class Response
{
	/**
	 * A plain message here; the SDK's getError gives a FacebookRequestError.
	 */
	final String error;

	Response(String error)
	{
		this.error = error;
	}
}
