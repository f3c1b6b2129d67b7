/*
 * A text view that fades itself in or out with alpha animations and sets its visibility to match
 * once each fade ends. Both animations are built once in init and share one duration, which is 250
 * ms unless setFadingDuration changes it. The fade-in decelerates and the fade-out accelerates.
 */
package com.selverel.photoeditor.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class FadingTextView extends TextView {
	protected final static String TAG = "FadingTextView";

	Animation mFadeIn;
	Animation mFadeOut;

	public FadingTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mFadeIn = new AlphaAnimation(0.0f, 1.0f);
		mFadeIn.setInterpolator(new DecelerateInterpolator());
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "FadeIn started");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FadingTextView.this.setVisibility(View.VISIBLE); // faded in - make it visible
				Log.d(TAG, "FadeIn ended");
			}
		});

		mFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mFadeOut.setInterpolator(new AccelerateInterpolator());
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "FadeOut started");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// An AlphaAnimation does not keep its end alpha unless fillAfter is set, so
				// without this the text would show again at full alpha after fading out.
				FadingTextView.this.setVisibility(View.INVISIBLE); // faded out - make it invisible
				Log.d(TAG, "FadeOut ended");
			}
		});

		setFadingDuration(250); // default const

	}

	/**
	 * Sets the duration of both fades together, so they stay the same length.
	 */
	public void setFadingDuration(long duration) {
		mFadeIn.setDuration(duration);
		mFadeOut.setDuration(duration);
	}

	public void doFadeIn() {
		startAnimation(mFadeIn);
	}

	public void doFadeOut() {
		startAnimation(mFadeOut);
	}

}
