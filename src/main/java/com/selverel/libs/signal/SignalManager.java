package com.selverel.libs.signal;

import java.util.ArrayList;

/**
 * Passes named signals of one sender, e.g. the lifecycle calls of a SignalActivity, to every
 * registered listener.
 */
public class SignalManager {

	public interface SignalListener {
		/**
		 * @param signaler the sender, e.g. the activity
		 * @param signalName which signal, e.g. "onStop"
		 * @param params the arguments of the call that sent it, in order; empty when it had none
		 */
		void onSignal(Object signaler, Comparable<?> signalName, Object[] params);
	}

	private final Object signaler;
	private final ArrayList<SignalListener> listeners = new ArrayList<SignalListener>();

	public SignalManager(Object signaler) {
		this.signaler = signaler;
	}

	/**
	 * Registers the listener for every signal of this sender. Registering it again changes
	 * nothing.
	 */
	public synchronized void registerAll(SignalListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Sends the signal to the listeners in the order they registered. A listener registered while
	 * it is sent gets the next one.
	 */
	public void signal(Comparable<?> signalName, Object... params) {
		ArrayList<SignalListener> copy;
		synchronized (this) {
			copy = new ArrayList<SignalListener>(listeners);
		}
		for (SignalListener listener : copy) {
			listener.onSignal(signaler, signalName, params);
		}
	}

	/**
	 * A signal parameter as an int: a Number's int value, or else its text parsed.
	 */
	public static int toInt(Object param) {
		if (param instanceof Number) {
			return ((Number) param).intValue();
		}
		return Integer.parseInt(param.toString());
	}
}
