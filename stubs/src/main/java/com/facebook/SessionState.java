// Stand-in for the Facebook Android SDK's session states (sign-in service, not rebuilt).
package com.facebook;

/**
 * Lacks the SDK's token-loaded/updated states and isOpened/isClosed helpers.
 */
public enum SessionState
{
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
