/*
 * Animates a ScrollZoomView's visible content rectangle from a source to a destination rectangle
 * over a given number of seconds. zoomTo copies both rectangles, restarts a stopwatch and
 * schedules a java.util.Timer every mTickPeriod ms. Each timer tick is posted to a Handler, and
 * onTick interpolates the rectangle and asks the view to show it. Ticking stops once progress
 * reaches 1, if it is negative, or when the view has been collected.
 */
package com.selverel.photoeditor.widget.adjustview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.selverel.libs.widget.ScrollZoomView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollZoomAnimator {
	public static enum Interpolate {
		LINEAR,
		QUAD_ACCELERATE,
		QUAD_DECCELERATE,
	}
	
	static final String TAG = "ScrollZoomAnimator";
	
	Timer mTickTimer = new Timer(false);
	/**
	 * Tick work runs on the looper of the thread that built the animator, not on the Timer thread.
	 */
	Handler mTickHandler = new Handler();
	/**
	 * Milliseconds between ticks, about 50 per second.
	 */
	long mTickPeriod = 20;
	com.selverel.utils.Timer mMainTimer = new com.selverel.utils.Timer(); 
	/**
	 * Seconds; stays -1 until zoomTo runs.
	 */
	double mDuration = -1;
	Interpolate mInterpolateMode = Interpolate.LINEAR;
	/**
	 * Source and destination endpoints, plus one reused output rectangle.
	 */
	RectF mDstRect, mSrcRect, mTrnRect;
	/**
	 * Weak reference, so the animator does not keep the view alive. Ticking stops once the view is
	 * gone.
	 */
	WeakReference<ScrollZoomView> mClientView;
	
	public ScrollZoomAnimator(ScrollZoomView client) {
		mClientView = new WeakReference<ScrollZoomView>(client);
		mDstRect = new RectF();
		mSrcRect = new RectF();
		mTrnRect = new RectF();
	}
	
	public void setInterpolateMode(Interpolate interpolateMode) {
		mInterpolateMode = interpolateMode;
	}
	
	/*
	 * zoom to this dstRect using the current content retangle as the source
	 * 
	 */
	public void zoomTo(RectF dstRect, double durationSec) {
		// Null when the view is gone, and the overload then does nothing.
		RectF src = getCurrentContentRect();
		zoomTo(src, dstRect, durationSec);
	}
	
	/*
	 * zoom from srcRect to dstRect
	 */
	public void zoomTo(RectF srcRect, RectF dstRect, double durationSec) {
		if(srcRect != null) {
			mDuration = durationSec;
			// Copied, so later changes to the caller's rectangles do not affect a running
			// animation.
			mSrcRect.set(srcRect);
			mDstRect.set(dstRect);
			mMainTimer.start();
			startTick();
		}
	}
	
	private ScrollZoomView getClient() {
		ScrollZoomView client = null;
		if(mClientView != null) {
			client = mClientView.get();
		}
		return client;
	}
	
	private void onTick() {
		ScrollZoomView client = getClient();
		if(client != null) {
			// E.g. 0.25 s elapsed of 0.5 s gives 0.5; a negative duration makes the ratio negative
			// once time has passed.
			double percentTransition = mMainTimer.seconds() / mDuration;
			if(percentTransition < 0) {
				// cancel further callback
				mTickTimer.cancel();
			}
			else {
				if(percentTransition >= 1) {
					// The last tick lands exactly on the destination.
					percentTransition = 1;
					mTickTimer.cancel();
				}
				updateTransitionRect(percentTransition);
				client.showRect(mTrnRect, true, 0);
			}
		}
		else {
			// The view is gone: nothing is left to animate.
			mTickTimer.cancel();
		}
	}
	
	private void startTick() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mTickHandler.post(new Runnable() {
					@Override
					public void run() {
						onTick();
					}
				});
			}
		};
		// A new zoomTo replaces any running animation; a cancelled java.util.Timer cannot be
		// scheduled again, so a fresh one is created.
		mTickTimer.cancel();
		mTickTimer = new Timer(false);
		mTickTimer.schedule(timerTask, 0, mTickPeriod);	// no delay
	}

		
	/*
	 * calculate the rectangle showing the current content 
	 */
	private RectF getCurrentContentRect() {
		RectF rect = null;
		ScrollZoomView client = getClient();
		
		if(client != null) {
			rect = new RectF();
			// The view's own area, (0, 0, width, height).
			rect.right  = client.getWidth();
			rect.bottom = client.getHeight();
			Matrix m = new Matrix(); client.getInnerTransformMatrix(m);
			Matrix inverse = new Matrix(); m.invert(inverse);
			// The inverse maps that area back to content coordinates, giving the part of the
			// content currently visible.
			inverse.mapRect(rect);
		}
		return rect;
	}
	
	private void updateTransitionRect(double percentTransition) {
		// Clamped so the easing curves stay within 0..1.
		if(percentTransition < 0) percentTransition = 0;
		if(percentTransition > 1) percentTransition = 1;
		
		double t;
		switch(mInterpolateMode) {
		case LINEAR:
			t = percentTransition;
			break;
		case QUAD_ACCELERATE:
			// At 0.5 progress, accelerate gives 0.25 and decelerate gives sqrt(0.5) ≈ 0.707.
			t = percentTransition * percentTransition;
			break;
		case QUAD_DECCELERATE:
			t = Math.sqrt(percentTransition);
			break;
		default:
			t = percentTransition;
		}
		
		// Each edge moves from source to destination by t, e.g. left 0 to 100 at t 0.25 gives 25.
		mTrnRect.left   = (float)(mSrcRect.left   + (mDstRect.left   - mSrcRect.left)   * t);
		mTrnRect.top    = (float)(mSrcRect.top    + (mDstRect.top    - mSrcRect.top)    * t);
		mTrnRect.right  = (float)(mSrcRect.right  + (mDstRect.right  - mSrcRect.right)  * t);
		mTrnRect.bottom = (float)(mSrcRect.bottom + (mDstRect.bottom - mSrcRect.bottom) * t);
	}
	
}
