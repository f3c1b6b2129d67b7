package com.selverel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.selverel.libs.signal.SignalManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView (OpenGL ES 2) with its own render thread. Work for the GL side is posted to that
 * thread and runs there in the order it was posted. The delegate hears when rendering begins and
 * after every frame, on the render thread. Registered with a SignalManager, the view pauses and
 * resumes with the activity. Touches on the view are handed on to the native side.
 */
public class glView extends GLSurfaceView implements SignalManager.SignalListener {

	public interface Delegate {
		/** The render thread has a surface and starts rendering. */
		public void onRenderBegan(glView view);
		/** A frame has been rendered. */
		public void onRender(glView view);
	}

	Delegate mDelegate;
	volatile Thread mRenderThread;

	public glView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				if (mDelegate != null)
					mDelegate.onRenderBegan(glView.this);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				if (mDelegate != null)
					mDelegate.onRender(glView.this);
			}
		});
		findRenderThread();
	}

	/**
	 * The first task on a (new) render thread records which thread it is; tasks posted later run
	 * after it.
	 */
	private void findRenderThread() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderThread = Thread.currentThread();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		// After a detach the GLSurfaceView starts a new render thread here.
		super.onAttachedToWindow();
		findRenderThread();
	}

	public void setglViewDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Queues the task on the render thread, also when called from it.
	 */
	public void postOnRenderThread(Runnable task) {
		queueEvent(task);
	}

	public boolean isOnRenderThread() {
		return Thread.currentThread() == mRenderThread;
	}

	/**
	 * Throws unless called on the render thread.
	 */
	public void assertOnGLThread() {
		if (!isOnRenderThread())
			throw new RuntimeException("Must be called on the GL thread, not on " + Thread.currentThread().getName());
	}

	/**
	 * Hands the touch on to the native side on the render thread: the masked action and each
	 * pointer's x and y, in view pixels. The native side warps or pans with them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final float[] xy = new float[2 * event.getPointerCount()];
		for (int i = 0; i < event.getPointerCount(); i++) {
			xy[2 * i] = event.getX(i);
			xy[2 * i + 1] = event.getY(i);
		}
		queueEvent(new Runnable() {
			public void run() {
				jniOnTouch(action, xy);
			}
		});
		return true;
	}

	public native void jniOnTouch(int action, float[] xy);

	/**
	 * "onPause" pauses the render thread, "onResume" resumes it.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if ("onPause".equals(signalName))
			onPause();
		else if ("onResume".equals(signalName))
			onResume();
	}
}
