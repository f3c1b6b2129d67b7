package com.selverel.photoeditor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.photoeditor.common.Constants;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;

/**
 * Represents a labelled seek bar
 *
 */
public class LabelledSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "LabelledSeekBar";

	public interface OnSeekBarChangeListener {
		public void onProgressChanged(LabelledSeekBar seekBar, int progress, boolean fromUser);

	    public void onStartTrackingTouch(LabelledSeekBar seekBar, int progress);

	    public void onStopTrackingTouch(LabelledSeekBar seekBar, int progress);
	}
	
	OnSeekBarChangeListener listener;
	
	/** bounded text label for the seek bar */
	TextView mTitle;
	/** the seek bar itself */
	SeekBar mSeekBar;
	/** for layout construction */
	LinearLayout mContainer;
	/** the maximum progress value of the seek bar */
	int mMaxProgress = 100;
	
	/** fading progress label that appears above the seek bar when the user presses the seek bar control */
	FadingTextView mProgressLabel;
	/** layout helper to ensure that the progress label does not overflow the progress bar boundaries */
	LinearLayout mProgressLabelContainer;
	
	/** the text size, taken from the desired text size of the title */
	float mTextSize;
	/**
	 * True when the caller fixed the text size; otherwise onSizeChanged derives it from the title
	 * height.
	 */
	boolean mTextSizeSpecified;

	public LabelledSeekBar(Context context, String title) {
		super(context);
		mTextSize = -1f;
		mTextSizeSpecified = false;
		init(context, title);
	}

	public LabelledSeekBar(Context context, String title, float textSize) {
		super(context);
		mTextSize = textSize;
		mTextSizeSpecified = true;
		init(context, title);
	}

	private void init(Context context, String title) {
		// this container relatively positions the title and the seek bar
		mContainer = new LinearLayout(context);
		mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mContainer.setOrientation(LinearLayout.VERTICAL);

		// text title specifying the seek bar function or label or action
		mTitle = new TextView(context);
		// With height 0, the weights split the container height: title 40%, seek bar 60%.
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f));
		mTitle.setText(title);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTypeface(ViewUtility.getCodeBoldTypeFace());

		mSeekBar = new SeekBar(context);
		mSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.6f));
		mSeekBar.setMax(mMaxProgress);

		mSeekBar.setOnSeekBarChangeListener(this);
		

		// Keep the parent from intercepting touch events while the seek bar is pressed or dragged
		mSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
					mSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Add the title and seek bar to the container
		mContainer.addView(mTitle);
		mContainer.addView(mSeekBar);

		mProgressLabel = new FadingTextView(context);
		mProgressLabel.setTextColor(Color.WHITE);
		mProgressLabel.setGravity(Gravity.CENTER);
		// Hidden until a touch fades it in.
		mProgressLabel.setVisibility(View.INVISIBLE);

		mProgressLabelContainer = new LinearLayout(getContext());
		mProgressLabelContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mProgressLabelContainer.addView(mProgressLabel);
		
		this.addView(mContainer);
		// Added after the container, so the FrameLayout draws the label on top.
		this.addView(mProgressLabelContainer);

		
	}

	/**
	 * Return the maximum seek bar progress - see {@link android.widget.SeekBar} 
	 */
	public int getMaxProgress() {
		return mMaxProgress;
	}
	
	/**
	 * Return the percentage of the given progress value
	 * @param progress
	 * @return the percentage of the current progress - between 0 and 1
	 */
	public float getPercentProgress(int progress) {
		// 25 of a maximum 100 gives 0.25.
		return (float)progress / (float)mMaxProgress;
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A 40 px tall title gives 20 px text; a zero or negative specified size is also replaced.
		if(!mTextSizeSpecified || mTextSize <= 0f) 
			mTextSize = mTitle.getMeasuredHeight() * 0.5f;
		
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		
		setupProgressTextView(mTextSize);
		
		// Applied here because the theme needs the bar's measured pixel size.
		ViewUtility.applyPhotoEditorThemeToSeekBar(mSeekBar, mSeekBar.getMeasuredWidth(), mSeekBar.getMeasuredHeight());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes move the label; setProgressValue does not.
		if(fromUser)
			moveProgressLabelTo(progress);
		if(listener != null)
			listener.onProgressChanged(this, progress, fromUser);
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int progress = mSeekBar.getProgress();
		moveProgressLabelTo(progress);
		mProgressLabel.doFadeIn();		
		if(listener != null)
			listener.onStartTrackingTouch(this, progress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// hide the floating progress label
		mProgressLabel.doFadeOut();
		
		int progress = mSeekBar.getProgress();
		if(listener != null)
			listener.onStopTrackingTouch(this, progress);
	}

	public void setProgressValue(int progress)
	{
		// Clamps to 0..mMaxProgress.
		if(progress < 0)
			progress = 0;
		else if(progress > mMaxProgress)
			progress = mMaxProgress;
		mSeekBar.setProgress(progress);
	}
	
	public void setTextSize(float size) {
		mProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mTextSize = size;
		// Marks the size as specified, so later size changes keep it.
		mTextSizeSpecified = true;
	}

	private void setupProgressTextView(float textSize) {
		mProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// resize the copy text view to contain the string "100%" (largest string possible)
		// and resize the width to be a factor of the measured text size
		float minWidth = mProgressLabel.getPaint().measureText("100%");

		// factor the minimum width size
		int textWidth = (int) (minWidth * 1.2);

		// set the parameters and dimensions of the text view
		mProgressLabel.setLayoutParams(new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		GradientDrawable roundedBg = new GradientDrawable();
		// Alpha 0xC0 makes the background about 75% opaque.
		roundedBg.setColor(Constants.POPUP_BG_COLOR);
		roundedBg.setCornerRadius((float) (textSize * LayoutSizes.cornerRadius));
		mProgressLabel.setBackgroundDrawable(roundedBg);
	}
	
	/**
	 * Move the progress label text view in parallel with the seek bar thumb drag, but keep the progress label inside the progress bar view
	 * @param progress		current progress value
	 */
	private void moveProgressLabelTo(int progress) {
		int maxWidth = mSeekBar.getMeasuredWidth();
		int viewWidth = mProgressLabel.getMeasuredWidth();
	
		// On a 400 px bar with a 60 px label, progress 50 gives 170; progress 100 gives 370, which
		// overflows and is pulled back to 340.
		int left = (int) ((double)maxWidth * ((double)progress / (double)mSeekBar.getMax()));
		left -= viewWidth / 2;
		
		if(left < 0)
			left = 0;
		else {
			int check = left + viewWidth;
			if(check > maxWidth)
				left = maxWidth - viewWidth;
		}
		
		// The raw progress is shown with "%", which reads as a percent because the maximum is 100.
		mProgressLabel.setText(progress + "%");
		// Left padding on the container shifts the label without changing its own layout params.
		mProgressLabelContainer.setPadding(left, 0, 0, 0);
		mProgressLabelContainer.invalidate();
	}
}
