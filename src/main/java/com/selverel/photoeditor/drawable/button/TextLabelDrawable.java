/*
 * Draws a colored band across the bottom fraction of the bounds, with white text centered
 * horizontally on it. onBoundsChange does all the layout. It sizes the band from mHeight,
 * binary-searches a text size that fits mTestText to the band width, and stores the band rect and
 * text origin that draw uses. bgRect is set only there, so a bounds change must come before the
 * first draw.
 */
package com.selverel.photoeditor.drawable.button;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextLabelDrawable extends Drawable {
	private static final String TAG = "TextLabelDrawable";
	private String mText, mTestText = "Allergy Season";
	private double mHeight;
	private Paint mBgPaint, mTextPaint;
	private Rect bgRect;
	private int yOffset, xOffset;

	public TextLabelDrawable(String text, double height, int bgColor) {
		mText = text;
		mHeight = height;

		// bg paint in the given color and text white
		mBgPaint = new Paint();
		mBgPaint.setColor(bgColor);
		mTextPaint = new Paint();
		mTextPaint.setColor(0xffffffff);
	}

	/**
	 * Bisects between 0 and startSize for at most 50 steps and stops once the bracket is under
	 * 0.1. If the test text already fits at startSize, lower rises to startSize and the loop ends
	 * at once. mTextPaint keeps the size last measured.
	 */
	private float getFontSize(int width, float startSize) {
		float curSize;
		float upper;
		float lower;
		int textWidth;
		upper = startSize;
		lower = 0;
		curSize = startSize;

		for (int i = 0; i < 50; i++) {
			mTextPaint.setTextSize(curSize);
			Rect textBounds = new Rect();
			mTextPaint.getTextBounds(mTestText, 0, mTestText.length(), textBounds);
			textWidth = textBounds.width();

			if (textWidth > width) {
				upper = curSize; // new upper bound
			} else if (textWidth < width) {
				lower = curSize; // new lower bound
			}

			// finished!
			if (upper - lower < 0.1f)
				break;

			// binary search
			curSize = (upper + lower) / 2f;
		}

		return curSize;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		// calc the region of the label bg
		int left = bounds.left;
		// mHeight is the band's fraction of the bounds height. For example, 0.25 of a 200-pixel
		// height puts the band top at 150.
		int top = bounds.top + (int) (bounds.height() * (1d - mHeight));
		int right = bounds.right;
		int bottom = bounds.bottom;
		bgRect = new Rect(left, top, right, bottom);

		// try to put the text in the region
		float startSize = bgRect.height() * 0.8f;

		// The return value is unused. The fitted size takes effect because getFontSize leaves it
		// set on mTextPaint. It is fitted to mTestText, not to mText.
		getFontSize(bgRect.width(), startSize);

		// then center the text
		Rect textRect = new Rect();
		mTextPaint.getTextBounds(mText, 0, mText.length(), textRect);

		// align the text
		xOffset = bgRect.left + (bgRect.width() - textRect.width()) / 2;
		mTextPaint.getTextBounds(mTestText, 0, mTestText.length(), textRect);
		// The test string's height sets the baseline. For example, a band 50 high with text 20
		// high puts the baseline (50-20)/1.5 = 20 pixels above the band bottom.
		yOffset = bgRect.bottom - (int) ((bgRect.height() - textRect.height()) / 1.5); // align bottom

	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(bgRect, mBgPaint);
		canvas.drawText(mText, xOffset, yOffset, mTextPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
