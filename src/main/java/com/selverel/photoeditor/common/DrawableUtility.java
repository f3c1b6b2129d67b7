/*
 * Builds drawables for the editor's UI: a rectangle that fits a bitmap's aspect ratio inside a
 * bound with chosen alignment, a pressed/selected toggle drawable made from two asset images, and
 * a layered option thumbnail. Asset images and resources are reached through AppKeys.getContext().
 */
package com.selverel.photoeditor.common;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.photoeditor.drawable.RoundedCanvasDrawable;
import com.selverel.photoeditor.drawable.button.BorderHighlightDrawable;
import com.selverel.photoeditor.drawable.button.TextLabelDrawable;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

public class DrawableUtility {

	/**
	 * Returns the largest rectangle with the bitmap's aspect ratio that fits inside drBound,
	 * placed by gravity. Example: a 200x100 bitmap in a 300x200 bound gives h=200 and w=400, which
	 * is too wide, so w=300 and h=150; when centered, y = top + 25.
	 */
	public static Rect getDisplayBound(int bmpWidth, int bmpHeight,
			Rect drBound, int xGravity, int yGravity) {
		double aspectRatio = (double) bmpWidth / bmpHeight;

		int drawableWidth = drBound.width();
		int drawableHeight = drBound.height();
		// Inverted bounds give a negative size, which is clamped to 0 so the result is an empty
		// rect rather than a negative one.
		if (drawableWidth < 0)
			drawableWidth = 0;
		if (drawableHeight < 0)
			drawableHeight = 0;

		// fit to the height first, then shrink to the width if too wide
		int h = drawableHeight;
		int w = (int) (h * aspectRatio);
		if (w > drawableWidth) {
			w = drawableWidth;
			h = (int) (w / aspectRatio);
		}

		int x;
		// Only an exact LEFT or RIGHT value matches here; any other value, including combined
		// gravity flags, is centered.
		switch (xGravity) {
		case Gravity.LEFT:
			x = drBound.left;
			break;
		case Gravity.RIGHT:
			x = drBound.left + drawableWidth - w;
			break;
		default:
			x = drBound.left + (drawableWidth - w) / 2;
			break;
		}
		int y;
		switch (yGravity) {
		case Gravity.TOP:
			y = drBound.top;
			break;
		case Gravity.BOTTOM:
			y = drBound.top + drawableHeight - h;
			break;
		default:
			y = drBound.top + (drawableHeight - h) / 2;
			break;
		}

		return new Rect(x, y, x + w, y + h);
	}

	public static StateListDrawable getOnOffButtonDrawable(String fullAssetPathOn, String fullAssetPathOff) {
		StateListDrawable states = new StateListDrawable();
        Bitmap bmp = null;
        try {
            bmp = BitmapUtils.decodeAssetWPC(AppKeys.getContext().getAssets(), fullAssetPathOn, Bitmap.Config.ARGB_8888, BitmapUtils.getDefaultMaxPixelCount());
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable on = new BitmapDrawable(AppKeys.getContext().getResources(), bmp);
        try {
            bmp = BitmapUtils.decodeAssetWPC(AppKeys.getContext().getAssets(), fullAssetPathOff, Bitmap.Config.ARGB_8888, BitmapUtils.getDefaultMaxPixelCount());
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable off = new BitmapDrawable(AppKeys.getContext().getResources(), bmp);
		// StateListDrawable uses the first state set that matches, so the wildcard off state must
		// come last or it would hide the pressed and selected states.
		states.addState(new int[] { android.R.attr.state_pressed }, on);
		states.addState(new int[] { android.R.attr.state_selected }, on);
		states.addState(StateSet.WILD_CARD, off);
		return states;
	}

	public static LayerDrawable getOptionThumbs(String fullAssetPath, String text) {
		RoundedCanvasDrawable rcDr = new RoundedCanvasDrawable((float) LayoutSizes.cornerRadius);
		ReloadableBitmapDrawable rbDr = new ReloadableBitmapDrawable(fullAssetPath);

            TextLabelDrawable tlDr = new TextLabelDrawable(text, LayoutSizes.textHeight, Constants.OPTION_BAR_BG_COLOR);
            BorderHighlightDrawable bhDr = new BorderHighlightDrawable((float) LayoutSizes.cornerRadius, Constants.HIGHLIGHT_COLOR,
                    Constants.NAVI_BAR_BG_COLOR, LayoutSizes.thickStroke, LayoutSizes.thinStroke);
		    // Layers draw in array order: the rounded background first, then the image, the text
		    // label, and the border highlight on top.
		    Drawable[] drs = {rcDr, rbDr, tlDr, bhDr};
		return new LayerDrawable(drs);
	}
}
