package com.selverel.libs.thread;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets one thread wait until a task posted to another thread has run. The poster calls lock(),
 * posts the waiter, then unlockOnSignal(), which returns once run() has finished:
 * <pre>
 * waiter.lock();
 * postOnRenderThread(waiter);
 * waiter.unlockOnSignal();
 * </pre>
 */
public class RunnableWaiter implements Runnable {

	private final Runnable task;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition doneSignal = lock.newCondition();
	private boolean done;

	public RunnableWaiter(Runnable task) {
		this.task = task;
	}

	/**
	 * Takes the lock; run() on another thread then waits for unlockOnSignal to let it in.
	 */
	public void lock() {
		lock.lock();
		done = false;
	}

	/**
	 * Runs the task, then signals the waiting thread, also when the task throws.
	 */
	@Override
	public void run() {
		try {
			task.run();
		} finally {
			lock.lock();
			try {
				done = true;
				doneSignal.signalAll();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Waits until run() has finished (at once when it already has, e.g. when it ran on this
	 * thread), then releases the lock taken by lock().
	 */
	public void unlockOnSignal() {
		try {
			while (!done) {
				doneSignal.awaitUninterruptibly();
			}
		} finally {
			lock.unlock();
		}
	}
}
