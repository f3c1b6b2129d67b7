/*
 * Wraps another drawable and fades it in over fadeTime seconds, holds it at full opacity, then
 * fades it out when asked and tells a Delegate when that is done. The state machine only moves
 * inside draw: startAnimating marks the start, and the first draw after it starts the timer. Each
 * frame then works out an alpha from the elapsed time and the current state, multiplies it by the
 * alpha set through setAlpha, and calls invalidateSelf to keep redrawing until the fade settles.
 * fadeOut only raises a flag, so the fade-out begins on a later draw once the fade-in has run its
 * full time.
 */
package com.selverel.photoeditor.widget.logoview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.caverock.androidsvg.SVG;
import com.selverel.utils.AppKeys;
import com.selverel.utils.Timer;

public class IOFadeDrawable extends Drawable implements Drawable.Callback {
	private static final String TAG = IOFadeDrawable.class.getSimpleName();

	enum State {
		idle, animatingBegin, animatingIn, animatingOut
	};

	Drawable drawable;
	double alphaMult = 1.0;
	Timer timer = new Timer();

	double fps = 0;
	double last_dt = 0.;

	Handler handler;
	boolean showFull = false;

	double fadeTime = 2.;
	boolean fadeOut = false;
	public Delegate delegate;

	FPSCheck fpsCheck = new FPSCheck();
	State state = State.idle;
	Paint paint = new Paint();

	public IOFadeDrawable(Resources res, Bitmap bitmap) {
		BitmapDrawable d = new BitmapDrawable(res, bitmap);

		setDrawable(d);
	}

	public IOFadeDrawable() {
		handler = new Handler();

	}

	/** Shows an SVG asset ("asset://..."), drawn once into a bitmap at the size the SVG gives. */
	public IOFadeDrawable(String svgAssetPath) {
		this();
		try {
			Picture pic = SVG.getFromAsset(AppKeys.getContext().getAssets(), svgAssetPath.replaceFirst("^asset://", "")).renderToPicture();
			Bitmap bmp = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
			new Canvas(bmp).drawPicture(pic);
			setDrawable(new BitmapDrawable(AppKeys.getContext().getResources(), bmp));
		} catch (Exception e) {
			throw new RuntimeException("Could not load " + svgAssetPath, e);
		}
	}

	static class FPSCheck {
		Timer timer = new Timer();
		double last_dt = 0.;

		double fps = 0;

		public FPSCheck() {
			timer.start();
		}


		/**
		 * The rate is taken from the time since the previous call, so the first call measures from
		 * construction; calls 0.016 s apart give 1/0.016 = 62.5.
		 */
		public double go() {
			fps = 1. / (timer.seconds() - last_dt);

			last_dt = timer.seconds();
			return fps;
		}
	}

	public void setDrawable(Drawable d) {
		// The old drawable loses its callback so its invalidations stop reaching this one; the new
		// one's invalidations come back through invalidateDrawable.
		if (drawable != null) {
			drawable.setCallback(null);
		}
		this.drawable = d;
		if (drawable != null) {
			drawable.setCallback(this);
		}

	}

	public void startAnimating() {

		// The timer is not started here but on the next draw, so the fade-in counts from the first
		// frame actually shown.
		state = State.animatingBegin;
		showFull = false;
		fadeOut = false;
		invalidateSelf();


	}

	public void fadeOut() {
		fadeOut = true;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (state == State.animatingBegin) {
			state = State.animatingIn;
			timer.start();
		}

		fps = fpsCheck.go();

		if (fadeOut) {

			// While still fading in, the fade-out waits until the whole fadeTime has passed,
			// polling by invalidating each frame.
			if (state == State.animatingIn) {
				if (timer.seconds() > fadeTime) {
					state = State.animatingOut;
					timer.start();
				}else{
					invalidateSelf();
				}
			} else if (state == State.idle) {
				state = State.animatingOut;
				timer.start();
			}
		}

		double alpha = getFadeAlpha();

		if (state == State.animatingIn) {
			// Redraws continue until the rounded alpha reaches 255; with fadeTime 2 that needs t/2
			// ≥ 254.5/255, about 1.996 s.
			if (getFadeAlphai() != 255)
				invalidateSelf();
			else
				state = State.idle;
		}

		alpha *= alphaMult;
		// The combined alpha is scaled to 0..255 and clamped before it is handed to the wrapped
		// drawable.
		int alpha8 = (int) Math.round(255 * alpha);

		if (alpha8 > 255)
			alpha8 = 255;
		if (alpha8 < 0)
			alpha8 = 0;
		if (drawable != null) {
			drawable.setAlpha(alpha8);
			drawable.draw(canvas);
		}

		if (state == State.animatingOut) {
			// Setting idle before calling the delegate means it is notified once per fade-out.
			if (getFadeAlphai() == 0) {
				state = State.idle;

				if (delegate != null)
					delegate.onAnimationDone(this);
			}
			invalidateSelf();
		}

	}

	public interface Delegate {
		public void onAnimationDone(IOFadeDrawable iofdraw);
	}

	/**
	 * Example with fadeTime 2 at t = 0.5: fading in gives 0.25, fading out gives 0.75; idle and
	 * animatingBegin take neither branch and give 1.0.
	 */
	public double getFadeAlpha() {
		double t = timer.seconds();
		double alpha = 1.0;
		if (state == State.animatingIn) {
			alpha = t / fadeTime;
		}
		else if (state == State.animatingOut) {
			alpha = t;
			alpha /= fadeTime;
			alpha = 1.0 - alpha;
		}

		if (alpha > 1.0)
			alpha = 1.0;
		if (alpha < 0)
			alpha = 0;
		return alpha;

	}

	public int getFadeAlphai() {
		return (int) Math.round(getFadeAlpha() * 255);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int a) {
		// Only the multiplier is stored; it takes effect on the next draw.
		alphaMult = a / 255.;

	}

	public boolean isFadingOut() {
		return state == State.animatingOut;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();

	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
		handler.postAtTime(what, who, when);

	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		handler.removeCallbacks(what, who);

	}

	public boolean isIdle() {
		return state == State.idle;
	}

	public int getIntrinsicWidth(){
		// -1 tells callers there is no intrinsic size when nothing is wrapped.
		return drawable != null ? drawable.getIntrinsicWidth() : -1;
	}

	public int getIntrinsicHeight(){
		return drawable != null ? drawable.getIntrinsicHeight() : -1;
	}


	@Override
	public void onBoundsChange(Rect bounds) {
		drawable.setBounds(bounds);

	}

}
