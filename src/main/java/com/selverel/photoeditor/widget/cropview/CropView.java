/*
 * Shows a bitmap region in a BitmapView under a RectSelectView so the user can pick a crop
 * rectangle, with a bottom bar of aspect-ratio buttons and an orientation button. show() maps the
 * bitmap bounds and face box into view coordinates through the BitmapView's inner matrix and hands
 * them to the select view. Ratio buttons go through setRatioMode, which pushes an aspect ratio to
 * the select view. The select view reports back through onRectSelectedUpdated, which toggles the
 * warning and the orientation button. done() opens a dialog whose Yes maps the selection back
 * through the inverted matrix and passes it to the delegate.
 */
package com.selverel.photoeditor.widget.cropview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.widget.BitmapView;
import com.selverel.math.MatrixUtils;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.drawable.CropDrawable;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

/**
 * Implements RectSelectView.Delegate so the select view can report whether its rectangle still
 * holds the face box and whether it can rotate.
 */
public class CropView extends RelativeLayout implements RectSelectView.Delegate   {
	private static final String TAG = "CropView";
	/**
	 * May be null; every callback checks it and simply skips notification when unset.
	 */
	Delegate delegate;

	ImageButton mOrientBtn;
	RectSelectView mRectSelectView;
	/**
	 * Ratio last applied; reverts to NONE when the select view rejects a ratio, and gates the
	 * orientation button.
	 */
	Ratio mRatio;
	/**
	 * Last containsFacebox value reported by the select view; starts true and is what the delegate
	 * receives on confirm.
	 */
	boolean mContainFacebox;
	/**
	 * When true, done() opens no dialog, so the view stays shown.
	 */
	boolean mForceVisible;

    // layout sizes
    final int MIN_PIXELS = DeviceInfo.dpToPixels(40);
    /**
     * Layout sizes below are filled once by calculateSizes() from screen width and LayoutSizes.
     */
    int mRatioWidth;
    int mOrientationWidth;
    int mBarHeight;
    int mTopHalfHeight;
    int mBtmHalfHeight;
    int mRatioPad;
    int mRatioBtnPad;
    int mOrientBtnPad;
    float mTextSize;


	
	public CropView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Order matters here: sizes are computed before any view is sized, and mOrientBtn is created
	 * before the final setRatioMode call, which dereferences it.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_crop, this, true);
		
		// Fills the parent but sits above the sibling with id pe_hsv_main.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.pe_hsv_main);
		
		setLayoutParams(params);
		setBackgroundColor(Color.LTGRAY);

        // Must precede getSizeOfRatioButtons and every layout-param assignment below, which read
        // these fields.
        calculateSizes();

		BitmapView bv = (BitmapView) findViewById(R.id.crop_bv_model);
		bv.autoFitMethod = BitmapView.FIT | BitmapView.SIZE_FROM_DRAWABLE;
		
		mRectSelectView = (RectSelectView) findViewById(R.id.crop_rsv_select);
		mRectSelectView.setDelegate(this);
		
		TextView warning = (TextView) findViewById(R.id.crop_tv_warning);
		// Vertical padding equals one text size above and below the warning text.
		warning.setPadding(0, (int) mTextSize, 0, (int) mTextSize);
		warning.setBackgroundColor(0x70242424);
		warning.setTextColor(Color.WHITE);
		warning.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		warning.setVisibility(View.INVISIBLE);
		
		LinearLayout bottomcontainer = (LinearLayout) findViewById(R.id.crop_container_bottom);
		bottomcontainer.setBackgroundColor(0xa0242424);
		
		TextView ratio = (TextView) findViewById(R.id.crop_tv_ratio);
		ratio.getLayoutParams().width = mRatioWidth;
		ratio.getLayoutParams().height = mTopHalfHeight;
		ratio.setTextColor(Color.WHITE);
		ratio.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		ratio.setTypeface(ViewUtility.getCodeBoldTypeFace());
		
		TextView orientation = (TextView) findViewById(R.id.crop_tv_orientation);
		orientation.getLayoutParams().width = mOrientationWidth;
		orientation.getLayoutParams().height = mTopHalfHeight;
		orientation.setTextColor(Color.WHITE);
		orientation.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		orientation.setTypeface(ViewUtility.getCodeBoldTypeFace());

		
		LinearLayout ratiocontainer = (LinearLayout) findViewById(R.id.crop_container_ratio);
		ratiocontainer.getLayoutParams().width = mRatioWidth;
		ratiocontainer.getLayoutParams().height = mBtmHalfHeight;
		ratiocontainer.setGravity(Gravity.CENTER);
		
		// Order must match the listeners below: index 0 to R_11, 1 to R_43, 2 to R_1610, 3 to
		// R_169, 4 to R_2351.
		final String[] assets = {
				"asset://Icons/pe_btn_crop11.png",
				"asset://Icons/pe_btn_crop43.png",
				"asset://Icons/pe_btn_crop1610.png",
				"asset://Icons/pe_btn_crop169.png",
				"asset://Icons/pe_btn_crop2351.png",
				};
		
		Point[] szs = getSizeOfRatioButtons(assets);
		// Each listener toggles: unselectAllRatioButtons clears every button and resets to NONE,
		// so tapping the selected button just turns it off; tapping another selects it and applies
		// its ratio, unselecting it again if the select view rejects that ratio.
		addRatioButton(ratiocontainer, assets[0], szs[0].x, szs[0].y, new Paddings(mRatioBtnPad, 0, mRatioBtnPad, 0), 
				new OnClickListener() {
			public void onClick(View v) {
				boolean wasSelected = v.isSelected();
				
				unselectAllRatioButtons();
				
				if (!wasSelected) {
					v.setSelected(true);
					boolean success = setRatioMode(Ratio.R_11);
					
					if (!success) {
						v.setSelected(false);
					}
				}
			}
		});
		addRatioButton(ratiocontainer, assets[1], szs[1].x, szs[1].y, new Paddings(mRatioBtnPad, 0, mRatioBtnPad, 0), 
				new OnClickListener() {
			public void onClick(View v) {
				boolean wasSelected = v.isSelected();
				
				unselectAllRatioButtons();
				
				if (!wasSelected) {
					v.setSelected(true);
					boolean success = setRatioMode(Ratio.R_43);
					
					if (!success) {
						v.setSelected(false);
					}
				}
			}
		});
		addRatioButton(ratiocontainer, assets[2], szs[2].x, szs[2].y, new Paddings(mRatioBtnPad, 0, mRatioBtnPad, 0), 
				new OnClickListener() {
			public void onClick(View v) {
				boolean wasSelected = v.isSelected();
				
				unselectAllRatioButtons();
				
				if (!wasSelected) {
					v.setSelected(true);
					boolean success = setRatioMode(Ratio.R_1610);
					
					if (!success) {
						v.setSelected(false);
					}
				}
			}
		});
		addRatioButton(ratiocontainer, assets[3], szs[3].x, szs[3].y, new Paddings(mRatioBtnPad, 0, mRatioBtnPad, 0), 
				new OnClickListener() {
			public void onClick(View v) {
				boolean wasSelected = v.isSelected();
				
				unselectAllRatioButtons();
				
				if (!wasSelected) {
					v.setSelected(true);
					boolean success = setRatioMode(Ratio.R_169);
					
					if (!success) {
						v.setSelected(false);
					}
				}
			}
		});		
		addRatioButton(ratiocontainer, assets[4], szs[4].x, szs[4].y, new Paddings(mRatioBtnPad, 0, mRatioBtnPad, 0), 
				new OnClickListener() {
			public void onClick(View v) {
				boolean wasSelected = v.isSelected();
				
				unselectAllRatioButtons();
				
				if (!wasSelected) {
					v.setSelected(true);
					boolean success = setRatioMode(Ratio.R_2351);
					
					if (!success) {
						v.setSelected(false);
					}
				}
			}
		});
		
		LinearLayout orientcontainer = (LinearLayout) findViewById(R.id.crop_container_btmright);
		// Placed in a separate container, so unselectAllRatioButtons never touches it; its enabled
		// and selected state comes only from enableOrientationButton.
		mOrientBtn = addRatioButton(orientcontainer, "asset://Icons/pe_btn_orientation.png", mOrientationWidth, mBtmHalfHeight, 
				new Paddings(0, mOrientBtnPad, 0, mOrientBtnPad), new OnClickListener() {
			public void onClick(View v) {
				if (v.isEnabled())
					mRectSelectView.flipAspectRatio();
			}
		});

        // Defaults until the select view reports otherwise.
        mContainFacebox = true;
        mForceVisible = false;
		
		// Starts hidden; show() only does its setup while the view is not VISIBLE.
		setVisibility(View.INVISIBLE);

		// Safe only now, because setRatioMode calls enableOrientationButton, which needs
		// mOrientBtn.
		setRatioMode(Ratio.NONE);
	}
	
	public void setForceVisible(boolean truth) {
		mForceVisible = truth;
	}
	
	enum Ratio {
		NONE,
		R_11,
		R_43,
		R_169,
		R_1610,
		R_2351
	}
	
	// applies the aspect ratio; falls back to NONE if the select view rejects it
	private boolean setRatioMode(Ratio mode) {
		// Set before the switch so the switch reads it; overwritten with NONE below on failure.
		mRatio = mode;
		boolean success;
		
		switch(mRatio) {			
		case R_11:
			// Each value is the ratio's short side over its long side, e.g. 16:10 gives 10/16 =
			// 0.625 and 4:3 gives 0.75; -1 marks free selection.
			success = mRectSelectView.setAspectRatio(1.0f);
			break;
		case R_1610:
			success = mRectSelectView.setAspectRatio(10.0f/16);
			break;
		case R_169:
			success = mRectSelectView.setAspectRatio(9.0f/16);
			break;
		case R_2351:
			success = mRectSelectView.setAspectRatio(0.42553192f);
			break;
		case R_43:
			success = mRectSelectView.setAspectRatio(3.0f/4);
			break;			
		default:
		case NONE:
			success = mRectSelectView.setAspectRatio(-1.0f);
			break;
		}
		// On rejection only mRatio is reset; the caller sees false and unselects its button.
		if (!success) mRatio = Ratio.NONE;
		
		
		// Free and square selections have no orientation to swap, so the button is disabled for
		// them.
		if (mRatio == Ratio.NONE || mRatio == Ratio.R_11) {
			enableOrientationButton(false);
		} else {
			boolean b = mRectSelectView.canRectSelectedRotate();
			enableOrientationButton(b);
		}
		return success;
	}
	
	/**
	 * Walks only the ratio container's children, then resets the mode to NONE, so every ratio
	 * click starts from a free selection.
	 */
	private void unselectAllRatioButtons() {
		LinearLayout ls = (LinearLayout) findViewById(R.id.crop_container_ratio);
		
		for (int i = 0; i < ls.getChildCount(); i ++) {
			View v = ls.getChildAt(i);
			v.setSelected(false);
		}
		setRatioMode(Ratio.NONE);
	}
	
	/**
	 * Example with screen width 1080 and optnHeight 200: ratio area 702, orientation area 378, top
	 * half 60, bottom half 140, ratio pad 70, button pad 8, orientation pad 14.
	 */
	private void calculateSizes() {
		final double dw = DeviceInfo.getScreenWidth();
				
		mRatioWidth = (int) (0.65 * dw);
		mOrientationWidth = (int) dw - mRatioWidth;
		mBarHeight = LayoutSizes.optnHeight;
		mTopHalfHeight = (int)(0.3 * mBarHeight);
		mBtmHalfHeight = mBarHeight - mTopHalfHeight;
		mRatioPad = (int) (mRatioWidth * 0.1);
		mRatioBtnPad = mRatioPad/8;
		mOrientBtnPad = mBtmHalfHeight/10;
		mTextSize = LayoutSizes.defaultTextSize;
	}
	
	/**
	 * Plain holder for the four padding values passed to addRatioButton.
	 */
	class Paddings {
		public int left, top, right, bottom;
		public Paddings() { left = top = right = bottom = 0; }
		public Paddings(int _left, int _top, int _right, int _bottom) {
			left = _left;
			top = _top; 
			right = _right; 
			bottom = _bottom;
		}
	}

	/**
	 * Builds an ImageButton whose image is the decoded asset when pressed or selected and a
	 * dark-tinted copy otherwise, adds it to the container and returns it.
	 */
	private ImageButton addRatioButton(LinearLayout container, String assetfile, int w, int h, Paddings pad, OnClickListener listener) {	
		ImageButton b = new ImageButton(getContext());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
		p.gravity = Gravity.CENTER;
		b.setLayoutParams(p);
		b.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		b.setScaleType(ImageView.ScaleType.FIT_CENTER);
		b.setBackgroundColor(Color.TRANSPARENT);
		
		StateListDrawable ds = new StateListDrawable();
		
		BitmapDrawable active = null, passive = null;
		{
			Bitmap bmp = null;
			try {
				// Caps decoded size by pixel count, so large assets are downsampled on decode.
				int npixels = BitmapUtils.getPixelCountFromSize(256, 48.0);
		        bmp = BitmapUtils.decodeAssetWPC(AppKeys.getContext().getAssets(), 
		        		assetfile, Bitmap.Config.ARGB_8888, npixels);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// passive/non-pressed version
	        int color = 0xff303030;               
	        // SRC_ATOP with an opaque color repaints every visible pixel in that color while
	        // keeping the source alpha, giving a dark silhouette of the icon.
	        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	        Paint paint = new Paint();
	        paint.setColorFilter(filter);
	        
	        Bitmap dstBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(dstBitmap);
	        canvas.drawBitmap(bmp, 0, 0, paint);
	        
	        active = new BitmapDrawable(getResources(), bmp);
	        passive = new BitmapDrawable(getResources(), dstBitmap);
		}
		
		// StateListDrawable uses the first matching entry, so the wildcard fallback must come last
		// or it would shadow pressed and selected.
		ds.addState(new int[] { android.R.attr.state_pressed }, active);
		ds.addState(new int[] { android.R.attr.state_selected }, active);
		ds.addState(StateSet.WILD_CARD, passive);
		b.setImageDrawable(ds);
		b.setOnClickListener(listener);
		
		container.addView(b);
		return b;
	}
	
	/**
	 * Selected is set together with enabled so the button shows its active image exactly when it
	 * can be used.
	 */
	private void enableOrientationButton(boolean b) {
		mOrientBtn.setEnabled(b);
		mOrientBtn.setSelected(b);
	}
	
	// scales the ratio buttons to the bottom bar height and fits them into the ratio container width
	private Point[] getSizeOfRatioButtons(String[] assetfiles) {
		// Each button first gets the bottom-half height and a width from its asset's aspect ratio,
		// then all are scaled by one factor so their total width fits the ratio area minus its pad
		// and the per-button side pads.
		int count = assetfiles.length;
		Point[] results = new Point[count];
		int totalw = 0;
		
		for (int i = 0;  i < count; i ++) {
			BitmapFactory.Options optn = BitmapUtils.decodeBoundsFromAsset(getResources().getAssets(), assetfiles[i]);
			results[i] = new Point (optn.outWidth, optn.outHeight);
			
			double aspectRatio = (double) optn.outWidth / optn.outHeight;
			results[i].x = (int) (mBtmHalfHeight * aspectRatio);
			results[i].y = mBtmHalfHeight;
			totalw += results[i].x;
		}
		
		// Example: width 702, pad 70, button pad 8, five buttons, so 552 is left; if the unscaled
		// widths total 700, r is about 0.789, and each button gets its scaled width plus 16.
		double r = (mRatioWidth - mRatioPad - (2 * mRatioBtnPad * count)) / (double) totalw;
		
		for (int i = 0; i < count; i ++) {
			results[i].x = (int) (results[i].x * r) + mRatioBtnPad*2;
			// Height is scaled by the same factor, so every button keeps its asset's aspect ratio.
			results[i].y = (int) (results[i].y * r);
		}
		
		return results;
	}
	
	private void hideWarning() {
		TextView txt = (TextView) findViewById(R.id.crop_tv_warning);
		txt.setVisibility(View.INVISIBLE);
	}
	
	private void showWarning() {
		TextView txt = (TextView) findViewById(R.id.crop_tv_warning);
		txt.setVisibility(View.VISIBLE);
	}
	
	public interface Delegate {
		void onCropRegionSelected(CropView caller, RectF selectedRect, boolean containsFacebox);
		void onCropViewCloseCancelled(CropView caller);
	}
	
	// asks the user whether to apply the crop, unless hidden or forced visible
	public void done() {
		// No dialog while the view is hidden.
		if (getVisibility() == View.VISIBLE) {
			if (!mForceVisible) {
				showDoneCropDialog();
			}
		}
	}
	
	private void hide() {
		// Dropping the drawable releases the view's reference to the shown bitmap.
		setVisibility(View.INVISIBLE);
		BitmapView bv = (BitmapView) findViewById(R.id.crop_bv_model);
		bv.setDrawable(null);
	}
	
	// shows the crop view for the given bitmap and face box
	public void show(Bitmap bmp, Rect bmpCropRect, RectF faceBox) {
		// A call while already visible is ignored, including a new bitmap or face box.
		if(getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			
			BitmapView modelView = (BitmapView) findViewById(R.id.crop_bv_model);
			CropDrawable dr = new CropDrawable(bmp, bmpCropRect);
			modelView.setDrawable(dr);
			modelView.fitContents();
			Log.d(TAG, String.format("AAA drawable %d x %d",dr.getIntrinsicWidth(),dr.getIntrinsicHeight()));
			Matrix mat = new Matrix();
			// Matrix mapping content coordinates to the view's display coordinates after
			// fitContents.
			modelView.getInnerTransformMatrix(mat);
			
			RectF bmpBound = new RectF(0, 0, modelView.getContentWidth(), modelView.getContentHeight());
			// Bitmap bounds on screen become the area the selection may cover.
			mat.mapRect(bmpBound);
			
			RectF fb_disp = new RectF(faceBox);
			mat.mapRect(fb_disp);
			
			mRectSelectView.setSelectBound(bmpBound);
			mRectSelectView.setFaceBox(fb_disp);
			// Converts MIN_PIXELS through the horizontal scale, e.g. 120 at scale 0.5 gives 60.
			float minPixels = MIN_PIXELS * MatrixUtils.getScaleX(mat);
            mRectSelectView.setMinPixels(minPixels);
			// Each show starts with no ratio button selected and a free selection.
			unselectAllRatioButtons();
		}
	}
	
	private void showDoneCropDialog() {
		// Three outcomes: Yes crops and hides, No hides without a crop, and Cancel or back keeps
		// the view open.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getResources().getString(R.string.crop_dialog_title))
		.setMessage(getResources().getString(R.string.crop_dialog_message))
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// map the selected rect back to content coordinates
				BitmapView modelView = (BitmapView) findViewById(R.id.crop_bv_model);
				
				Matrix mat = new Matrix();
				Matrix inv = new Matrix();
				modelView.getInnerTransformMatrix(mat);
				// Inverse maps display coordinates back into the content coordinates that show()
				// started from.
				mat.invert(inv);
				
				
				RectF rect = mRectSelectView.getRectSelected();
				inv.mapRect(rect);
				
				if (delegate != null) {
					// Uses the face-box flag from the latest selection update.
					delegate.onCropRegionSelected(CropView.this, rect, mContainFacebox);
				}
								
				// Hidden only after the delegate has the rectangle.
				hide();
			}
		})
		.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Closes without telling the delegate anything.
				hide();
			}
		})
		.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// keep the crop view open and notify the delegate
				if (delegate != null) {
					delegate.onCropViewCloseCancelled(CropView.this);
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// keep the crop view open and notify the delegate
				if (delegate != null) {
					delegate.onCropViewCloseCancelled(CropView.this);
				}
			}
		});
		builder.show();
	}

	public void onRectSelectedUpdated(RectSelectView caller,
			boolean containsFacebox, boolean canRotate) {
		
		// Stored so the confirm dialog can forward it later.
		mContainFacebox = containsFacebox;
		
		// The warning is visible exactly while the face box is outside the selection.
		if (mContainFacebox)
			hideWarning();
		else
			showWarning();
		
		// canRotate is applied only for ratios with an orientation, matching the rule in
		// setRatioMode.
		if (mRatio != Ratio.NONE && mRatio != Ratio.R_11) {
			enableOrientationButton(canRotate);
		}
	}
	
	public void setDelegate(Delegate del) {
		// Replaces any previous delegate; null turns off notifications.
		delegate = del;
	}
}
