/*
 * A relative layout that inflates an FAQ panel with a title and a message. Both are white, with
 * text sizes scaled from the app's default, and the panel starts hidden. show fills in the strings
 * and makes the panel visible at once. hide runs a 200 ms accelerating fade-out, and its end
 * listener sets the panel to INVISIBLE.
 */
package com.selverel.photoeditor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;

public class FaqView extends RelativeLayout {

	Animation mFadeOutAnimation;
	private final long ANIMATION_DURATION = 200;
	
	public FaqView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_faq, this, true);
		

		// separator color
		findViewById(R.id.faq_separator1).setBackgroundColor(0xff4eccb7);
		
		
		// The sizes are in pixels (applied with COMPLEX_UNIT_PX) at 1.5 and 1.3 times the default;
		// for example, a 20 px default gives a 30 px title and a 26 px message.
		final float titleTextSize = LayoutSizes.defaultTextSize * 1.5f;
		final float messageTextSize = LayoutSizes.defaultTextSize * 1.3f;
		
		// title
		TextView title = (TextView)findViewById(R.id.faq_title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		ViewUtility.setPaddings(title, LayoutSizes.optnPadS);
		
		// message
		TextView message = (TextView)findViewById(R.id.faq_message);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
		ViewUtility.setPaddings(message,   LayoutSizes.optnPadS);
		
		mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {}

			@Override
			public void onAnimationRepeat(Animation anim) {}

			@Override
			public void onAnimationEnd(Animation anim) {
				// An AlphaAnimation does not keep its end alpha, so without this the panel would
				// reappear once the fade finished.
				setVisibility(View.INVISIBLE); // faded out - make it invisible
			}
		});
		mFadeOutAnimation.setDuration(ANIMATION_DURATION);

		// The panel stays hidden until show is called.
		setVisibility(View.INVISIBLE);
	}
	
	public void show(String titleStr, String messageStr) {
		TextView title = (TextView)findViewById(R.id.faq_title);
		title.setText(titleStr);
		TextView message = (TextView)findViewById(R.id.faq_message);
		message.setText(messageStr);
		// There is no fade-in; the panel appears immediately.
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		// The panel stays VISIBLE for the whole 200 ms fade and becomes INVISIBLE only when the
		// animation ends.
		startAnimation(mFadeOutAnimation);
	}
}
