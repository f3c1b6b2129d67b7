package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

/**
 * Draws an asset bitmap that is held only while the drawable is shown: it is decoded on the first
 * draw after becoming visible and dropped when setVisible(false) hides it. Only the image size is
 * read up front, so the intrinsic size is known before the pixels are.
 */
public class ReloadableBitmapDrawable extends Drawable {

	String mAssetPath;
	Bitmap mBitmap;
	int mWidth = -1;
	int mHeight = -1;
	Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * @param fullAssetPath an asset path such as "asset://Frames/thumb1.png"
	 */
	public ReloadableBitmapDrawable(String fullAssetPath) {
		mAssetPath = fullAssetPath;
		BitmapFactory.Options bounds = BitmapUtils.decodeBoundsFromAsset(AppKeys.getContext().getAssets(), fullAssetPath);
		if (bounds != null) {
			mWidth = bounds.outWidth;
			mHeight = bounds.outHeight;
		}
	}

	/**
	 * Makes the drawables of the image views in container follow the scrolling: before each draw
	 * of the window, a ReloadableBitmapDrawable (also inside a LayerDrawable) is shown while its
	 * view is on screen and hidden, so released, while it is scrolled out or hidden.
	 * @param recursive whether image views inside child groups are followed too
	 */
	public static void makeScrollReloadable(final ViewGroup container, final boolean recursive) {
		container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			final Rect mVisible = new Rect();

			@Override
			public boolean onPreDraw() {
				update(container);
				return true;
			}

			private void update(ViewGroup group) {
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					if (child instanceof ImageView) {
						boolean shown = child.isShown() && child.getLocalVisibleRect(mVisible);
						setShown(((ImageView) child).getDrawable(), shown);
					} else if (recursive && child instanceof ViewGroup) {
						update((ViewGroup) child);
					}
				}
			}
		});
	}

	private static void setShown(Drawable d, boolean shown) {
		if (d instanceof ReloadableBitmapDrawable) {
			d.setVisible(shown, false);
		} else if (d instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) d;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				setShown(layers.getDrawable(i), shown);
			}
		}
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		if (!visible) {
			mBitmap = null;
		}
		return super.setVisible(visible, restart);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!isVisible()) {
			return;
		}
		if (mBitmap == null) {
			try {
				mBitmap = BitmapUtils.decodeAssetWPC(AppKeys.getContext().getAssets(), mAssetPath,
						Bitmap.Config.ARGB_8888, BitmapUtils.getDefaultMaxPixelCount());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
}
