/*
 * Keeps a list of text entries parallel to the items of the ItemDisplay base class, where each
 * item shows a bitmap rendered from its text and paint. addTextItem renders the text, adds the
 * bitmap through addItem and then appends the matching entry, so index i in mTextItemArray matches
 * item i in the base. removeItem removes from both lists only when the base reports success.
 * Styling setters change the stored TextPaint and re-render through refreshItem and updateText,
 * which replace the item's bitmap. Null or empty text is replaced by mDefaultText.
 */
package com.selverel.photoeditor.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.GeneralUtility;

import java.util.ArrayList;

public class TextItemDisplay extends ItemDisplay {
	private static final String TAG = "TextItemDisplay";
	public String mDefaultText = "Tap here";
	ArrayList<TextItem> mTextItemArray = new ArrayList<TextItem>();

	// ------------------------------------------------
	public TextItemDisplay(Resources resources) {
		super(resources);
	}

	// ------------------------------------------------
	public void addTextItem(String text, TextPaint textPaint, Vector2D touchPoint) throws OutOfMemoryError {
		// set defaults if none set
		if (textPaint == null) {
			textPaint = new TextPaint();
			// A paint created here belongs to the new entry. A caller-supplied paint is stored by
			// reference, so later color or typeface changes modify that same object.
			textPaint.setColor(0xffffffff); // white text
			textPaint.setTextSize(15); // 15 pixels

		}
		if (text == null || text.isEmpty()) {
			text = mDefaultText;
		}
		Bitmap bmp = createTextBitmap(text, textPaint);

		// create and add new text item
		addItem(bmp, touchPoint);
		// Taking the last index pairs this entry with the item just appended by addItem.
		int itemIndex = getItemCount() - 1;

		getItem(itemIndex).setAlphaTest(false);

		TextItem newTextItem = new TextItem(text, textPaint);
		mTextItemArray.add(newTextItem);

	}

	/*
	 * Creates a bitmap containing the text with the relevant parameters
	 */
	private Bitmap createTextBitmap(String text, TextPaint textPaint) {
		// draw the text to a bmp, determine size
		int h = GeneralUtility.getTextHeight(textPaint);
		// The measured advance is truncated and kept at least 1, then 1 pixel of padding is added
		// on each side. For example, an advance of 40.6 gives a bitmap 42 pixels wide.
		int w = (int) textPaint.measureText(text);
		if (w < 1) {
			w = 1;
		}

		int x = 1; // padding, may need to be more
		// This value is the baseline passed to drawText below.
		int y = GeneralUtility.getTextAscent(textPaint);

		Bitmap bmp = Bitmap.createBitmap(w + 2 * x, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawText(text, x, y, textPaint);

		return bmp;
	}

	// ------------------------------------------------
	/*
	 * returns empty string for a negative index
	 */
	public String getText(int index) {
		String s;
		// Any non-negative index must exist in mTextItemArray, or ArrayList.get throws
		// IndexOutOfBoundsException.
		if (index < 0)
			s = "";
		else {
			TextItem selected = mTextItemArray.get(index);
			s = selected.mText;
		}

		return s;
	}

	// ------------------------------------------------
	public void refreshItem(int index) {
		String text = mTextItemArray.get(index).mText;
		updateText(index, text);
	}

	// ------------------------------------------------
	public void setTextTypeFace(int index, Typeface tf) {
		// Negative indexes are ignored. Otherwise the paint change is kept in the entry and the
		// bitmap is rebuilt from it.
		if (index >= 0) {
			TextItem selected = mTextItemArray.get(index);
			selected.mTextPaint.setTypeface(tf);
			refreshItem(index);
		}
	}

	// ------------------------------------------------
	public void setTextColor(int index, int color) {
		if (index >= 0) {
			TextItem selected = mTextItemArray.get(index);
			selected.mTextPaint.setColor(color);
			refreshItem(index);
		}
	}

	// ------------------------------------------------
	@Override
	public boolean removeItem(int index) {
		boolean found = super.removeItem(index);
		if (found) {
			// The entry is removed by position so that it stays aligned with the base item removed
			// at the same index.
			mTextItemArray.remove(index);
		}
		return found;
	}

	// ------------------------------------------------
	public void updateText(int index, String text) throws OutOfMemoryError {
		TextItem selected = mTextItemArray.get(index);
		if (text == null || text.isEmpty()) {
			text = mDefaultText;
		}
		// The bitmap is built before anything is stored. If createTextBitmap throws
		// OutOfMemoryError, neither the item's bitmap nor its text changes.
		Bitmap bmp = createTextBitmap(text, selected.mTextPaint);
		getItem(index).setBitmap(bmp);
		selected.mText = text;
	}

	class TextItem {
		String mText;
		TextPaint mTextPaint;

		public TextItem(String text, TextPaint textPaint) {
			mText = text;
			mTextPaint = textPaint;
		}
	}
}
