/*
 * One shared instance, made on the first getInstance call, carries the purchase file's name and
 * the premium flag that the tests set and read.
 */
package com.hapill.caromsystem;

public class GlobalVar
{
	private static GlobalVar instance;

	// the purchase record that InAppActivity writes with openFileOutput
	public String savedFile = "purchase.dat";
	public boolean mPremium = false;

	public static synchronized GlobalVar getInstance()
	{
		if (instance == null)
		{
			instance = new GlobalVar();
		}
		return instance;
	}
}
