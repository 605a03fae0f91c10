/*
 * onCreate gives this activity to EzNetwork and starts the login under the delekey key; the
 * login's result goes to EzNetwork, and saved state passes through it too.
 */
package com.welveria.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The screen through which the Facebook login runs; EzNetwork.openSession starts it with "delekey".
public class EzNetworkActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EzNetwork.initActivity(savedInstanceState, this);
		// A missing delekey extra gives key 0.
		EzNetwork.faceBookLogin(getIntent().getIntExtra("delekey", 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		EzNetwork.onActivityResult(this, requestCode, resultCode, data);
		// Finishes whether the login succeeded or was cancelled, so the screen closes once it has
		// its answer.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		EzNetwork.onSaveInstanceState(outState);
	}
}
