/*
 * Guides the user through correcting detected face landmarks in a fixed sequence: left eye, right
 * eye, iris, outer lip, inner lip. show() installs the cropped photo and a weakly held FacePoints,
 * then every move between steps goes through goToStep. goToStep writes the dots of the step being
 * left back into FacePoints, sets the label and dot curves for the next step, and zooms the photo
 * onto that feature. The model view, dot view and eye view are registered together in one
 * SynchMatrixListener and get the same zoom limits. After the outer lip a dialog decides whether
 * the inner lip step runs or the adjustment ends and the delegate is told.
 */
package com.selverel.photoeditor.widget.adjustview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.dotview.Curve;
import com.selverel.libs.widget.dotview.DotView;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.Constants;
import com.selverel.photoeditor.common.DrawableUtility;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.data.FacePoints;
import com.selverel.photoeditor.drawable.CropDrawable;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AdjustView extends RelativeLayout implements DotView.Delegate
{
	/**
	 * Back and Next move by ordinal, so IDLE must stay first and the editing steps must stay in
	 * this order; for example, Next from IRIS (3) lands on OUTER_LIP (4).
	 */
	enum EStep { IDLE, LEFT_EYE, RIGHT_EYE, IRIS, OUTER_LIP, INNER_LIP };
	
	/**
	 * Called from finishAdjustment after the view is hidden and its drawable released; by then the
	 * last step's edits are already stored in FacePoints.
	 */
	public static interface Delegate
	{
		public void onAdjustmentComplete(AdjustView adjustView);
	}
	
	private static final String TAG = "AdjustView";
	
	ScrollZoomAnimator mAnimator;
	/**
	 * Keeps repeated Next taps on OUTER_LIP from stacking dialogs; every dialog outcome, including
	 * cancel, resets it to false.
	 */
	boolean mIsDialogShown;
	
	ImageView mImageLabel;
	TextView mTextLabel;
	BitmapView mModelView;
	EyeView mEyeView;
	DotView mDotView;
	Magnifier mMagnifier;
	ImageButton mBackButton;
	ImageButton mNextButton;
	SynchMatrixListener mZoomSyncher;

	Delegate delegate;
	
	Rect mRectLeftEye;
	Rect mRectRightEye;
	Rect mRectOuter;
	Rect mRectInner;
	Rect mRectIris;
	
	/**
	 * The caller owns the FacePoints; if it has been collected, getFacePoints returns null and
	 * every read or write of points is skipped without error.
	 */
	WeakReference<FacePoints> mFacePoints;
	/**
	 * IDLE before show() and again after finishAdjustment.
	 */
	EStep mCurrentStep;
	
	/**
	 * The pixel sizes below are filled by calculateSizes and must be set before the child views
	 * are sized or the dot view paints are built.
	 */
	int mImageLabelWidth;
	int mTextLabelWidth;
	int mButtonSize;
	int mButtonPadding;
	int mStrokeWidth;

	
	public AdjustView(Context context) 
	{
		super(context);
		init();
	}
	
	private void init()
	{
		// Attaching to this view (true) makes the layout's children findable by findViewById in
		// the rest of init.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_adjust, this, true);
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Keeps the editor above the ad container; the rule only applies when the parent is a
			// RelativeLayout holding that id.
			params.addRule(ABOVE, R.id.pe_container_admob);
			
			setLayoutParams(params);
			setBackgroundColor(Color.LTGRAY);
		}
		// Must run before the sizes and mStrokeWidth are used below, including inside
		// setupCustomPaintsForDotView.
		calculateSizes();
		
		mImageLabel = (ImageView) findViewById(R.id.adjust_iv_label);
		mImageLabel.getLayoutParams().width = mImageLabelWidth;
		mImageLabel.setScaleType(ScaleType.FIT_CENTER);
		
		mTextLabel = (TextView) findViewById(R.id.adjust_tv_label);
		mTextLabel.getLayoutParams().width = mTextLabelWidth;
		mTextLabel.setGravity(Gravity.CENTER);
		mTextLabel.setBackgroundColor(0x70242424);
		mTextLabel.setTextColor(Color.WHITE);

		mModelView = (BitmapView) findViewById(R.id.adjust_bv_model);
		
		mEyeView = (EyeView) findViewById(R.id.adjust_ev_eye);
		// The eye view stays hidden and ignores touches until the IRIS step turns it on.
		mEyeView.setVisibility(View.INVISIBLE);
		mEyeView.allowTouch(false);
		
		mDotView = (DotView) findViewById(R.id.adjust_dv_dots);
		mDotView.easyTouch = false;
		mDotView.drawMoveLine = true;
		// Dot edits come back through curveUpdated.
		mDotView.delegate = this;
		setupCustomPaintsForDotView();

		mBackButton = (ImageButton) findViewById(R.id.adjust_btn_back);
		mBackButton.getLayoutParams().height = mButtonSize;
		mBackButton.getLayoutParams().width = mButtonSize;
		mBackButton.setBackgroundColor(Color.TRANSPARENT);
		mBackButton.setScaleType(ScaleType.FIT_CENTER);
		ViewUtility.setPaddings(mBackButton, mButtonPadding);
		
		StateListDrawable states = DrawableUtility.getOnOffButtonDrawable("asset://Icons/pe_btn_backon.png", "asset://Icons/pe_btn_backoff.png");
		mBackButton.setImageDrawable(states);
		mBackButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// On LEFT_EYE the button is hidden anyway; this guard also stops a step back to
				// IDLE. Example: IRIS (3) minus one gives RIGHT_EYE (2).
				if (!mCurrentStep.equals(EStep.LEFT_EYE))
				{
					int index = mCurrentStep.ordinal();
					index = index - 1;
					goToStep(EStep.values()[index]);
				}
			}
		});
		
		mNextButton = (ImageButton) findViewById(R.id.adjust_btn_next);
		mNextButton.getLayoutParams().height = mButtonSize;
		mNextButton.getLayoutParams().width = mButtonSize;
		mNextButton.setBackgroundColor(Color.TRANSPARENT);
		mNextButton.setScaleType(ScaleType.FIT_CENTER);
		ViewUtility.setPaddings(mNextButton, mButtonPadding);
		
		states = DrawableUtility.getOnOffButtonDrawable("asset://Icons/pe_btn_nexton.png", "asset://Icons/pe_btn_nextoff.png");
		mNextButton.setImageDrawable(states);
		mNextButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// OUTER_LIP does not advance directly; the dialog answer chooses between INNER_LIP
				// and finishing.
				if (mCurrentStep.equals(EStep.OUTER_LIP))
				{
					// ask whether the mouth is open before the inner lip step
					askIsMouthOpen();
					mDotView.performTouchCancel();
				}
				else if (mCurrentStep.equals(EStep.INNER_LIP))
				{
					finishAdjustment();
				}
				else
				{
					// Example: LEFT_EYE (1) plus one gives RIGHT_EYE (2).
					int index = mCurrentStep.ordinal();
					index = index + 1;
					goToStep(EStep.values()[index]);
				}
			}
		});
		
		// Added after the inflated children, so the magnifier is drawn above them; it reads from
		// the dot and bitmap views and takes the dot view's touch delegate.
		mMagnifier = new Magnifier(getContext());
		mMagnifier.dotView = mDotView;
		mMagnifier.bmpView = mModelView;
		mDotView.setupTouchDelegate(mMagnifier);
		addView(mMagnifier);
		
		mAnimator = new ScrollZoomAnimator(mModelView);
		mZoomSyncher = new SynchMatrixListener();
		mZoomSyncher.add(mModelView);
		mZoomSyncher.add(mDotView);
		mEyeView.addSynchMatrixListener(mZoomSyncher);
		
		mIsDialogShown = false;
		
		mCurrentStep = EStep.IDLE;
		
		// Stays hidden until show() supplies a photo and face points.
		setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Builds the feature's bounding box in image coordinates, grows it by 1.5 and asks the
	 * animator to zoom there. IDLE has no case, so dstRect stays null and no zoom happens.
	 */
	private void animateTransition(final EStep step)
	{
		FacePoints fps = getFacePoints();
		if (fps != null)
		{
			RectF dstRect = null;
			switch (step)
			{
				case LEFT_EYE:
				{
					// Seven slots: the four eye points go to 0-3 and the three brow points to 4-6.
					// assignValues calls set on each slot, so the slots have to be filled first,
					// and it throws if either array is longer than expected.
					Vector2D[] points = new Vector2D[7];
					Vector2DUtils.allocate(points);
					assignValues(points, fps.getLeftEye(), 0);
					assignValues(points, fps.getLeftBrow(), 4);
					dstRect = getFittedRectF(points);
				}
					break;
					
				case RIGHT_EYE:
				{
					Vector2D[] points = new Vector2D[7];
					Vector2DUtils.allocate(points);
					assignValues(points, fps.getRightEye(), 0);
					assignValues(points, fps.getRightBrow(), 4);
					dstRect = getFittedRectF(points);
				}
					break;

				case IRIS:
				{
					// One box that covers both irises, because a single EyeView edits both at
					// once.
					dstRect = getIrisRect(fps);
				}
					break;

				case OUTER_LIP:
				{
					Vector2D[] points = fps.getOuterLip();
					dstRect = getFittedRectF(points);
				}
					break;

				case INNER_LIP:
				{
					Vector2D[] points = fps.getInnerLip();
					dstRect = getFittedRectF(points);
				}
					break;
	
			}
			
			if (dstRect != null)
			{
				GeneralUtility.expandRectF(dstRect, 1.5f);
				mAnimator.zoomTo(dstRect, 0.5);
			}
		}
	}
	
	/**
	 * Copies values into the existing objects of target, starting at start. The length check runs
	 * first, so nothing is copied on failure: 3 values at start 4 need 7 slots, so a 7-slot target
	 * passes and start 5 throws.
	 */
	private static void assignValues(Vector2D[] target, Vector2D[] values, int start)
	{
		if (target.length < values.length + start)
		{
			throw new ArrayIndexOutOfBoundsException("target is too short " + target.length + ". Required length " + (values.length + start));
		}
		int size = values.length;
		for (int i = 0; i < size; i++)
		{
			target[start + i].set(values[i]);
		}
	}
	
	// ######################################################################################
	// calculateSizes
	// ######################################################################################
	private void calculateSizes()
	{
		// The image label takes 30% of the screen width and the text label the rest, so together
		// they span the full width.
		double screenWidth = DeviceInfo.getScreenWidth();
		double ppc = DeviceInfo.ppc();
		
		mImageLabelWidth = (int) (0.30 * screenWidth );
		mTextLabelWidth = (int) screenWidth - mImageLabelWidth;
		
		// For example, with a 1080 px screen the ideal button is 162 px; if ppc were 150 the
		// allowed range is 150-300 and 162 is kept. The padding is then 162 / 8 = 20.
		mButtonSize = (int) LayoutSizes.clampValue((0.15 * screenWidth),	// Ideal value
                1.0 * ppc,														// Min value
                2.0 * ppc														// Max value
                );
		
		mButtonPadding = mButtonSize/8;
		
		mStrokeWidth = DeviceInfo.dpToPixels(2);
	}
	
	/**
	 * Axis-aligned bounding box of the points, converted from MFRect position and extent into
	 * RectF edges.
	 */
	private RectF getFittedRectF(Vector2D[] points)
	{
		MFRect fitRect = new MFRect(points);
		return new RectF(fitRect.x, fitRect.y, fitRect.right(), fitRect.bottom());
	}
	
	// ######################################################################################
	// finishAdjustment
	// ######################################################################################
	private void finishAdjustment()
	{
		// Going to IDLE first saves the current step's dots into FacePoints and clears the dot
		// view before the delegate reads the data.
		goToStep(EStep.IDLE);
		
		setVisibility(View.GONE);
		// Drops the CropDrawable, so the photo is no longer held by this view.
		mModelView.setDrawable(null);
		
		if (delegate != null)
			delegate.onAdjustmentComplete(this);
	}
	
	// ######################################################################################
	// getIrisRect
	// ######################################################################################
	private RectF getIrisRect(final FacePoints fps)
	{
		Vector2D leftCenter = fps.getIrisCenter(true);
		Vector2D rightCenter = fps.getIrisCenter(false);
		// Only the left iris radius is used, for both eyes.
		int irisRadius = fps.getIrisRadius(true);
		
		RectF rectF = new RectF();
		// The box spans both centres, padded by the radius. Example: centres (100,200) and
		// (300,210) with radius 20 give left 80, top 180, right 320, bottom 230.
		rectF.left = Math.min(leftCenter.x, rightCenter.x) - irisRadius;
		rectF.top = Math.min(leftCenter.y, rightCenter.y) - irisRadius;
		rectF.right = Math.max(leftCenter.x, rightCenter.x) + irisRadius;
		rectF.bottom = Math.max(leftCenter.y, rightCenter.y) + irisRadius;
		
		return rectF;
	}
	
	
	// ######################################################################################
	// getFacePoints
	// ######################################################################################
	private FacePoints getFacePoints()
	{
		FacePoints fps = null;
		if (mFacePoints != null)
		{
			fps = mFacePoints.get();
		}
		
		return fps;
	}
	
	// ######################################################################################
	// goToStep
	// ######################################################################################
	private void goToStep(EStep nextStep)
	{
		// Does nothing for the current step. Saving must happen before setupCurvesForDotView,
		// because that call clears the dot view. Leaving IDLE or IRIS finds no curves, so only a
		// log line is written.
		if (mCurrentStep != nextStep)
		{
			// Leave current step
			updateFacePointsFromDotView(mCurrentStep);
			switch (mCurrentStep)
			{
				case LEFT_EYE:
					// Restores the back button that entering LEFT_EYE hid.
					mBackButton.setVisibility(View.VISIBLE);
					break;
					
				case RIGHT_EYE:
					break;
					
				case IRIS:
					mEyeView.setVisibility(View.INVISIBLE);
					mEyeView.allowTouch(false);
					// Iris edits live in the eye view, not in the dot view, so they are saved here
					// when IRIS is left.
					updateIrisDataFromEyeView();
					break;
					
				case OUTER_LIP:
					break;
					
				case INNER_LIP:
					break;
			}

			// Enter the next step
			switch (nextStep)
			{
				case LEFT_EYE:
					setupTopLabel("asset://Adjust/0_LeftEye.png", getResources().getString(R.string.adjust_left_eye));
					mBackButton.setVisibility(View.INVISIBLE);
					break;
					
				case RIGHT_EYE:
					setupTopLabel("asset://Adjust/1_RightEye.png", getResources().getString(R.string.adjust_right_eye));
					break;
					
				case IRIS:
					setupTopLabel("asset://Adjust/2_Iris.png", getResources().getString(R.string.adjust_iris));
					mEyeView.setVisibility(View.VISIBLE);
					mEyeView.allowTouch(true);
					break;
					
				case OUTER_LIP:
					setupTopLabel("asset://Adjust/3_OuterLip.png", getResources().getString(R.string.adjust_outer_mouth));
					break;
					
				case INNER_LIP:
					setupTopLabel("asset://Adjust/4_InnerLip.png", getResources().getString(R.string.adjust_inner_mouth));
					break;
			}
			
			// Set before the curves are built so that curveUpdated sees the new step.
			mCurrentStep = nextStep;
			
			setupCurvesForDotView(nextStep);
			
			// Animation of transition
			animateTransition(nextStep);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
	}
	
	private void prepareEyeView()
	{
		// Seeds the eye view with the detected left radius and both centres; show() calls this
		// before the first step.
		FacePoints fps = getFacePoints();
		if (fps != null)
		{
			mEyeView.setDefaultIrisRadius(fps.getIrisRadius(true));
			Vector2D left = fps.getIrisCenter(true);
			Vector2D right = fps.getIrisCenter(false);
			mEyeView.setIrisLocations(left, right);
		}
	}
	
	// ######################################################################################
	// setMaxZoom
	// ######################################################################################
	public void setMaxZoom(float maxZoom)
	{
		// The same limit goes to all three views, so none can zoom past the others.
		mModelView.setMaxZoom(maxZoom);
		mDotView.setMaxZoom(maxZoom);
		mEyeView.setMaxZoom(maxZoom);
	}
	
	// ######################################################################################
	// setMinZoom
	// ######################################################################################
	public void setMinZoom(float minZoom)
	{
		mModelView.setMinZoom(minZoom);
		mDotView.setMinZoom(minZoom);
		mEyeView.setMinZoom(minZoom);
	}
	
	// ######################################################################################
	// setupCurvesForDotView
	// ######################################################################################
	private void setupCurvesForDotView(final EStep step)
	{
		// The dot view is cleared even when FacePoints is gone. The offsets and counts here must
		// match those in updateFacePointsFromDotView so edited points return to the same slots in
		// FacePoints. IRIS and IDLE add no curves.
		mDotView.clear();
		FacePoints fps = getFacePoints();
		if (fps != null)
		{
			final Vector2D[] allPoints = fps.getAllFacePoints();
			switch (step)
			{
				case LEFT_EYE:
					mDotView.addCurve(allPoints, 0, 4, true);
					mDotView.addCurve(allPoints, 8, 3, false);
					break;
					
				case RIGHT_EYE:
					mDotView.addCurve(allPoints, 4, 4, true);
					mDotView.addCurve(allPoints, 11, 3, false);
					break;
					
				case OUTER_LIP:
					mDotView.addCurve(allPoints, 14, 7, true);
					break;
					
				case INNER_LIP:
					mDotView.addCurve(allPoints, 21, 4, true);
					break;
			}
			mDotView.invalidate();
		}
	}
	
	// ######################################################################################
	// setupCustomPaintsForDotView
	// ######################################################################################
	private void setupCustomPaintsForDotView()
	{
		final Paint normalCurvePaint = new Paint();
		normalCurvePaint.setAntiAlias(true);
		normalCurvePaint.setStyle(Style.STROKE);
		normalCurvePaint.setColor(Color.BLACK);
		normalCurvePaint.setStrokeWidth(mStrokeWidth);

		final Paint normalDotPaint = new Paint();
		normalDotPaint.setAntiAlias(true);
		normalDotPaint.setStyle(Style.FILL);
		normalDotPaint.setColor(Color.RED);
		normalDotPaint.setStrokeWidth(0);

		final Paint highlightDotPaint = new Paint(normalDotPaint);
		highlightDotPaint.setColor(Color.WHITE);

		final Paint highlightAreaPaint = new Paint();
		highlightAreaPaint.setAntiAlias(true);
		highlightAreaPaint.setStyle(Style.FILL_AND_STROKE);
		highlightAreaPaint.setColor(Constants.ADJUST_FILL_COLOR);
		highlightAreaPaint.setStrokeWidth(0);
		
		final Paint openPaint = new Paint();
		openPaint.setAntiAlias(true);
		openPaint.setStyle(Style.STROKE);
		openPaint.setColor(Constants.ADJUST_FILL_COLOR);
		openPaint.setStrokeWidth(3 * mStrokeWidth);
		openPaint.setStrokeCap(Cap.ROUND);

		// The curve paint is passed in two slots. openPaint's width is overridden later, when
		// show() calls setOpenPaintStrokeWidth with the brow width.
		mDotView.setCustomPaints(normalCurvePaint, normalCurvePaint, normalDotPaint, highlightDotPaint, null, highlightAreaPaint, openPaint, null);
	}
	
	// ######################################################################################
	// setDelegate
	// ######################################################################################
	public void setDelegate(Delegate del)
	{
		delegate = del;
	}
	
	// ######################################################################################
	// setupTopLabel
	// ######################################################################################
	private void setupTopLabel(String assetPath, String textLabel)
	{
		Bitmap bmp = null;
		try 
		{
			// A failed decode is only printed here; the null check below then turns it into a
			// RuntimeException.
			bmp = BitmapUtils.decodeAsset(getContext().getAssets(), assetPath, Config.RGB_565, 256);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if (bmp == null)
		{
			throw new RuntimeException("Failed to load bitmap " + assetPath);
		}
		
		double aspectRatio = GeneralUtility.getAspectRatio(bmp);
		// Height follows the bitmap's aspect ratio at the fixed label width, for example 324 / 2.0
		// = 162. The text label is given the same height so both sit in one row.
		int imageLabelHeight = (int) (mImageLabelWidth/aspectRatio);
		
		mImageLabel.getLayoutParams().height = imageLabelHeight;
		mImageLabel.setImageBitmap(bmp);

		mTextLabel.getLayoutParams().height = imageLabelHeight;
		mTextLabel.setText(textLabel);
	}
	
	// ######################################################################################
	// show
	// ######################################################################################
	public void show(Bitmap bmp, Rect bmpCrop, FacePoints fps)
	{
		// fps must not be null, because getBrowWidth is called on it directly. The dot and eye
		// views get the full bitmap size, not the crop size. The final goToStep only sets up
		// LEFT_EYE when the view is in a different step, such as IDLE after init or
		// finishAdjustment.
		CropDrawable dr = new CropDrawable(bmp, bmpCrop);
		mModelView.setDrawable(dr);
		
		mFacePoints = new WeakReference<FacePoints>(fps);
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		mDotView.setContentSize(width, height);
		mEyeView.setContentSize(width, height);
		
		prepareEyeView();

		setVisibility(View.VISIBLE);
		
		mModelView.fitContents();

		mDotView.setOpenPaintStrokeWidth(fps.getBrowWidth());
		
		goToStep(EStep.LEFT_EYE);
	}
	
	// ######################################################################################
	// askIsMouthOpen
	// ######################################################################################
	private void askIsMouthOpen()
	{
		// Yes marks the mouth open and moves to INNER_LIP, which also saves the outer lip. No
		// marks it closed and finishes, and finishAdjustment saves the outer lip through
		// goToStep(IDLE). Cancel keeps the user on OUTER_LIP.
		if (!mIsDialogShown)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setTitle(getResources().getString(R.string.adjust_dialog_title))
				   .setMessage(getResources().getString(R.string.adjust_dialog_message))
				   .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() 
				   {
					   @Override
					   public void onClick(DialogInterface dialog, int which) 
					   {
						   // open mouth. Go ahead to inner lip
						   updateIsMouthOpen(true);
						   goToStep(EStep.INNER_LIP);
						   
						   mIsDialogShown = false;
					   }
				   })
				   .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() 
				   {
					   @Override
					   public void onClick(DialogInterface dialog, int which) 
					   {
						   // closed mouth. no need to go ahead
						   updateIsMouthOpen(false);
						   finishAdjustment();
						   
						   mIsDialogShown = false;
					   }
				   })
				   .setOnCancelListener(new DialogInterface.OnCancelListener()
				   {
					   @Override
					   public void onCancel(DialogInterface dialog) 
					   {
						   mIsDialogShown = false;
					   }
				   });
			
			AlertDialog alert = builder.create();
			alert.show();
			
			// Set after show() returns; the button listeners run later on the UI thread and clear
			// it.
			mIsDialogShown = true;
		}
	}
	
	// ######################################################################################
	// updateFacePointsFromDotView
	// ######################################################################################
	private void updateFacePointsFromDotView(final EStep step)
	{
		FacePoints fps = getFacePoints();
		if (fps != null)
		{
			// True while in IDLE or IRIS, because no curves are added for those steps.
			if (mDotView.getCurvesCount() <= 0)
			{
				Log.d(TAG, "No curve added to dot view.");
			}
			else
			{
				switch (step)
				{
					case LEFT_EYE:
					{
						// Curve 0 is the eye and curve 1 the brow, matching the order in which
						// setupCurvesForDotView adds them.
						Vector2D[] curve = Vector2D.toVector2Ds(mDotView.getPoints(0));
						fps.setFacePoints(curve, 0, 4);
						curve = Vector2D.toVector2Ds(mDotView.getPoints(1));
						fps.setFacePoints(curve, 8, 3);
					}
						break;
						
					case RIGHT_EYE:
					{
						Vector2D[] curve = Vector2D.toVector2Ds(mDotView.getPoints(0));
						fps.setFacePoints(curve, 4, 4);
						curve = Vector2D.toVector2Ds(mDotView.getPoints(1));
						fps.setFacePoints(curve, 11, 3);
					}
						break;
						
					case OUTER_LIP:
					{
						Vector2D[] curve = Vector2D.toVector2Ds(mDotView.getPoints(0));
						fps.setFacePoints(curve, 14, 7);
					}
						break;
						
					case INNER_LIP:
					{
						Vector2D[] curve = Vector2D.toVector2Ds(mDotView.getPoints(0));
						fps.setFacePoints(curve, 21, 4);
					}
						break;
				}
			}			
		}
	}
	
	// ######################################################################################
	// updateIrisDataFromEyeView
	// ######################################################################################
	private void updateIrisDataFromEyeView()
	{
		FacePoints fps = getFacePoints();
		if (fps != null)
		{
			// The eye view has one radius, and it is written to both eyes.
			int r = mEyeView.getIrisRadius();
			fps.setIrisRadius(r, true);
			fps.setIrisRadius(r, false);
			
			Vector2D[] centers = mEyeView.getIrisCenters();
			// Index 0 is stored as left and index 1 as right, the same order prepareEyeView passes
			// to setIrisLocations.
			fps.setIrisCenter(centers[0].x, centers[0].y, true);
			fps.setIrisCenter(centers[1].x, centers[1].y, false);
		}
	}
	
	// ######################################################################################
	// updateIsMouthOpen
	// ######################################################################################
	private void updateIsMouthOpen(boolean isOpen)
	{
		FacePoints fps = getFacePoints();
		if (fps != null)
		{
			fps.setIsMouthOpen(isOpen);
		}
	}
	
	// ######################################################################################
	// from Delegate
	// ######################################################################################
	@Override
	public boolean curveUpdated(DotView dotView, int curveIndex, Curve curve, Path path) 
	{
		// Each step that shows curves runs xAvgControls on the edited curve and returns true. IDLE
		// and IRIS return false.
		boolean updated = false;
		switch (mCurrentStep)
		{
			case LEFT_EYE:
			case RIGHT_EYE:
				curve.xAvgControls();
				updated = true;
				break;
				
			case OUTER_LIP:
				curve.xAvgControls();
				updated = true;
				break;
				
			case INNER_LIP:
				curve.xAvgControls();
				updated = true;
				break;
		}
		
		return updated;
	}
}
