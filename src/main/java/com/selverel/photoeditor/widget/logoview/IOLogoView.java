/*
 * Shows an IOFadeDrawable centred on a black full-view background, at 70% of the view's width, as
 * a splash. setDrawable routes the drawable's invalidations and scheduling through this view and
 * its Handler, and makes the view the drawable's delegate. Each onDraw fades the background along
 * with the drawable during fade-out. It reports onFirstDraw once the fade-in has settled and keeps
 * the view as the topmost child. doneIniting starts the fade-out, and onAnimationDone removes the
 * view from its parent and reports onFadeOutDone.
 */
package com.selverel.photoeditor.widget.logoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.utils.DeviceInfo;

public class IOLogoView extends View implements
		IOFadeDrawable.Delegate {

	private static final String TAG = IOLogoView.class.getSimpleName();

	IOFadeDrawable drawable;
	Drawable.Callback callback;
	Handler handler;

	public boolean removeWhenDone = true;

	public IOLogoView(Context context) {
		this(context, (AttributeSet) null);
	}

	public IOLogoView(Context context, View parent) {
		this(context);
	}

	public IOLogoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IOLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		handler = new Handler();
	}

	boolean firstDraw = false;

	public void setDrawable(IOFadeDrawable drawable) {
		// Detaching the previous drawable stops it from invalidating or reporting to this view.
		if (this.drawable != null) {
			this.drawable.setCallback(null);
			this.drawable.delegate = null;
		}

		this.drawable = drawable;

		callback = new Drawable.Callback() {

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				handler.removeCallbacks(what, who);

			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				handler.postAtTime(what, who, when);

			}

			@Override
			public void invalidateDrawable(Drawable who) {
				// postInvalidate is used because it can be called from any thread.
				postInvalidate();
			}
		};

		drawable.setCallback(callback);
		drawable.delegate = this;

		drawable.startAnimating();
		// Clearing the flag makes onDraw restart the animation on the next frame.
		firstDraw = false;

		updateBounds();

		invalidate();
	}

	public void updateBounds() {
		if (drawable != null) {
			// Example with a 200x100 logo (aspect 2) in a 1000x300 view and 10dp taken as 20px:
			// width 700 gives height 350 > 280, so height becomes 280, width 560, x = 220, y = 10.
			double aspect = (double) drawable.getIntrinsicWidth() / (double) drawable.getIntrinsicHeight();

			int width = (int) (0.7 * getWidth());
			int height = (int) Math.round(width / aspect);
			if (height > getHeight() - DeviceInfo.dpToPixels(10)) {
				height = getHeight() - DeviceInfo.dpToPixels(10);
				width = (int) Math.round(height * aspect);
			}
			int x = (getWidth() - width) / 2;
			int y = (getHeight() - height) / 2;
			drawable.setBounds(x, y, x + width, y + height);
			invalidate();

		}

	}

	@Override
	public void onSizeChanged(int width, int height, int oldw, int oldh) {
		// The fade is restarted because the logo moves to new bounds.
		updateBounds();
		if (drawable != null)
			drawable.startAnimating();
	}

	@Override
	public void onAnimationDone(IOFadeDrawable iofdraw) {
		final ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// This runs from the drawable's draw, inside the parent's draw pass; the removal waits
			// until that pass has ended.
			handler.post(new Runnable() {

				@Override
				public void run() {
					parent.removeView(IOLogoView.this);
				}
			});
		}

		// The delegate is told right away, before the posted removal has run.
		if (delegate != null) {
			delegate.onFadeOutDone(this);
		}
	}

	boolean fullShown = false;

	public void forceFront() {

		ViewGroup parent = (ViewGroup) getParent();

		if (parent != null) {
			// The last child is the one drawn on top; the reorder is posted so it does not happen
			// during this draw pass.
			View lastChild = parent.getChildAt(parent.getChildCount() - 1);
			if (lastChild != IOLogoView.this) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						IOLogoView.this.bringToFront();
						IOLogoView.this.invalidate();
					}
				});

			}

		}
	}

	void onFirstDraw() {
		if (delegate != null) {
			delegate.onFirstDraw(this);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (!firstDraw) {
			// The animation restarts on the first frame so its timing starts when the view is
			// really drawn.
			drawable.startAnimating();
			firstDraw = true;
		}

		if (drawable.isFadingOut()) {
			// The background alpha follows the drawable's fade-out alpha, so the whole splash
			// fades together.
			int alpha = drawable.getFadeAlphai();
			canvas.drawARGB(alpha, 0, 0, 0);
		} else {
			canvas.drawARGB(255, 0, 0, 0);
		}

		drawable.draw(canvas);

		// Idle here follows a finished fade-in; fullShown keeps onFirstDraw to a single call, 100
		// ms later.
		if (drawable.isIdle() && !fullShown) {
			fullShown = true;
			postDelayed(new Runnable() {

				@Override
				public void run() {
					onFirstDraw();
				}
			}, 100);
		}

		// maybe force it to the front

		forceFront();
	}

	public void doneIniting() {
		Log.d(TAG, "done initing");
		// After a 100 ms delay the view is raised and the drawable's fade-out is requested; it
		// begins on a following draw.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "FADING OUT");
				IOLogoView.this.bringToFront();
				IOLogoView.this.drawable.fadeOut();

			}
		}, 100);

	}

	public interface Delegate {
		public void onFirstDraw(IOLogoView view);
		public void onFadeOutDone(IOLogoView view);
	}

	public Delegate delegate;
}
