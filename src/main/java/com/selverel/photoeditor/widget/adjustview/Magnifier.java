/*
 * Draws a circular, enlarged copy of bmpView and dotView, raised above the finger and framed by a
 * lens image, while a DotView drag is in progress. The TouchDelegate callbacks drive it: onStarted
 * turns drawing on and records positions, onChanged updates them, and onEnded turns drawing off,
 * each followed by a redraw. The public dotView and bmpView fields must be set before the first
 * drag, because onDraw uses both.
 */
package com.selverel.photoeditor.widget.adjustview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.dotview.DotView;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class Magnifier extends FrameLayout implements DotView.TouchDelegate {
	String TAG = "Magnifier";
	public DotView dotView;
	public BitmapView bmpView;
	Bitmap mLens;
	/**
	 * xMove/yMove is the point being moved, and the offsets are the touch point minus that point.
	 */
	float xOffset, yOffset, xMove, yMove;
	/**
	 * Pixel sizes set by calculateSizes.
	 */
	int magnifierRadius, distAboveFinger;
	
	boolean drawMagnifier = false;
	Paint paint = new Paint();
	Path mask = new Path();
	Matrix matrix = new Matrix();
	RectF mLensRect = new RectF();
	 
	public Magnifier(Context context) {
		super(context);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(){
		setBackgroundColor(0x00000000);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		calculateSizes();
		
		String assetPath = "asset://Others/lens.png";
		try {
			mLens = BitmapUtils.decodeAsset(getContext().getAssets(), assetPath, Bitmap.Config.ARGB_8888, 256);
		} catch (IOException e) {
			// Failing to load the lens aborts construction.
			throw new RuntimeException("Unable to load " + assetPath);			
		}
		
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB) {
			// Software layer on API 11+, since hardware-accelerated canvases there do not support
			// clipPath.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	private void calculateSizes() {
		double screenWidth = DeviceInfo.getScreenWidth(); 
		double ppc = DeviceInfo.ppc();
		

		// Screen width * 0.1, clamped between 0.5 and 1.5 times ppc(); e.g. 108 px on a 1080 px
		// screen inside that range, giving distAboveFinger 151.
		magnifierRadius = (int) LayoutSizes.clampValue(screenWidth * 0.1, ppc * 0.5, ppc * 1.5);
		distAboveFinger = (int) (magnifierRadius * 1.4);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw called " + drawMagnifier);
		
		if(drawMagnifier) {
			int sCount = canvas.save();
			float rBackup = dotView.getHighlightRadius();

			// Inside the lens the highlight is drawn at the dot's radius; the old value is
			// restored after drawing.
			dotView.setHighlightRadius(dotView.getRadius());
			
			// Enlargement is capped at 2: maxZoom 4 at current scale 1 gives 2, and at scale 3
			// gives 1.33.
			float scale = Math.min(2, dotView.getMaxZoom() / dotView.getScaleAmount());
			// The clip radius is divided by scale so the scaled circle is magnifierRadius on
			// screen, e.g. 100 / 2 = 50, drawn as 100.
			int scaleMagnifierRadius = (int) (magnifierRadius / scale);

			// These steps put the move point at the touch point lifted by distAboveFinger, then
			// scale around that point.
			canvas.translate(xOffset, yOffset - distAboveFinger);
			canvas.translate(xMove, yMove);
			canvas.scale(scale, scale);
			canvas.translate(-xMove, -yMove);
			mask.reset();
			mask.addCircle(xMove, yMove, scaleMagnifierRadius, Path.Direction.CW);
			
			canvas.clipPath(mask, Region.Op.INTERSECT);
			bmpView.draw(canvas);
			dotView.draw(canvas);
			
			// Restored before the lens is drawn, so the frame is neither scaled nor clipped.
			canvas.restoreToCount(sCount);
			dotView.setHighlightRadius(rBackup);
			
			// xMove + xOffset equals the touch x, so the 2 * magnifierRadius frame is centered on
			// the same lifted spot as the clipped circle.
			mLensRect.left   = xMove - magnifierRadius + xOffset;
			mLensRect.top    = yMove - magnifierRadius - distAboveFinger + yOffset;
			mLensRect.right  = xMove + magnifierRadius + xOffset ;
			mLensRect.bottom = yMove + magnifierRadius - distAboveFinger + yOffset;
			
			canvas.drawBitmap(mLens, null, mLensRect, null);
		}
	}

	public void setDrawMagnifier(boolean set) {
		drawMagnifier = set;
		invalidate();
	}

	@Override
	public void onStarted(Vector2D movePoint, Vector2D touchPoint) {
		setDrawMagnifier(true);
		// Positions are set right away so the first frame is drawn in place.
		onChanged(movePoint, touchPoint);
	}

	@Override
	public void onChanged(Vector2D movePoint, Vector2D touchPoint) {
		xMove = movePoint.x;
		yMove = movePoint.y;
		// Stored so the translation in onDraw moves the moved point onto the finger.
		xOffset = touchPoint.x - movePoint.x;
		yOffset = touchPoint.y - movePoint.y;
		invalidate();
	}

	@Override
	public void onEnded() {
		setDrawMagnifier(false);
	}
}
