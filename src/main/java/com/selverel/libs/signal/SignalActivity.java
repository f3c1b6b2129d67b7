package com.selverel.libs.signal;

import android.app.Activity;
import android.content.Intent;

/**
 * An Activity that sends its lifecycle calls to the listeners of getSignals(), named after the
 * method: "onStart", "onResume", "onPause", "onStop", "onDestroy" with no params, and
 * "onActivityResult" with requestCode, resultCode and data. Each is sent after the Activity's own
 * method has run.
 */
public class SignalActivity extends Activity {

	private final SignalManager signals = new SignalManager(this);

	public SignalManager getSignals() {
		return signals;
	}

	@Override
	protected void onStart() {
		super.onStart();
		signals.signal("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		signals.signal("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		signals.signal("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		signals.signal("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		signals.signal("onDestroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		signals.signal("onActivityResult", requestCode, resultCode, data);
	}
}
