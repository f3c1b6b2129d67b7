package com.selverel.libs.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;

/**
 * Keeps a Flurry session open while an activity is shown. Events are logged with FlurryAgent
 * directly.
 */
public class Flurry implements SignalManager.SignalListener {

	private static String apiKey;

	private final Context context;

	/**
	 * Keeps the API key for the sessions; call it when the application starts.
	 */
	public static void init(String key) {
		apiKey = key;
	}

	/**
	 * Starts the session of the shown activity. A SignalActivity also ends it in onStop and
	 * starts it again in onStart.
	 */
	public Flurry(Context context) {
		this.context = context;
		FlurryAgent.onStartSession(context, apiKey);
		if (context instanceof SignalActivity) {
			((SignalActivity) context).getSignals().registerAll(this);
		}
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if (signalName.equals("onStart")) {
			FlurryAgent.onStartSession(context, apiKey);
		} else if (signalName.equals("onStop")) {
			FlurryAgent.onEndSession(context);
		}
	}
}
