/*
 * Runs the photo editor's single screen. A splash view gates startup; init then builds the GL
 * canvas, the top buttons, a row of navigation buttons and the option menus those buttons open,
 * and wires each control to ImageProcessor. Photos arrive through NewPhoto callbacks and pass
 * through face detection, adjustment, cropping and blemish views. They are finally rendered with
 * frame and text into a bitmap for EasyImageSharer. Navigation buttons, option menus, sliders and
 * warp buttons are found by child or list position, so the order of the setup calls in init fixes
 * those positions. Two loader overlays, a counter of pending small loads and a buffered activity
 * result coordinate work that ends on other threads or before the UI exists.
 */
package com.selverel.photoeditor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selverel.EasyImageSharer;
import com.selverel.glView;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.flurry.Flurry;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.photoeditor.widget.logoview.IOFadeDrawable;
import com.selverel.photoeditor.widget.logoview.IOLogoView;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.AppRater;
import com.selverel.photoeditor.common.Constants;
import com.selverel.photoeditor.common.DrawableUtility;
import com.selverel.photoeditor.common.Enums;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.data.FacePointsLoader;
import com.selverel.photoeditor.data.ImageProcessor;
import com.selverel.photoeditor.drawable.CropDrawable;
import com.selverel.photoeditor.drawable.button.NavigationButtonDrawable;
import com.selverel.photoeditor.feature.FloatingText;
import com.selverel.photoeditor.layout.FeatureLoader;
import com.selverel.photoeditor.layout.NewPhoto;
import com.selverel.photoeditor.layout.PhotoEditorGLView;
import com.selverel.photoeditor.widget.ClickableImageView;
import com.selverel.photoeditor.widget.FaqView;
import com.selverel.photoeditor.widget.FrameView;
import com.selverel.photoeditor.widget.LabelledSeekBar;
import com.selverel.photoeditor.widget.adjustview.AdjustView;
import com.selverel.photoeditor.widget.blemish.BlemishView;
import com.selverel.photoeditor.widget.cropview.CropView;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends SignalActivity implements NewPhoto.Delegate, FacePointsLoader.Delegate, glView.Delegate,
		FloatingText.Delegate, CropView.Delegate, AdjustView.Delegate, BlemishView.Delegate, EasyImageSharer.Delegate,
		ImageProcessor.Delegate{
	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate to choose between replaying
	 * a pending photo result, reloading saved progress, or starting fresh.
	 */
	private static final String INSTANCE_STATE_GETTING_PHOTO = "Instance_State_Getting_Photo";
	private static final String INSTANCE_STATE_SAVED_PROGRESS = "Instance_State_Saved_Progress";
	/**
	 * Keys in the "general" shared preferences file: a first-launch flag for memory-class logging,
	 * a one-time reminder shown by onAdjustSelected, and an opt-out for the pen SDK install
	 * dialog.
	 */
	private static final String PREFS_NAME_GENERAL = "general";
	private static final String PREFS_FIRST_TIME_LAUNCH = "Is_First_Time_Launch";
	private static final String PREFS_REMINDER_ADJUST = "Adjust_Remind_Blemish_Removal";
	private static final String PREFS_REMINDER_SSDK = "SSDK_Remind_Later";

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Request codes used twice: requestPermission switches on them, and they are passed to
	 * ActivityCompat.requestPermissions so the same value comes back in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSIONS_FOR_TAKE_PHOTO = 0;
    public static final int PERMISSIONS_FOR_GALLERY = 1;
    public static final int PERMISSIONS_FOR_SAVE = 2;

    /**
     * Each constant's index is the slider's position in mSliders, and setSliderValue looks sliders
     * up with SliderData.getIndex(). The numbers therefore must run densely from 0 and agree with
     * the order in which the setup methods insert sliders. BRIGHTNESS..SHARPNESS come from
     * setupEnhanceMenu, and WARP_RADIUS is inserted last by setupWarpMenu.
     */
    public enum Slider {
		BRIGHTNESS(0),
		CONTRAST(1),
		SHARPNESS(2),
		TEETH_WHITEN(3),
		EYE_ENLARGE(4),
		EYE_BRIGHTEN(5),
		CONTACT_OPACITY(6),
		JAW(7),
		NOSE(8),
		FACELIFT(9),
		FACE_SLIM(10),
		BODY_SLIM(11),
		WARP_RADIUS(12);

		int mIndex;

		Slider(int index) {
			mIndex = index;
		}

		public int index() {
			return mIndex;
		}
	}

	JNIHelper mJNIHelper;
	/**
	 * True once a photo, the default model or saved progress has been loaded. resetForNewPhoto
	 * clears it, and onBadPhotoSelected reads it to decide whether a failed pick must fall back to
	 * the default model.
	 */
	public boolean mBitmapSelected;

	boolean spenEnabled;
	AdjustView mAdjustView;
	AppRater mAppRater;
	BlemishView mBlemishView;
	CropView mCropView;
	EasyImageSharer mEasySharer;
	FaqView mFAQView;
	FeatureLoader mFeatureLoader;
	Flurry mFlurry;
	FloatingText mTextFeature;
	FrameLayout mOptionMenuContainer;
	FrameView mFrameView;
	ImageProcessor mImageProcessor;
	LinearLayout mLoadingViewFull;
	LinearLayout mLoadingViewSmall;
	NewPhoto mPhotoSelection;
	PhotoEditorGLView mPhotoEditorGLView;
	Spen spenPackage;
	ArrayList<ImageButton> mWarpButtons;
	ArrayList<LabelledSeekBar> mSliders;
	/**
	 * Cache filled by renderFinalBitmap and reused across shares while its size still matches the
	 * output. It and its canvas are set to null after an out-of-memory error so the next share
	 * allocates again.
	 */
	Bitmap mFinalBitmap;
	Canvas mFinalBitmapCanvas;
	/**
	 * onRender pushes the GL view's current matrix into this listener. It is handed to the
	 * before-image view, the frame view and the text feature so those overlays follow the GL
	 * view's pan and zoom.
	 */
	SynchMatrixListener mSynchMatrixListener;
	IOLogoView mLogoView;
	TextView mWarpDescription;
	/**
	 * Holds an activity result that arrived before init finished; init replays it once and then
	 * sets it back to null.
	 */
	ActivityResultBackup mActivityResultBackup;
	Animation mFadeInAnimation;
	Animation mFadeOutAnimation;
	/**
	 * mActivityReady stays false until init has built every view. While it is false, back presses
	 * are ignored and onActivityResult only buffers its arguments. mNeedFitContent is set for user
	 * photos and consumed once in onAdjustmentComplete.
	 */
	boolean mActivityReady = false, mNeedFitContent, mLoadSavedProgress, mEnableFacialEdit,
			mIsGettingPhoto;
	/**
	 * mLoadingCount counts showSmallLoader calls not yet matched by hideSmallLoader. It changes
	 * only on the UI thread, and the small loader fades out when it returns to zero.
	 */
	int mFilterSelected, mLoadingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivityReady = false;

		// Sets the content view and creates the GL view before the splash is drawn, so
		// findViewById below and the later init steps have a layout to work on.
		preSplashScreen();

		// A null bundle means a fresh start, so only then is the launch counted for the rating
		// prompt and both restore flags cleared. Otherwise the flags come from what
		// onSaveInstanceState wrote.
		if(savedInstanceState == null) {
			mAppRater.appLaunched();
			mIsGettingPhoto = false;
			mLoadSavedProgress = false;
		} else {
			mIsGettingPhoto = savedInstanceState.getBoolean(INSTANCE_STATE_GETTING_PHOTO, false);
			mLoadSavedProgress = savedInstanceState.getBoolean(INSTANCE_STATE_SAVED_PROGRESS, false);
		}

		mLogoView = (IOLogoView)findViewById(R.id.splash_screen);
		// When returning from the camera or gallery, or resuming saved progress, a loading image
		// is shown instead of the logo. It is decoded as RGB_565 and capped to a pixel count worth
		// a tenth of the memory class. A decode failure only logs, leaving the splash without a
		// drawable.
		if(mIsGettingPhoto || mLoadSavedProgress) {
			try {
				final int pixelCount = BitmapUtils.getPixelCountFromPercentMemClass(0.1, Bitmap.Config.RGB_565);
				final Bitmap bmp = BitmapUtils.decodeWPC(
						"asset://Others/loading.png", Bitmap.Config.RGB_565, pixelCount);
				mLogoView.setDrawable(new IOFadeDrawable(getResources(), bmp));
			}catch(IOException e) {
				Log.e(TAG, "could not find loading.png");
			}
		} else {
			mLogoView.setDrawable(new IOFadeDrawable("asset://libs/SplashScreen/logo.svg"));
		}

		// init is deferred to the splash's first draw so the logo is already on screen while the
		// heavy UI is built; doneIniting is called only after init returns. The memory check waits
		// until the splash has faded out.
		mLogoView.delegate = new IOLogoView.Delegate() {
			@Override
			public void onFirstDraw(IOLogoView ioLogoView) {
				init();
				mLogoView.doneIniting();
			}

			@Override
			public void onFadeOutDone(IOLogoView ioLogoView) {
				performMemoryCheck();
			}
		};
	}

	/**
	 * This should be called immediately
	 */
	private void preSplashScreen() {
		// setContentView must come first: the splash view, the GL container and the root layout
		// that init inflates into all come from activity_main.
		setContentView(R.layout.activity_main);

		mSynchMatrixListener = new SynchMatrixListener();
		mJNIHelper = JNIHelper.init(this);
		mEasySharer = new EasyImageSharer("PhotoEditor_", this, this);
		mAppRater = new AppRater(this);

		LayoutSizes.calculateSizes();

		// The GL view is created here, before init, because ImageProcessor and the matrix sync in
		// init depend on it and it is registered with the activity's signals up front.
		setupPhotoEditorGLView();
	}

	/**
	 * This should be called after splash screen is shown
	 */
	private void init() {
		// Inflates the rest of the UI into the root layout; every findViewById in the setup calls
		// below relies on it having run.
		setContentViewContinued();
		setupAdmob();
		setupFlurry();

		mPhotoEditorGLView.setBackgroundColor(Color.LTGRAY);
		mSliders = new ArrayList<LabelledSeekBar>();
		mWarpButtons = new ArrayList<ImageButton>();

		// Loaders, feature loader and option container are set up before the menus because menus
		// add themselves to mOptionMenuContainer and fill their rows from mFeatureLoader.
		setupLoadingView();
		setupPhotoButton();
		setupShareButton();
		setupCompareButton();
		setupNavigationMenu();

		setupFeatureLoader();
		setupOptionMenuContainer();

		// Each call below that adds to mOptionMenuContainer takes the next child index: looks 0,
		// makeups 1, enhance 2, whiten 3, eyes 4, contacts 5, facelift 6, slim 7, warp 8, filters
		// 9, frames 10, text 11. Crop and blemish add to the root view instead and take no index.
		// The navigation handlers' showOptionMenu numbers depend on this order, as does the order
		// of mSliders insertions.
		setupLooksMenu();
		setupMakeupsMenu();
		setupCropView();
		setupEnhanceMenu();
		setupBlemishView();
		setupWhitenMenu();
		setupEyesMenu();
		setupContactsMenu();
		setupFaceliftMenu();
		setupSlimMenu();
		setupWarpMenu();
		setupFilterMenu();
		setupFramesMenu();
		setupTextOption();

		setupPhotoSelection();
		setupAdjustView();
		// ImageProcessor is built last because its constructor takes the GL view and the blemish
		// view created above. Click handlers wired earlier reach it only later, at click time.
		setupImageProcessor();
		// Set before the replay below so the replayed onActivityResult reaches super instead of
		// being buffered again.
		mActivityReady = true;
		setupSpenSDK();

		// A buffered result is replayed only when the activity was restored while getting a photo
		// and the result was RESULT_OK. Otherwise saved progress is reloaded if a save was
		// recorded, and failing both the default model is started.
		if(mIsGettingPhoto && mActivityResultBackup != null && mActivityResultBackup.resultCode == Activity.RESULT_OK) {
			Log.d(TAG, "Redo onActivityResult");
			onActivityResult(mActivityResultBackup.requestCode, mActivityResultBackup.resultCode, mActivityResultBackup.data);
		} else if(mLoadSavedProgress){
			loadUserProgress();
		} else {
			mPhotoSelection.startDefaultModel();
		}

		mActivityResultBackup = null;
	}
	/**********************************************************************************************
	 ******************************************* Setup ********************************************
	 **********************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the platform options menu from being shown.
		return false;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void addFAQ(View anyView, int strId) {
		// Hover listeners exist only from API level 14, so older devices get no hover help at all.
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final String message = getString(strId);
			final View.OnHoverListener listener = new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					// mFAQView is set only by setupFAQView, which runs only when the pen feature
					// is available. Without it the hover event is left unconsumed.
					if(mFAQView == null) {
						return false;
					}
					final int action = event.getActionMasked();
					if (action == MotionEvent.ACTION_HOVER_ENTER ||
							action == MotionEvent.ACTION_HOVER_MOVE) {
						mFAQView.show(getString(R.string.faq_title), message);
					}
					if (action == MotionEvent.ACTION_HOVER_EXIT) {
						mFAQView.hide();
					}
					// Every other hover action is consumed even when it changes nothing on screen.
					return true;
				}
			};

			anyView.setOnHoverListener(listener);
		}
	}

	private void addToRootView(View view) {
		final RelativeLayout root = (RelativeLayout)findViewById(R.id.pe_mainlayout);
		root.addView(view);
	}

	private void askInstallSsdk() {
		// The prompt appears only while the "remind" preference is still true and the device is
		// online. Choosing "never" writes false and stops further prompts; "later" leaves the
		// preference untouched.
		boolean ask = getSharedPreferences(PREFS_NAME_GENERAL, MODE_PRIVATE).getBoolean(PREFS_REMINDER_SSDK, true);
		ask = ask && DeviceInfo.isInternetConnected(this);
		if(ask) {
			(new AlertDialog.Builder(this))
					.setTitle(R.string.dialog_ssdk_title)
					.setMessage(R.string.dialog_ssdk_message)
					.setPositiveButton(R.string.dialog_ssdk_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNeutralButton(R.string.dialog_ssdk_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//Nothing
						}
					})
					.setNegativeButton(R.string.dialog_ssdk_never, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getSharedPreferences(PREFS_NAME_GENERAL, MODE_PRIVATE).edit().putBoolean(PREFS_REMINDER_SSDK, false).commit();
						}
					})
					.show();
		}
	}

	private void askShareOption() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayList<String> arrayBuilder = new ArrayList<String>();
		// The Facebook entry is left out for the Samsung app store build. Because list positions
		// therefore shift, the click handler below matches the chosen item by its text rather than
		// by its index.
		if(AppKeys.getShared().appStore != AppKeys.AppStore.Samsung) {
			arrayBuilder.add(Enums.DialogChoices.FACEBOOK.getName());
		}
		arrayBuilder.add(Enums.DialogChoices.EMAIL.getName());
		arrayBuilder.add(Enums.DialogChoices.GALLERY.getName());
		arrayBuilder.add(Enums.DialogChoices.OTHER.getName());
		arrayBuilder.add(Enums.DialogChoices.CANCEL.getName());

		final String[] items = arrayBuilder.toArray(new String[arrayBuilder.size()]);

		builder.setTitle(R.string.dialog_share_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Called for every choice, Cancel included, before the chosen share action
						// runs.
						mEasySharer.resetSaves();

						final String whichStr = items[which];
						if(whichStr.equals(Enums.DialogChoices.FACEBOOK.getName())) {
							mEasySharer.facebookShare();
						}else if(whichStr.equals(Enums.DialogChoices.EMAIL.getName())) {
							mEasySharer.email(getString(R.string.share_email_subject), getString(R.string.share_email_body));
						}else if(whichStr.equals(Enums.DialogChoices.GALLERY.getName())) {
							// Saving to the gallery goes through the permission check, which calls
							// mEasySharer.save at once if storage write access is already granted,
							// or after the grant in onRequestPermissionsResult.
							requestPermission(PERMISSIONS_FOR_SAVE);
							mAppRater.askRateApp();
						}else if(whichStr.equals(Enums.DialogChoices.OTHER.getName())) {
							mEasySharer.share();
						}

						// Every picked item is logged, Cancel included; dismissing the dialog
						// without picking logs nothing.
						flurryTrackingOfShareSelection(whichStr);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

		builder.show();
	}

	private void askTwirlDirection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_twirl_title));
		String[] items = {getString(R.string.dialog_twirl_cw),getString(R.string.dialog_twirl_ccw)};

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the clockwise label and item 1 the counter-clockwise one, matching the
				// order of the items array.
				switch(which) {
					case 0:
						//CW
						mImageProcessor.setWarpMode(ImageProcessor.WarpMode.TWIRL_CW);
						break;
					case 1:
						//CCW
						mImageProcessor.setWarpMode(ImageProcessor.WarpMode.TWIRL_CCW);
						break;
				}
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing the dialog still sets a twirl mode, reusing the last direction, so
				// the twirl button highlighted before the dialog opened stays consistent with the
				// active mode.
				if(mImageProcessor.mLastTwirlWasCW) {
					mImageProcessor.setWarpMode(ImageProcessor.WarpMode.TWIRL_CW);
				} else {
					mImageProcessor.setWarpMode(ImageProcessor.WarpMode.TWIRL_CCW);
				}
			}
		});

		builder.show();
	}

	private void askWarpReset() {
		(new AlertDialog.Builder(this))
				.setTitle(R.string.dialog_warpreset_title)
				.setMessage(R.string.dialog_warpreset_message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//reset
						mPhotoEditorGLView.resetManualWarp();
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//nothing
					}
				})
				.show();
	}

	private void loadUserProgress() {
		// The full loader is shown and all features reset before loading, so the restored model
		// starts from a clean UI.
		showFullLoader(getString(R.string.loading_processing));
		resetForNewPhoto();

		// On success the restored model drives everything derived from it, in this order: text
		// content size and frame from the crop size and saved frame index, GL image size, facial
		// and teeth buttons, slider positions, a full redraw, and a fit to screen. On failure the
		// default model is loaded instead.
		final boolean success = mImageProcessor.loadProgress(this);

		if (success) {
			final boolean containFacebox = mImageProcessor.mModelData.containFace();
			final Point bmpSize = mImageProcessor.mModelData.getCropRectSize();

			mTextFeature.setContentSize(bmpSize.x, bmpSize.y);
			setFrame(mImageProcessor.getFrameIndex());
			mPhotoEditorGLView.onImageSizeChanged(bmpSize.x, bmpSize.y);
			enableFacialEdit(containFacebox);
			updateTeethWhiteningOption();
			setSliderValues(mImageProcessor.getCurrentEffectsAsSliderData());
			mImageProcessor.redraw(ImageProcessor.Draw.ALL);
			mPhotoEditorGLView.fitContent();

			DialogUtils.showOk(this, R.string.dialogok_resume_title, R.string.dialogok_resume_message);
			mBitmapSelected = true;
		} else {
			mPhotoSelection.startDefaultModel();
		}

		hideFullLoader();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until init has run. It is also ignored when cancelOnlineFaceDetection
		// returns true, or while either loader or the blemish view is visible. Otherwise a
		// selected navigation button means a feature is open, and back closes it; with none
		// selected the exit dialog is shown.
		if(mActivityReady) {
			if (!mImageProcessor.mModelData.cancelOnlineFaceDetection() &&
					mLoadingViewFull.getVisibility() != View.VISIBLE && mLoadingViewSmall.getVisibility() != View.VISIBLE && mBlemishView.getVisibility() != View.VISIBLE) {

				if (isNavigationMenuSelected()) {
					resetAllFeatures();
				} else {
					DialogUtils.askExit(this);
				}
			}
		}
	}

	/**********************************************************************************************
	 ***************************************** Interface ******************************************
	 **********************************************************************************************/
	//glView.Delegate
	@Override
	public void onRenderBegan(glView view) {

	}

	@Override
	public void onRender(glView view) {
		// canUpdateMatrix is false only while the GL matrix is pushed to the sync listener. Any
		// onMatrixChanged callback raised during that push is therefore ignored instead of being
		// written back into the GL view.
		mPhotoEditorGLView.canUpdateMatrix = false;
		mSynchMatrixListener.setMatrix(mPhotoEditorGLView.getCurrentMatrix());
		mPhotoEditorGLView.canUpdateMatrix = true;
	}

	//FloatingText.Delegate
	@Override
	public void onMatrixChanged(FloatingText caller, Matrix matrix) {
		// Matrices from the text feature are taken over only outside the sync window set by
		// onRender.
		if(mPhotoEditorGLView.canUpdateMatrix) {
			mPhotoEditorGLView.setInnerMatrix(matrix);
		}
	}

	//CropView.Delegate
	@Override
	public void onCropRegionSelected(CropView caller, RectF cropRect_f, boolean containFacebox) {
		showFullLoader(getString(R.string.loading_processing));

		// For a crop without a face the effects are reset and the filter reapplied before the crop
		// changes, so face-dependent values are cleared first.
		if(!containFacebox) {
			prepareNoFaceboxImage();
			Log.d(TAG, "prepared NoFace image");
		}

		final Rect cropRect = new Rect();
		// The float crop rectangle is truncated toward zero, not rounded; for example left 10.7
		// and right 200.9 become 10 and 200, giving a width of 190.
		cropRect.left = (int) cropRect_f.left;
		cropRect.top = (int) cropRect_f.top;
		cropRect.right = (int) cropRect_f.right;
		cropRect.bottom = (int) cropRect_f.bottom;

		mImageProcessor.setContainFacebox(containFacebox);
		mImageProcessor.mModelData.setCroppedBitmap(cropRect);
		mImageProcessor.updateFacePoints();

		final Point bmpSize = mImageProcessor.mModelData.getCropRectSize();

		mTextFeature.setContentSize(bmpSize.x, bmpSize.y);

		hideBeforeImage();
		mTextFeature.clearAll();
		// The text is cleared and the frame resized against the text feature after the new content
		// size is set, so both are laid out for the cropped dimensions.
		mFrameView.resizeFrame(mTextFeature);

		mPhotoEditorGLView.onImageSizeChanged(bmpSize.x, bmpSize.y);
		enableFacialEdit(containFacebox);
		updateTeethWhiteningOption();

		// With a face, the blemish layer is asked for a partial reset and everything is redrawn.
		// Without one, only a SLOW redraw runs, since facial editing has just been disabled.
		if (containFacebox) {
			mBlemishView.requestPartialReset();
			mImageProcessor.redraw(ImageProcessor.Draw.ALL);
		} else {
			mImageProcessor.redraw(ImageProcessor.Draw.SLOW);
		}

		mPhotoEditorGLView.fitContent();
		hideFullLoader();
	}

	@Override
	public void onCropViewCloseCancelled(CropView caller) {
		// "Cancel" in the crop dialog that resetAllFeatures raised keeps the crop view open: what
		// the click opened meanwhile is closed without asking again, and the crop button is
		// selected again.
		closeAllFeaturesButCrop();
		findViewById(R.id.pe_btn_navi_crop).setSelected(true);
	}
	//AdjustView.Delegate

	@Override
	public void onAdjustmentComplete(AdjustView caller) {
		// Runs after the user confirms face points: the face points are pushed to the processor,
		// the GL mesh is rebuilt from them, and the blemish view is marked for a complete reset.
		showFullLoader(getString(R.string.loading_processing));
		mImageProcessor.updateFacePoints();
		mPhotoEditorGLView.initializeAutoMesh();
		updateTeethWhiteningOption();
		mBlemishView.requestCompleteReset();
		mImageProcessor.redraw(ImageProcessor.Draw.ALL);

		// mNeedFitContent is set only by onBitmapSelected for user photos, so the view is fitted
		// once, after detection and adjustment, and the flag is cleared.
		if(mNeedFitContent) {
			mPhotoEditorGLView.fitContent();
			mNeedFitContent = false;
		}
		hideFullLoader();
	}

	//BlemishView.Delegate
	@Override
	public void onSaveClicked(BlemishView caller) {
		// Leaving the blemish view hides any before image and redraws the slow effects so the
		// saved blemish work shows.
		hideBeforeImage();
		mImageProcessor.redraw(ImageProcessor.Draw.SLOW);
	}

	//EasyImageSharer.Delegate
	@Override
	public Bitmap getShareBitmap(EasyImageSharer sharer) {
		// Rendering can allocate two full-size ARGB bitmaps. On OutOfMemoryError the cache is
		// dropped, the user is told, and null is returned to the sharer.
		try {
			renderFinalBitmap();
		}catch(OutOfMemoryError e) {
			mFinalBitmap = null;
			mFinalBitmapCanvas = null;
			onOutOfMemoryDetected();
		}

		return mFinalBitmap;
	}

	//ImageProcessor.Delegate
	@Override
	public void onApplyingEffect(ImageProcessor caller) {
		hideBeforeImage();
	}

	@Override
	public void showLoader(ImageProcessor caller) {
		// ImageProcessor pairs these two callbacks; each showLoader must be followed by exactly
		// one hideLoader, or hideSmallLoader will throw when the count goes below zero.
		showSmallLoader(getString(R.string.loading_processing));
	}

	@Override
	public void hideLoader(ImageProcessor caller) {
		hideSmallLoader();
	}

	/**********************************************************************************************
	 ******************************************* Update *******************************************
	 **********************************************************************************************/
	private void enableFacialEdit(boolean enable) {
		// Navigation buttons: looks, makeup, blemish, eyes, contacts, facelift, slim
		final int[] naviIndices = {0, 1, 4, 6, 7, 8, 9};
		final LinearLayout naviContainer = (LinearLayout)findViewById(R.id.pe_container_navi);
		// Indices are positions of children in pe_container_navi and depend on the order of
		// setupNavigationButton calls in setupNavigationMenu. Each button is also deselected here.
		for(int i = 0; i < naviIndices.length; i++) {
			final int index = naviIndices[i];
			ImageButton button = (ImageButton)naviContainer.getChildAt(index);
			button.setSelected(false);
			NavigationButtonDrawable d = (NavigationButtonDrawable)button.getDrawable();
			// fakeSetEnabled changes only the drawable's look: the button stays clickable, and its
			// click handler asks isThisFacialButtonEnabled, which shows an explanation instead of
			// opening the menu.
			d.fakeSetEnabled(enable);
		}

		// Adjust in the photo menu needs face points, so it follows the same switch; the flag is
		// later read by isThisFacialButtonEnabled to pick its message.
		mPhotoSelection.enableAdjust(enable);
		mEnableFacialEdit = enable;

		if(!enable) {
			// Option menus: looks, makeup, whiten, eyes, contacts, facelift, slim
			final int[] optnIndices = {0, 1, 3, 4, 5, 6, 7};
			for(int i = 0; i < optnIndices.length; i++) {
				final int index = optnIndices[i];
				hideOptionMenu(index);
			}
		}
	}

	private void enableTeethWhitening(boolean enable) {
		final LinearLayout naviContainer = (LinearLayout)findViewById(R.id.pe_container_navi);
		// Whiten navigation button
		final ImageButton button = (ImageButton)naviContainer.getChildAt(5);
		NavigationButtonDrawable d = (NavigationButtonDrawable)button.getDrawable();
		d.fakeSetEnabled(enable);
	}

	/**********************************************************************************************
	 ******************************************** Flurry ******************************************
	 **********************************************************************************************/
	private void flurryTrackingOfFilterSelection(int index) {
		// Flurry event parameters are string maps, so numeric values are turned into strings by
		// concatenation.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("index", "" + index);

		FlurryAgent.logEvent("filter_selected", map);
	}

	private void flurryTrackingOfMainMenu(String whichStr) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("menu", whichStr);

		FlurryAgent.logEvent("main_menu_selected", map);
	}

	private void flurryTrackingOfMemoryClass(int memClass) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("class", ""+memClass);

		FlurryAgent.logEvent("device_memory_class", map);
	}

	private void flurryTrackingOfOutOfMemory(int memClass) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("class", ""+memClass);

		FlurryAgent.logEvent("device_out_of_memory", map);
	}

	private void flurryTrackingOfUserSelectedPhotoSize(int width, int height) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("size", width+" x "+height);

		FlurryAgent.logEvent("user_selected_photo_size", map);
	}

	private void flurryTrackingOfShareSelection(String whichStr) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("share", whichStr);

		FlurryAgent.logEvent("share_option_selected", map);
	}

	/**********************************************************************************************
	 ******************************************* Getter *******************************************
	 **********************************************************************************************/
	private ImageView getOptionButton(String assetPath, int w, int h, float weight, View.OnClickListener listener){
		// Builds a plain image button: the asset bitmap with a highlight layer on top. A failed
		// decode is only logged and the button is still built and returned.
		ImageView button = new ImageView(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(w, h, weight));
		Bitmap bmp = null;
		try {
			bmp = BitmapUtils.decodeAssetWPC(
					getAssets(), assetPath, Bitmap.Config.ARGB_8888, BitmapUtils.getDefaultMaxPixelCount());
		} catch( IOException e ) {
			e.printStackTrace();
		}
		if(bmp == null) {
			Log.e(TAG, "Failed to load option button!!");
		}

		BitmapDrawable btm = new BitmapDrawable(getResources(), bmp);
		ButtonDrawable top = new ButtonDrawable();
		top.toColor = Constants.HIGHLIGHT_COLOR_FAINT;
		top.setRadiusFactor(LayoutSizes.cornerRadius);

		// The ButtonDrawable layer sits above the bitmap and draws the faint highlight with
		// rounded corners scaled by LayoutSizes.cornerRadius.
		button.setImageDrawable(ButtonDrawable.layer(btm, top));
		ViewUtility.setPaddingsLeftRight(button, LayoutSizes.optnPadL * 3);
		ViewUtility.setPaddingsTopBottom(button, LayoutSizes.optnPadS);
		button.setClickable(true);
		button.setOnClickListener(listener);

		return button;
	}

	private LinearLayout getOptionButton(String assetPath, String text, float textSize, int w, int h,
										 View.OnClickListener listener) {
		final LinearLayout compoundButton = new LinearLayout(this);
		compoundButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		compoundButton.setOrientation(LinearLayout.VERTICAL);

		// The label takes 30% of the height and the icon the rest. For h = 100 the label is 30 px
		// tall, the icon 70 × 70 px, and a textSize of zero or less gives a 15 px label.
		final int tvHeight = (int)(h * 0.3);
		final int imHeight = h - tvHeight;
		final float labelTextSize = (textSize <= 0f) ? tvHeight * 0.5f : textSize;

		final TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(w, tvHeight));
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		tv.setTypeface(ViewUtility.getCodeBoldTypeFace());
		tv.setText(text);
		tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The label is child 0 and the ImageButton child 1. setupWarpMenu relies on that when it
		// takes getChildAt(1), and the listener is attached to that ImageButton, so handlers
		// receive the button itself.
		compoundButton.addView(tv);

		final ImageButton button = new ImageButton(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imHeight, imHeight);
		params.gravity = Gravity.CENTER;
		button.setLayoutParams(params);
		button.setImageDrawable(new NavigationButtonDrawable(assetPath, Constants.HIGHLIGHT_COLOR));
		ViewUtility.setPaddings(button, LayoutSizes.optnPadL);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(listener);
		compoundButton.addView(button);

		return compoundButton;
	}

	/**********************************************************************************************
	 ******************************************* Guts *********************************************
	 **********************************************************************************************/
	private void hideAllOptionMenus() {
		// Hides every option menu without touching navigation selection; removeNavigationHighlight
		// handles that.
		final int numOptions = mOptionMenuContainer.getChildCount();
		for(int i = 0; i < numOptions; i++) {
			mOptionMenuContainer.getChildAt(i).setVisibility(View.GONE);
		}
	}

	private void hideOptionMenu(int index) {
		mOptionMenuContainer.getChildAt(index).setVisibility(View.GONE);
	}

	private void hideBeforeImage() {
		BitmapView beforeView = (BitmapView)findViewById(R.id.pe_bv_before);
		// Acts only when the before image is showing. It also releases its drawable and unselects
		// the compare button so the button state matches.
		if(beforeView.getVisibility() == View.VISIBLE) {
			beforeView.setVisibility(View.GONE);
			beforeView.setDrawable(null);
			((ImageButton)findViewById(R.id.pe_btn_compare)).setSelected(false);
		}
	}

	private void hideFullLoader() {
		// Posting through the render thread first means the loader is hidden only after GL work
		// queued before this call. The runnable then re-posts itself to the UI thread, since views
		// may be touched only there.
		mPhotoEditorGLView.postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				if (ThreadUtils.isUIThread()) {
					mLoadingViewFull.setVisibility(View.GONE);
					((TextView) mLoadingViewFull.findViewById(R.id.loading_full_text)).setText("");

					// showSmallLoader does not fade in while the full loader is up, so any small
					// loads still counted are made visible here once the full loader goes away.
					if (mLoadingCount > 0) {
						mLoadingViewSmall.setVisibility(View.VISIBLE);
					}

					Log.d(TAG, "Hide Full Loader");
				} else {
					runOnUiThread(this);
				}
			}
		});
	}

	private void hideSmallLoader() {
		// Routed through the render thread and then the UI thread like hideFullLoader, so the
		// decrement follows pending GL work. The fade-out starts only when the last outstanding
		// load finishes; for example two showLoader calls bring the count to 2, and only the
		// second hide, reaching 0, fades out.
		mPhotoEditorGLView.postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				if (ThreadUtils.isUIThread()) {
					mLoadingCount--;

					if(mLoadingCount == 0) {
						mLoadingViewSmall.startAnimation(mFadeOutAnimation);
					}

					if(mLoadingCount < 0) {
						throw new RuntimeException("Number of showSmallLoader call should match hideSmallLoader call");
					}
				} else {
					runOnUiThread(this);
				}
			}
		});
	}

	private void highlightWarpButton(int warpMode) {
		int which;
		// Maps a warp mode to its position in mWarpButtons (expand, pinch, twirl, drag). Both
		// twirl directions share button 2. Drag also sets its own instruction text, and an unknown
		// mode highlights nothing.
		switch(warpMode) {
			case ImageProcessor.WarpMode.EXPAND:
				which = 0;
				break;
			case ImageProcessor.WarpMode.PINCH:
				which = 1;
				break;
			case ImageProcessor.WarpMode.TWIRL_CW:
			case ImageProcessor.WarpMode.TWIRL_CCW:
				which = 2;
				break;
			case ImageProcessor.WarpMode.DRAG:
				which = 3;
				mWarpDescription.setText(R.string.warp_instruction_drag);
				break;
			default:
				which = -1;
		}

		if(which >= 0)
		{
			mWarpButtons.get(which).setSelected(true);
		}
	}

	private boolean isOptionMenuSelected(int index) {
		View v = mOptionMenuContainer.getChildAt(index);
		return v.getVisibility() == View.VISIBLE;
	}

	private boolean isThisFacialButtonEnabled(ImageButton button) {
		// Returns the drawable's fake enabled state and, when it is off, explains why. If facial
		// editing is on, the only button disabled is whiten, so the teeth message is shown;
		// otherwise the no-face message is.
		final NavigationButtonDrawable d = (NavigationButtonDrawable)button.getDrawable();
		final boolean isEnabled = d.fakeIsEnabled();
		if(!isEnabled) {
			if(mEnableFacialEdit) {
				DialogUtils.showOk(this, R.string.dialogok_teeth_title, R.string.dialogok_teeth_message);
			} else {
				DialogUtils.showOk(this, R.string.dialogok_facial_edit_title, R.string.dialogok_facial_edit_message);
			}
		}

		return isEnabled;
	}

	/**
	 * True when any navigation button is selected, which onBackPressed treats as an open feature
	 * to close.
	 */
	private boolean isNavigationMenuSelected() {
		final LinearLayout naviContainer = (LinearLayout)findViewById(R.id.pe_container_navi);
		final int numChild = naviContainer.getChildCount();
		for(int i = 0; i < numChild; i++) {
			View child = naviContainer.getChildAt(i);
			if(child.isSelected()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tells the user, hints the VM to collect garbage, and logs the memory class to Flurry.
	 */
	private void onOutOfMemoryDetected() {
		DialogUtils.showOk(this, R.string.dialogok_nomem_title, R.string.dialogok_nomem_message);
		System.gc();
		flurryTrackingOfOutOfMemory(DeviceInfo.getMemoryClass());
	}

	private void prepareNoFaceboxImage() {
		// The filter index is read before resetValuesForNoFacebox so the same filter can be
		// reapplied after the reset. waitForGLThread is called last, once the redraw and filter
		// have been queued, before the crop goes on.
		final int filterIndex = mImageProcessor.getFilterIndex();
		mImageProcessor.resetValuesForNoFacebox();
		mImageProcessor.redraw(ImageProcessor.Draw.SLOW);
		mImageProcessor.applyFilter(filterIndex, false);
		mPhotoEditorGLView.waitForGLThread();
	}

	private void performMemoryCheck() {
		// The memory class is always logged locally but sent to Flurry only on the first launch,
		// after which the flag is stored as false.
		final int mem = DeviceInfo.getMemoryClass();
		Log.d(TAG, "Memory class = " + mem);
		final boolean isFirstLaunch = getSharedPreferences(PREFS_NAME_GENERAL, MODE_PRIVATE).getBoolean(PREFS_FIRST_TIME_LAUNCH, true);
		if(isFirstLaunch) {
			flurryTrackingOfMemoryClass(mem);
			getSharedPreferences(PREFS_NAME_GENERAL, MODE_PRIVATE).edit().putBoolean(PREFS_FIRST_TIME_LAUNCH, false).commit();
		}
	}

	private void setFrame(int index) {
		// Index 0 means no frame. Any other index is looked up in the loaded frames, stored in the
		// processor and handed to the frame view together with the text feature and matrix sync.
		if(index == 0) {
			removeFrame();
		} else {
			try {
				FeatureLoader.FrameData data = mFeatureLoader.mFrames.get(index);
				mImageProcessor.setFrameIndex(index);
				mFrameView.setFrame(data, mTextFeature, mSynchMatrixListener);
			}catch(OutOfMemoryError e) {
				removeFrame();
				onOutOfMemoryDetected();
			}
		}
	}

	private void removeFrame() {
		// With no frame, the frame view is reset to the screen size as its default area.
		mImageProcessor.setFrameIndex(0);
		final int defW = DeviceInfo.getScreenWidth();
		final int defH = DeviceInfo.getScreenHeight();
		mFrameView.removeFrame(mSynchMatrixListener, defW, defH);
	}

	private void removeNavigationHighlight() {
		final LinearLayout naviContainer = (LinearLayout)findViewById(R.id.pe_container_navi);
		final int numChild = naviContainer.getChildCount();
		for(int i = 0; i < numChild; i++) {
			View child = naviContainer.getChildAt(i);
			child.setSelected(false);
		}
	}

	private void removeWarpHighlight(){
		for(ImageButton button : mWarpButtons) {
			button.setSelected(false);
		}
		mWarpDescription.setText(R.string.warp_instruction_hold);
	}

	private void renderFinalBitmap() {
		// Output size depends on the frame: with a frame the result has the frame's size,
		// otherwise the crop's. For an 800 × 600 crop inside a 1000 × 800 frame, the GL image is
		// read into a new 800 × 600 bitmap and drawn into a 1000 × 800 result.
		final Rect cropRect = mImageProcessor.mModelData.getCropRect();
		final int photoW = cropRect.width();
		final int photoH = cropRect.height();

		if(mImageProcessor.isFrameSelected()) {
			final RectF frameRect = mFrameView.getFrameRect();
			final int frameW = (int)frameRect.width();
			final int frameH = (int)frameRect.height();
			Bitmap openGLBmp = Bitmap.createBitmap(photoW, photoH, Bitmap.Config.ARGB_8888);

			// The cached output bitmap and canvas are reused when the size is unchanged and
			// recreated otherwise.
			if (mFinalBitmap == null ||
					mFinalBitmap.getWidth() != frameW || mFinalBitmap.getHeight() != frameH) {
				mFinalBitmap = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888);
				mFinalBitmapCanvas = new Canvas(mFinalBitmap);
			}

			mFinalBitmapCanvas.drawColor(Color.WHITE);
			mPhotoEditorGLView.getOpenGLDisplayedImage(openGLBmp);
			// The visible part of the photo is scaled from getVisiblePhotoRect into
			// getInnerFrameRect on a white background, then the frame is drawn over it.
			mFinalBitmapCanvas.drawBitmap(openGLBmp, mFrameView.getVisiblePhotoRect(), mFrameView.getInnerFrameRect(), null);
			mFrameView.drawFinal(mFinalBitmapCanvas);

			Vector2D frameOffset = mFrameView.getFrameOffset();
			mFinalBitmapCanvas.save();
			// Text positions are relative to the photo, so the canvas is shifted back by the frame
			// offset while text is drawn and restored afterwards.
			mFinalBitmapCanvas.translate(-frameOffset.x, -frameOffset.y);
			mTextFeature.drawFinal(mFinalBitmapCanvas);
			mFinalBitmapCanvas.restore();
		} else {
			// Without a frame, the GL image is read straight into the cached bitmap before the
			// text is drawn onto it.
			if (mFinalBitmap == null ||
					mFinalBitmap.getWidth() != photoW || mFinalBitmap.getHeight() != photoH) {
				mFinalBitmap = Bitmap.createBitmap(photoW, photoH, Bitmap.Config.ARGB_8888);
				mFinalBitmapCanvas = new Canvas(mFinalBitmap);
			}

			mFinalBitmapCanvas.drawColor(Color.WHITE);
			mPhotoEditorGLView.getOpenGLDisplayedImage(mFinalBitmap);
			mFinalBitmapCanvas.drawBitmap(mFinalBitmap, 0, 0, null);
			mTextFeature.drawFinal(mFinalBitmapCanvas);
		}
	}

	//For new photo
	private void resetForNewPhoto() {
		// Order matters here. Features are closed and facial buttons re-enabled before the
		// processor resets, and sliders, warp highlight, frame, blemish layer, before image and
		// text are then synced to the fresh processor state.
		resetAllFeatures();
		enableFacialEdit(true);
		enableTeethWhitening(true);

		mImageProcessor.resetForNewModel(this);

		setSliderValues(mImageProcessor.getCurrentEffectsAsSliderData());
		// The highlight is cleared before highlighting so exactly one warp button is selected, and
		// the instruction text is reset before drag can override it.
		removeWarpHighlight();
		highlightWarpButton(mImageProcessor.getCurrentWarpMode());
		removeFrame();
		mBlemishView.resetForNewPhoto();

		hideBeforeImage();
		mTextFeature.clearAll();

		mBitmapSelected = false;
		System.gc();
	}

	private void resetAllFeatures() {
		// Asking the crop view to finish comes first. A cancel in its dialog ends in
		// onCropViewCloseCancelled, which closes the rest on its own.
		mCropView.done();
		closeAllFeaturesButCrop();
	}

	private void closeAllFeaturesButCrop() {
		// Closes option menus, clears navigation selection and switches off frame, text and manual
		// warp input; the crop view is left as it is.
		hideAllOptionMenus();
		removeNavigationHighlight();
		mFrameView.enableFeature(false);
		mTextFeature.enableFeature(false);
		mPhotoEditorGLView.setManualWarpEnabled(false);
		mPhotoEditorGLView.setSingleTouchPassForScrollView(false);
	}

	private void setContentViewContinued() {
		// Inflates layout_main into the existing root rather than replacing the content, so the
		// splash and GL views from activity_main stay in place.
		final RelativeLayout root = (RelativeLayout)findViewById(R.id.pe_mainlayout);
		final LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.layout_main, root);
	}

	private void setSliderValue(ImageProcessor.SliderData data) {
		LabelledSeekBar slider = mSliders.get(data.getIndex());
		// The stored value is scaled by the slider's maximum and truncated; for a maximum of 100,
		// 0.35 gives 35 and 0.999 gives 99.
		int progress = (int)(slider.getMaxProgress() * data.getValue());
		slider.setProgressValue(progress);
	}

	private void setSliderValues(ImageProcessor.SliderData[] data) {
		for(int i = 0; i < data.length; i++) {
			setSliderValue(data[i]);
		}
	}

	/**
	 * Adjust, crop and blemish views are added to the root after the layout is inflated, so they
	 * are drawn above the editing UI.
	 */
	private void setupAdjustView() {
		mAdjustView = new AdjustView(this);
		addToRootView(mAdjustView);
		mAdjustView.setMaxZoom(LayoutSizes.maxZoom);
		mAdjustView.setMinZoom(LayoutSizes.minZoom);
		mAdjustView.setDelegate(this);
	}

	protected void setupAdmob() {
		AdmobUtils.setupBannerAd(this, R.id.pe_container_admob);
	}

	private void setupBlemishView() {
		mBlemishView = new BlemishView(this);
		addToRootView(mBlemishView);
		mBlemishView.setMaxZoom(LayoutSizes.maxZoom);
		mBlemishView.setMinZoom(LayoutSizes.minZoom);
		mBlemishView.setDelegate(this);
	}

	private void setupCompareButton() {
		ImageButton compare = (ImageButton)findViewById(R.id.pe_btn_compare);
		compare.getLayoutParams().height = LayoutSizes.mainButtonSize;
		compare.getLayoutParams().width = LayoutSizes.mainButtonSize;
		compare.setBackgroundColor(Color.TRANSPARENT);
		compare.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ViewUtility.setPaddings(compare, LayoutSizes.optnPadS);
		StateListDrawable states = DrawableUtility.getOnOffButtonDrawable(
				"asset://Icons/pe_btn_compareon.png",  "asset://Icons/pe_btn_compareoff.png");
		compare.setImageDrawable(states);
		compare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The compare button toggles on its own selected state. The before image is shown
				// only when no small load is running, so it never covers a half-applied effect.
				if(v.isSelected()) {
					hideBeforeImage();
				}else {
					if(mLoadingViewSmall.getVisibility() != View.VISIBLE) {
						showBeforeImage();
					}
				}
			}
		});
		addFAQ(compare, R.string.faq_compare);

		TextView tv = (TextView)findViewById(R.id.pe_txt_compare);
		setupTextWithShadow(tv, "compare");

		BitmapView beforeView = (BitmapView)findViewById(R.id.pe_bv_before);
		beforeView.setMaxZoom(LayoutSizes.maxZoom);
		beforeView.setMinZoom(LayoutSizes.minZoom);
		beforeView.setVisibility(View.GONE);
		beforeView.autoFitMethod = BitmapView.SIZE_FROM_DRAWABLE | BitmapView.STRETCH;
		beforeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In the warp menu (8) and text menu (11) a touch on the before image hides it and
				// is consumed, returning the touch to editing. In other menus it passes through.
				boolean handled = true;
				// Warp and text menus
				if(isOptionMenuSelected(8)) {
					hideBeforeImage();
				}else if(isOptionMenuSelected(11)) {
					hideBeforeImage();
				}else {
					handled = false;
				}

				return handled;
			}
		});

		// Registered with the matrix sync so the before image zooms and pans exactly like the GL
		// view.
		mSynchMatrixListener.add(beforeView);
	}

	private void setupContactsMenu() {
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));

		LabelledSeekBar opacity = new LabelledSeekBar(this, "opacity", LayoutSizes.defaultTextSize);
		opacity.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutSizes.singleSliderWidthS, LayoutSizes.optnHeight));
		opacity.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadL);
		container.addView(opacity);
		// Opacity is applied only when the thumb is released, not while dragging.
		opacity.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyEyeColoring(amount);
			}
		});

		final LinearLayout remove = getOptionButton("asset://Icons/pe_btn_x.png", "remove", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mImageProcessor.mEyeColoring.removeEyeColor();
						mImageProcessor.redraw(ImageProcessor.Draw.SLOW);
						hideBeforeImage();
					}
				});
		container.addView(remove);

		// The colour strip gets whatever screen width the slider and remove button leave; for a
		// 720 px screen with a 300 px slider and 120 px button it is 300 px.
		final int width = DeviceInfo.getScreenWidth() - LayoutSizes.singleSliderWidthS - LayoutSizes.optnButtonWidth;
		final HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.setLayoutParams(new LinearLayout.LayoutParams(
				width, LayoutSizes.optnHeight));

		// The tile index selects an asset path from mFeatureLoader.mEyeColors; the new colour is
		// drawn with a SLOW redraw.
		final LinearLayout contacts = mFeatureLoader.loadEyeColors(new ClickableImageView.OnClickListener() {
			@Override
			public void onClick(ClickableImageView caller, int index) {
				String assetPath = mFeatureLoader.mEyeColors.get(index);
				mImageProcessor.setNewEyeColor(assetPath);
				mImageProcessor.redraw(ImageProcessor.Draw.SLOW);
				hideBeforeImage();
			}
		});
		hsv.addView(contacts);
		ReloadableBitmapDrawable.makeScrollReloadable(contacts, true);
		container.addView(hsv);
		mOptionMenuContainer.addView(container);
		// Inserted at CONTACT_OPACITY (6), which works only because enhance, whiten and eyes have
		// already filled positions 0 to 5.
		mSliders.add(Slider.CONTACT_OPACITY.index(), opacity);
	}

	private void setupCropView() {
		mCropView = new CropView(this);
		addToRootView(mCropView);
		mCropView.setDelegate(this);
	}

	private void setupEnhanceMenu() {
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));
		ViewUtility.setPaddingsLeftRight(container, LayoutSizes.sliderPadS);

		LabelledSeekBar brightness = new LabelledSeekBar(this, "brightness", LayoutSizes.defaultTextSize);
		brightness.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		brightness.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(brightness);
		// Brightness, contrast and sharpness apply on every progress change, whatever its source,
		// and once more on release.
		brightness.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyPhotoEnhancement(ImageProcessor.PhotoEnhance.BRIGHTNESS, amount);
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyPhotoEnhancement(ImageProcessor.PhotoEnhance.BRIGHTNESS, amount);
			}
		});

		LabelledSeekBar contrast = new LabelledSeekBar(this, "contrast", LayoutSizes.defaultTextSize);
		contrast.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		contrast.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(contrast);
		contrast.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyPhotoEnhancement(ImageProcessor.PhotoEnhance.CONTRAST, amount);
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyPhotoEnhancement(ImageProcessor.PhotoEnhance.CONTRAST, amount);
			}
		});

		LabelledSeekBar sharpness = new LabelledSeekBar(this, "sharpness", LayoutSizes.defaultTextSize);
		sharpness.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		sharpness.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(sharpness);
		sharpness.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyPhotoEnhancement(ImageProcessor.PhotoEnhance.SHARPEN, amount);
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyPhotoEnhancement(ImageProcessor.PhotoEnhance.SHARPEN, amount);
			}
		});

		mOptionMenuContainer.addView(container);

		// These three inserts create positions 0 to 2 of mSliders and must run before any other
		// slider setup.
		mSliders.add(Slider.BRIGHTNESS.index(), brightness);
		mSliders.add(Slider.CONTRAST.index(), contrast);
		mSliders.add(Slider.SHARPNESS.index(), sharpness);
	}

	private void setupEyesMenu() {
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));
		ViewUtility.setPaddingsLeftRight(container, LayoutSizes.sliderPadL);

		LabelledSeekBar enlarge = new LabelledSeekBar(this, "enlarge", LayoutSizes.defaultTextSize);
		enlarge.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		enlarge.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(enlarge);
		enlarge.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				// Eye enlarge applies live only for user drags and again on release; changes
				// without fromUser do not apply here.
				if(fromUser) {
					final float amount = view.getPercentProgress(progress);
					mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.EYE_ENLARGE, amount, true);
				}
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.EYE_ENLARGE, amount, true);
			}
		});

		LabelledSeekBar brighten = new LabelledSeekBar(this, "brighten", LayoutSizes.defaultTextSize);
		brighten.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutSizes.optnHeight, 1f));
		brighten.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(brighten);
		// Eye brightening is a slow enhancement and is applied only on release.
		brighten.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applySlowFaceEnhancement(ImageProcessor.SlowFaceEnhance.EYE_BRIGHTEN, amount, true);
			}
		});

		mOptionMenuContainer.addView(container);

		mSliders.add(Slider.EYE_ENLARGE.index(), enlarge);
		mSliders.add(Slider.EYE_BRIGHTEN.index(), brighten);
	}

	private void setupFaceliftMenu() {
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));
		ViewUtility.setPaddingsLeftRight(container, LayoutSizes.sliderPadS);

		LabelledSeekBar jaw = new LabelledSeekBar(this, "jaw contour", LayoutSizes.defaultTextSize);
		jaw.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		jaw.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(jaw);
		jaw.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				// Jaw and nose apply live while dragging, like the eye enlarge slider.
				if(fromUser) {
					final float amount = view.getPercentProgress(progress);
					mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.JAW_ENHANCE, amount, true);
				}
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.JAW_ENHANCE, amount, true);
			}
		});

		LabelledSeekBar nose = new LabelledSeekBar(this, "enhance nose", LayoutSizes.defaultTextSize);
		nose.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		nose.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(nose);
		nose.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				if(fromUser) {
					final float amount = view.getPercentProgress(progress);
					mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.NOSE_ENHANCE, amount, true);
				}
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.NOSE_ENHANCE, amount, true);
			}
		});

		LabelledSeekBar face = new LabelledSeekBar(this, "face lift", LayoutSizes.defaultTextSize);
		face.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		face.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(face);
		// Face lift is a slow enhancement and is applied only on release.
		face.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applySlowFaceEnhancement(ImageProcessor.SlowFaceEnhance.FACELIFT, amount, true);
			}
		});

		mOptionMenuContainer.addView(container);

		mSliders.add(Slider.JAW.index(), jaw);
		mSliders.add(Slider.NOSE.index(), nose);
		mSliders.add(Slider.FACELIFT.index(), face);
	}

	private void setupFAQView() {
		mFAQView = (FaqView)findViewById(R.id.pe_faq);
		mFAQView.getLayoutParams().width = LayoutSizes.dialogWidth;

		// The radius is 5% of the dialog width, for example 20 px for 400 px. RoundRectShape reads
		// corner pairs in the order top-left, top-right, bottom-right, bottom-left, so filling
		// indices 2 to 5 rounds only the right-hand corners.
		final float radius = LayoutSizes.dialogWidth * 0.05f;
		float[] outerRadii = new float[8];
		for(int i = 2; i < 6; i++) {
			outerRadii[i] = radius;
		}

		final ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		shape.getPaint().setColor(Constants.FAQ_BG_COLOR);
		mFAQView.setBackgroundDrawable(shape);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFAQView.getLayoutParams();
		params.setMargins(0, LayoutSizes.loadingPad, 0, 0);
	}

	private void setupFeatureLoader() {
		mFeatureLoader = new FeatureLoader(this);
	}

	private void setupFilterMenu() {
		LinearLayout filtersOption = mFeatureLoader.loadFilters(new ClickableImageView.OnClickListener() {
			@Override
			public void onClick(ClickableImageView caller, int index) {
				// The tile position is mapped to the filter's own index before applying, but
				// Flurry logs the tile position.
				final int filterIndex = mFeatureLoader.mFilters.get(index).index;
				mImageProcessor.applyFilter(filterIndex, true);

				flurryTrackingOfFilterSelection(index);
			}
		});

		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.addView(filtersOption);
		ReloadableBitmapDrawable.makeScrollReloadable(filtersOption, true);
		mOptionMenuContainer.addView(hsv);
	}

	private void setupFlurry() {
		mFlurry = new Flurry(this);
	}

	private void setupFramesMenu() {
		mFrameView = (FrameView)findViewById(R.id.pe_feature_frame);
		mFrameView.setMaxZoom(LayoutSizes.maxZoom);
		mFrameView.setMinZoom(LayoutSizes.minZoom);

		LinearLayout framesOption = mFeatureLoader.loadFrames(new ClickableImageView.OnClickListener() {
			@Override
			public void onClick(ClickableImageView caller, int index) {
				hideBeforeImage();
				// Choosing a frame hides the before image, and setFrame treats tile 0 as no frame.
				setFrame(index);
			}
		});

		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.addView(framesOption);
		ReloadableBitmapDrawable.makeScrollReloadable(framesOption, true);
		mOptionMenuContainer.addView(hsv);
	}

	private void setupImageProcessor() {
		mImageProcessor = new ImageProcessor(mPhotoEditorGLView, mBlemishView);
		mImageProcessor.setDelegate(this);
	}

	private void setupLoadingView() {
		setupSmallLoadingView();
		setupFullLoadingView();
	}

	private void setupLooksMenu() {
		LinearLayout looksOption = mFeatureLoader.loadLooks(new ClickableImageView.OnClickListener() {
			@Override
			public void onClick(ClickableImageView caller, int index) {
				// Applying looks changes several effect values at once, so the sliders are
				// refreshed from the processor afterwards.
				FeatureLoader.LooksData data = mFeatureLoader.mLooks.get(index);
				mImageProcessor.applyLooks(data, index);
				setSliderValues(mImageProcessor.getCurrentEffectsAsSliderData());
			}
		});

		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.addView(looksOption);
		ReloadableBitmapDrawable.makeScrollReloadable(looksOption, true);
		mOptionMenuContainer.addView(hsv);
	}

	private void setupMakeupsMenu() {
		LinearLayout makeupsOption = mFeatureLoader.loadMakeups(new ClickableImageView.OnClickListener() {
			@Override
			public void onClick(ClickableImageView caller, int index) {
				FeatureLoader.MakeupData data = mFeatureLoader.mMakeups.get(index);
				mImageProcessor.applyMakeup(data, index);
			}
		});

		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.addView(makeupsOption);
		ReloadableBitmapDrawable.makeScrollReloadable(makeupsOption, true);
		mOptionMenuContainer.addView(hsv);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setupNavigationMenu() {
		//Get a reference to layout & Disable glow at the edge
		final HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.pe_hsv_main);
		// Fading edges are turned off, and over-scroll glow too where API level 9 allows it.
		hsv.setHorizontalFadingEdgeEnabled(false);
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.GINGERBREAD) {
			hsv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Buttons are added left to right, and this order fixes their child indices: looks 0,
		// makeup 1, crop 2, enhance 3, blemish 4, whiten 5, eyes 6, contacts 7, facelift 8, slim
		// 9, warp 10, filters 11, frames 12, text 13.
		final LinearLayout naviContainer = (LinearLayout)findViewById(R.id.pe_container_navi);
		naviContainer.setBackgroundColor(Constants.NAVI_BAR_BG_COLOR);

		//Looks button
		setupNavigationButton("asset://Icons/pe_btn_looks.png", naviContainer, R.string.faq_looks, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state is read before resetAllFeatures clears it, so a second click
				// on an open button just closes it, while a click on a closed one opens its menu.
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(0);

						flurryTrackingOfMainMenu("Looks");
					}
				}
			}
		});

		//Makeup button
		setupNavigationButton("asset://Icons/pe_btn_makeup.png", naviContainer, R.string.faq_makeup, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled){
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(1);

						flurryTrackingOfMainMenu("Makeup");
					}
				}
			}
		});

		//Crop button
		setupNavigationButton("asset://Icons/pe_btn_crop.png", naviContainer, R.string.faq_crop, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Crop is refused while a small load runs. Its button gets R.id.pe_btn_navi_crop
				// so onCropViewCloseCancelled can find and reselect it.
				if(mLoadingViewSmall.getVisibility() != View.VISIBLE) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						mCropView.show(
								mImageProcessor.mModelData.getOriginalBitmap(),
								mImageProcessor.mModelData.getCropRect(),
								mImageProcessor.mFaceLifting.mFaceliftFacebox
						);

						flurryTrackingOfMainMenu("Crop");
					}
				}
			}
		}).setId(R.id.pe_btn_navi_crop);

		//Enhance button
		setupNavigationButton("asset://Icons/pe_btn_enhance.png", naviContainer, R.string.faq_enhance, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isSelected = v.isSelected();
				resetAllFeatures();
				if (!isSelected) {
					v.setSelected(true);
					showOptionMenu(2);

					flurryTrackingOfMainMenu("Enhance");
				}
			}
		});

		//BlemishRemoval button
		setupNavigationButton("asset://Icons/pe_btn_blemish.png", naviContainer, R.string.faq_blemish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLoadingViewSmall.getVisibility() != View.VISIBLE) {
					if(isThisFacialButtonEnabled((ImageButton)v)) {
						resetAllFeatures();
						// resetAllFeatures can leave the crop view open when its dialog is
						// cancelled, so the blemish view opens only if the crop view actually
						// closed. The blemish button itself is never marked selected.
						if (mCropView.getVisibility() != View.VISIBLE) {
							showBlemishView();

							flurryTrackingOfMainMenu("Blemish");
						}
					}
				}
			}
		});

		//Whiten button
		setupNavigationButton("asset://Icons/pe_btn_whiten.png", naviContainer, R.string.faq_whiten, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(3);

						flurryTrackingOfMainMenu("Whiten");
					}
				}
			}
		});

		//Eyes button
		setupNavigationButton("asset://Icons/pe_btn_eyes.png", naviContainer, R.string.faq_eyes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(4);

						flurryTrackingOfMainMenu("Eyes");
					}
				}
			}
		});

		//Contacts button
		setupNavigationButton("asset://Icons/pe_btn_contacts.png", naviContainer, R.string.faq_contacts, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(5);

						flurryTrackingOfMainMenu("Contacts");
					}
				}
			}
		});

		//Facelift button
		setupNavigationButton("asset://Icons/pe_btn_facelift.png", naviContainer, R.string.faq_facelift, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(6);

						flurryTrackingOfMainMenu("Facelift");
					}
				}
			}
		});

		//Slim button
		setupNavigationButton("asset://Icons/pe_btn_slim.png", naviContainer, R.string.faq_slim, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isEnabled = isThisFacialButtonEnabled((ImageButton) v);
				if(isEnabled) {
					final boolean isSelected = v.isSelected();
					resetAllFeatures();
					if (!isSelected) {
						v.setSelected(true);
						showOptionMenu(7);

						flurryTrackingOfMainMenu("Slim");
					}
				}
			}
		});

		//ManualWarp button
		setupNavigationButton("asset://Icons/pe_btn_warp.png", naviContainer, R.string.faq_warp, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isSelected = v.isSelected();
				resetAllFeatures();
				if (!isSelected) {
					v.setSelected(true);
					// Warp also turns on manual warping in the GL view and lets single touches
					// pass to the scroll view; closeAllFeaturesButCrop turns both off.
					showOptionMenu(8);
					mPhotoEditorGLView.setManualWarpEnabled(true);
					mPhotoEditorGLView.setSingleTouchPassForScrollView(true);

					flurryTrackingOfMainMenu("Warp");
				}
			}
		});

		//Filter button
		setupNavigationButton("asset://Icons/pe_btn_filters.png", naviContainer, R.string.faq_filters, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isSelected = v.isSelected();
				resetAllFeatures();
				if (!isSelected) {
					v.setSelected(true);
					showOptionMenu(9);

					flurryTrackingOfMainMenu("Filters");
				}
			}
		});

		//Frame button
		setupNavigationButton("asset://Icons/pe_btn_frames.png", naviContainer, R.string.faq_frames, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isSelected = v.isSelected();
				resetAllFeatures();
				if (!isSelected) {
					v.setSelected(true);
					// Frames and text switch on their own touch handling before the menu is shown;
					// closeAllFeaturesButCrop switches them off again.
					mFrameView.enableFeature(true);
					showOptionMenu(10);

					flurryTrackingOfMainMenu("Frames");
				}
			}
		});

		//Text option button
		setupNavigationButton("asset://Icons/pe_btn_text.png", naviContainer, R.string.faq_text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isSelected = v.isSelected();
				resetAllFeatures();
				if (!isSelected) {
					v.setSelected(true);
					mTextFeature.enableFeature(true);
					showOptionMenu(11);

					flurryTrackingOfMainMenu("Text");
				}
			}
		});
	}

	private void setupOptionMenuContainer() {
		mOptionMenuContainer = (FrameLayout)findViewById(R.id.pe_container_option);
		mOptionMenuContainer.setBackgroundColor(Constants.OPTION_BAR_BG_COLOR);
		// Consuming every touch keeps taps on the option bar from reaching the views beneath it.
		mOptionMenuContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private ImageButton setupNavigationButton(String assetPath, LinearLayout naviContainer, int faqId,
											  View.OnClickListener clickListener) {
		// Returns the button so callers can set an id. The image drawable carries the fake enabled
		// state used by the facial buttons, and the hover help is attached here.
		ImageButton button = new ImageButton(this);
		button.setLayoutParams(new ViewGroup.LayoutParams(LayoutSizes.naviButtonSize, LayoutSizes.naviButtonSize));
		button.setPadding(0, LayoutSizes.naviPad, 0, LayoutSizes.naviPad);
		button.setImageDrawable(new NavigationButtonDrawable(assetPath, Constants.HIGHLIGHT_COLOR));
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(clickListener);
		naviContainer.addView(button);
		addFAQ(button, faqId);

		return button;
	}

	private void setupPhotoButton() {
		ImageButton photo = (ImageButton)findViewById(R.id.pe_btn_photo);
		photo.getLayoutParams().height = LayoutSizes.mainButtonSize;
		photo.getLayoutParams().width = LayoutSizes.mainButtonSize;
		photo.setBackgroundColor(Color.TRANSPARENT);
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ViewUtility.setPaddings(photo, LayoutSizes.optnPadS);
		StateListDrawable states = DrawableUtility.getOnOffButtonDrawable(
				"asset://Icons/pe_btn_photoon.png",  "asset://Icons/pe_btn_photooff.png");
		photo.setImageDrawable(states);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new photo can't be started while a small load runs.
				if(mLoadingViewSmall.getVisibility() != View.VISIBLE){
					mPhotoSelection.onNewPhotoClicked();
				}
			}
		});
		addFAQ(photo, R.string.faq_photo);

		TextView tv = (TextView)findViewById(R.id.pe_txt_photo);
		setupTextWithShadow(tv, "photo");
	}

	private void setupPhotoEditorGLView() {
		mPhotoEditorGLView = new PhotoEditorGLView(this);
		// The GL view fills its container and is registered with the activity's signals when it is
		// created.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPhotoEditorGLView.setLayoutParams(params);
		mPhotoEditorGLView.setMaxZoom(LayoutSizes.maxZoom);
		mPhotoEditorGLView.setMinZoom(LayoutSizes.minZoom);

		FrameLayout container = (FrameLayout)findViewById(R.id.pe_container_glview);
		container.addView(mPhotoEditorGLView);
		mPhotoEditorGLView.setglViewDelegate(this);

		getSignals().registerAll(mPhotoEditorGLView);
	}

	private void setupPhotoSelection() {
		mPhotoSelection = new NewPhoto(this);
		mPhotoSelection.setDelegate(this);
		// NewPhoto is registered with the activity's signals; its choices arrive through the
		// NewPhoto.Delegate methods further down.
		getSignals().registerAll(mPhotoSelection);
	}

	private void setupSlimMenu() {
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));
		ViewUtility.setPaddingsLeftRight(container, LayoutSizes.sliderPadL);

		LabelledSeekBar face = new LabelledSeekBar(this, "slim face", LayoutSizes.defaultTextSize);
		face.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		ViewUtility.setPaddingsTopBottom(face, LayoutSizes.sliderPadL);
		ViewUtility.setPaddingsLeftRight(face, LayoutSizes.sliderPadS);
		container.addView(face);
		face.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				// Both slim sliders apply live for user drags and once more on release.
				if(fromUser) {
					final float amount = view.getPercentProgress(progress);
					mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.FACE_SLIM, amount, true);
				}
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.FACE_SLIM, amount, true);
			}
		});

		LabelledSeekBar body = new LabelledSeekBar(this, "slim body", LayoutSizes.defaultTextSize);
		body.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutSizes.optnHeight, 1f));
		ViewUtility.setPaddingsTopBottom(body, LayoutSizes.sliderPadL);
		ViewUtility.setPaddingsLeftRight(body, LayoutSizes.sliderPadS);
		container.addView(body);
		body.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
				if(fromUser) {
					final float amount = view.getPercentProgress(progress);
					mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.BODY_SLIM, amount, true);
				}
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applyFastFaceEnhancement(ImageProcessor.FastFaceEnhance.BODY_SLIM, amount, true);
			}
		});

		mOptionMenuContainer.addView(container);

		// FACE_SLIM and BODY_SLIM take positions 10 and 11, after facelift's 7 to 9.
		mSliders.add(Slider.FACE_SLIM.index(), face);
		mSliders.add(Slider.BODY_SLIM.index(), body);
	}

	private void setupFullLoadingView() {
		mLoadingViewFull = (LinearLayout)findViewById(R.id.loading_full_container);
		mLoadingViewFull.setBackgroundColor(0xa0242424);
		// The full loader consumes all touches, blocking the UI while it is visible.
		mLoadingViewFull.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		TextView tv_full = ((TextView)mLoadingViewFull.findViewById(R.id.loading_full_text));
		tv_full.setTypeface(ViewUtility.getCodeBoldTypeFace());
		tv_full.setTextColor(Color.WHITE);
		tv_full.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.defaultTextSize);
		final ProgressBar spin_full = (ProgressBar) mLoadingViewFull.findViewById(R.id.loading_full_spin);
		spin_full.getIndeterminateDrawable().setColorFilter(0xff4eccb7, PorterDuff.Mode.MULTIPLY);
		mLoadingViewFull.setVisibility(View.GONE);
	}

	private void setupSmallLoadingView() {
		mLoadingViewSmall = (LinearLayout)findViewById(R.id.loading_small_container);

		// Corner radius scales with the option bar height, and only the right-hand corners are
		// rounded, as in setupFAQView.
		final float radius = (float)(LayoutSizes.optnHeight * LayoutSizes.cornerRadius);
		float[] outerRadii = new float[8];
		for(int i = 2; i < 6; i++) {
			outerRadii[i] = radius;
		}

		final ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		shape.getPaint().setColor(0xff303030);
		mLoadingViewSmall.setBackgroundDrawable(shape);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLoadingViewSmall.getLayoutParams();
		params.setMargins(0, LayoutSizes.loadingPad, 0, 0);
		mLoadingViewSmall.setPadding(0, 0, LayoutSizes.loadingPad, 0);

		TextView tv_small = ((TextView)mLoadingViewSmall.findViewById(R.id.loading_small_text));
		tv_small.setTypeface(ViewUtility.getCodeBoldTypeFace());
		tv_small.setTextColor(Color.WHITE);
		tv_small.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.defaultTextSize);
		final ProgressBar spin_small = (ProgressBar) mLoadingViewSmall.findViewById(R.id.loading_small_spin);
		spin_small.getIndeterminateDrawable().setColorFilter(0xff4eccb7, PorterDuff.Mode.MULTIPLY);
		// The view starts INVISIBLE and the count at zero; fade-in makes it VISIBLE and fade-out
		// returns it to INVISIBLE.
		mLoadingViewSmall.setVisibility(View.INVISIBLE);

		mLoadingCount = 0;

		//Animations
		mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		// Fade-in takes 100 ms and fade-out 250 ms. Each listener sets the final visibility when
		// its animation ends, and fade-out also clears the text.
		mFadeInAnimation.setInterpolator(new DecelerateInterpolator());
		mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLoadingViewSmall.setVisibility(View.VISIBLE);
			}
		});
		mFadeInAnimation.setDuration(100);

		mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLoadingViewSmall.setVisibility(View.INVISIBLE);
				((TextView)mLoadingViewSmall.findViewById(R.id.loading_small_text)).setText("");
			}
		});
		mFadeOutAnimation.setDuration(250);
	}

	private void setupTextOption() {
		mTextFeature = (FloatingText)findViewById(R.id.pe_feature_text);
		// The text feature shares the matrix sync so its overlay follows the GL view, and it
		// reports its own matrix back through onMatrixChanged.
		mTextFeature.setupTextAddon(mSynchMatrixListener);
		mTextFeature.setMaxZoom(LayoutSizes.maxZoom);
		mTextFeature.setMinZoom(LayoutSizes.minZoom);
		mTextFeature.setDelegate(this);
		getSignals().registerAll(mTextFeature);

		LinearLayout outerContainer = new LinearLayout(this);
		outerContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));
		outerContainer.setOrientation(LinearLayout.VERTICAL);

		TextView topText = new TextView(this);
		topText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.defaultTextSize);
		topText.setTypeface(ViewUtility.getCodeBoldTypeFace());
		topText.setTextColor(Color.WHITE);
		topText.setGravity(Gravity.CENTER);
		topText.setText("Tap on the image to add text. \nUse two fingers to move/resize.");

		LinearLayout bottomContainer = new LinearLayout(this);
		bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		// Width 0 with weight 1 splits the bottom row evenly between the font and colour buttons.
		final ImageView font = getOptionButton("asset://Icons/pe_btn_font.png", 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextFeature.showTypefacePicker();
			}
		});
		final ImageView color = getOptionButton("asset://Icons/pe_btn_color.png", 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextFeature.showColorPicker();
			}
		});
		bottomContainer.addView(font);
		bottomContainer.addView(color);

		outerContainer.addView(topText);
		outerContainer.addView(bottomContainer);

		mOptionMenuContainer.addView(outerContainer);
	}

	private void setupWarpMenu() {
		LinearLayout container = new LinearLayout(this);
		// The row wraps its content inside a horizontal scroll view so all seven controls can be
		// scrolled into view on narrow screens.
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LayoutSizes.optnHeight));

		LabelledSeekBar radius = new LabelledSeekBar(this, "radius", LayoutSizes.defaultTextSize);
		radius.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutSizes.singleSliderWidthS, LayoutSizes.optnHeight));
		radius.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadL);
		radius.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float radius = view.getPercentProgress(progress);
				// The warp radius is applied only on release.
				mImageProcessor.setWarpRadius(radius);
			}
		});

		LinearLayout expand = getOptionButton("asset://Icons/pe_btn_warpexpand.png", "expand", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWarpHighlight();
						v.setSelected(true);
						mImageProcessor.setWarpMode(ImageProcessor.WarpMode.EXPAND);
					}
				});
		// Child 1 of each compound button is its ImageButton. The list order expand, pinch, twirl,
		// drag is what highlightWarpButton indexes into.
		mWarpButtons.add(((ImageButton)expand.getChildAt(1)));

		LinearLayout pinch = getOptionButton("asset://Icons/pe_btn_pinch.png", "pinch", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWarpHighlight();
						v.setSelected(true);
						mImageProcessor.setWarpMode(ImageProcessor.WarpMode.PINCH);
					}
				});
		mWarpButtons.add(((ImageButton)pinch.getChildAt(1)));

		LinearLayout twirl = getOptionButton("asset://Icons/pe_btn_warptwist.png", "twirl", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWarpHighlight();
						v.setSelected(true);
						// Twirl picks its direction through a dialog; the button is highlighted
						// before the choice is made.
						askTwirlDirection();
					}
				});
		mWarpButtons.add(((ImageButton) twirl.getChildAt(1)));

		LinearLayout drag = getOptionButton("asset://Icons/pe_btn_warpdrag.png", "drag", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWarpHighlight();
						v.setSelected(true);
						mImageProcessor.setWarpMode(ImageProcessor.WarpMode.DRAG);

						// Drag sets its own instruction text here; the other modes keep the
						// default set by removeWarpHighlight.
						mWarpDescription.setText(R.string.warp_instruction_drag);
					}
				});
		mWarpButtons.add(((ImageButton) drag.getChildAt(1)));

		LinearLayout undo = getOptionButton("asset://Icons/pe_btn_undo.png", "undo", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPhotoEditorGLView.undoManualWarp();
					}
				});

		LinearLayout reset = getOptionButton("asset://Icons/pe_btn_x.png", "reset", LayoutSizes.defaultTextSize,
				LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askWarpReset();
					}
				});

		// A square text cell, one button height wide, sits between the mode buttons and undo,
		// showing the instruction for the current mode.
		TextView descriptionText = new TextView(this);
		descriptionText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutSizes.optnButtonHeight, LayoutSizes.optnButtonHeight));
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.defaultTextSize);
		descriptionText.setTypeface(ViewUtility.getCodeBoldTypeFace());
		descriptionText.setTextColor(Color.WHITE);
		descriptionText.setGravity(Gravity.CENTER);
		mWarpDescription = descriptionText;

		container.addView(expand);
		container.addView(pinch);
		container.addView(twirl);
		container.addView(drag);
		container.addView(descriptionText);
		container.addView(undo);
		container.addView(reset);
		container.addView(radius);

		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.addView(container);
		mOptionMenuContainer.addView(hsv);

		// WARP_RADIUS is the last slider index (12), so the warp menu must be set up after every
		// other slider menu.
		mSliders.add(Slider.WARP_RADIUS.index(), radius);
	}

	private void setupWhitenMenu() {
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutSizes.optnHeight));
		container.setOrientation(LinearLayout.VERTICAL);

		// A single centred slider; whitening is slow and applied only on release.
		LabelledSeekBar whiten = new LabelledSeekBar(this, "teeth whitening", LayoutSizes.defaultTextSize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutSizes.singleSliderWidthL, LayoutSizes.optnHeight);
		params.gravity = Gravity.CENTER;
		whiten.setLayoutParams(params);
		whiten.setPadding(LayoutSizes.sliderPadS, LayoutSizes.sliderPadL, LayoutSizes.sliderPadS, LayoutSizes.sliderPadS);
		container.addView(whiten);
		whiten.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {}

			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				final float amount = view.getPercentProgress(progress);
				mImageProcessor.applySlowFaceEnhancement(ImageProcessor.SlowFaceEnhance.TEETH_WHITENING, amount, true);
			}
		});

		mOptionMenuContainer.addView(container);

		mSliders.add(Slider.TEETH_WHITEN.index(), whiten);
	}
	//Main buttons
	private void setupShareButton() {
		ImageButton share = (ImageButton)findViewById(R.id.pe_btn_share);
		share.getLayoutParams().height = LayoutSizes.mainButtonSize;
		share.getLayoutParams().width = LayoutSizes.mainButtonSize;
		share.setBackgroundColor(Color.TRANSPARENT);
		share.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ViewUtility.setPaddings(share, LayoutSizes.optnPadS);
		StateListDrawable states = DrawableUtility.getOnOffButtonDrawable(
				"asset://Icons/pe_btn_shareon.png",  "asset://Icons/pe_btn_shareoff.png");
		share.setImageDrawable(states);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is refused while a small load runs.
				if(mLoadingViewSmall.getVisibility() != View.VISIBLE){
					askShareOption();
				}
			}
		});
		addFAQ(share, R.string.faq_share);

		TextView tv = (TextView)findViewById(R.id.pe_txt_share);
		setupTextWithShadow(tv, "share");
	}

	private void setupSpenSDK() {
		// spenEnabled is true only when the SDK initialises and reports the pen feature. Only then
		// is the FAQ view set up, which enables hover help.
		spenPackage = new Spen();
		spenEnabled = false;
		try {
			spenPackage.initialize(this);
			spenEnabled = spenPackage.isFeatureEnabled(Spen.DEVICE_PEN);
		} catch (SsdkUnsupportedException e) {
			Log.d(TAG, "Spen SDK not initialized");
			// While returning from the camera or gallery, the install prompt is not shown, so it
			// does not interrupt the photo flow.
			if(!mIsGettingPhoto) {
				processSpenUnsupportedException(e);
			}
		}

		if(spenEnabled){
			setupFAQView();
			Log.d(TAG, "S-Pen available");
		}else{
			Log.d(TAG, "S-Pen not available");
		}
	}

	private void processSpenUnsupportedException(SsdkUnsupportedException e) {
		e.printStackTrace();
		int errorType = e.getType();
		// Unsupported vendors or devices are just logged. A library that is not installed, needs
		// an update or has one recommended all lead to the same install prompt.
		if (errorType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED || errorType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
			// This device does not support Spen
			Log.d(TAG, "This device does not support Spen.");
		} else if (errorType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
			// Spen is supported but needs to install other file for using Spen
			// Users need to install other file for using Spen.
			askInstallSsdk();
		}  else if (errorType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
			askInstallSsdk();
		} else if (errorType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
			askInstallSsdk();
		}
	}

	private void setupTextWithShadow(TextView tv, String text) {
		tv.getLayoutParams().width = LayoutSizes.mainButtonLabelWidth;

		// Height is the label width times LayoutSizes.textHeight, the text 70% of that, and the
		// shadow radius and offset a twentieth of the text. For example width 200 and factor 0.25
		// give height 50, text 35 px and shadow 1.75.
		final int height = (int)(LayoutSizes.mainButtonLabelWidth * LayoutSizes.textHeight);
		tv.getLayoutParams().height = height;

		final float textSize = height * 0.7f;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setTypeface(ViewUtility.getCodeBoldTypeFace());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		float radius = textSize / 20;
		float dx = radius;
		float dy = radius;
		tv.setShadowLayer(radius, dx, dy, 0xff303030);
		tv.setText(text);
	}

	//Misc
	private void showAdjustView() {
		// The adjust view receives the uncropped bitmap, the crop rectangle and the current face
		// points, and reports back through onAdjustmentComplete.
		mAdjustView.show(
				mImageProcessor.mModelData.getOriginalBitmap(),
				mImageProcessor.mModelData.getCropRect(),
				mImageProcessor.mModelData.mFacePoints
		);
	}

	private void showBeforeImage() {
		final Bitmap bmp = mImageProcessor.mModelData.getOriginalBitmap();
		final Rect crop = mImageProcessor.mModelData.getCropRect();
		// Shows the unedited crop under the edits. Nothing happens until a bitmap and crop
		// rectangle exist.
		if(bmp != null && crop != null) {
			BitmapView beforeView = (BitmapView)findViewById(R.id.pe_bv_before);
			final CropDrawable dr = new CropDrawable(bmp, crop);
			dr.setBackgroundColor(Color.LTGRAY);
			beforeView.setDrawable(dr);
			beforeView.setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.pe_btn_compare)).setSelected(true);
		}
	}

	private void showBlemishView() {
		// The blemish layer is rebuilt from the source bitmap, crop and face-lifted image only
		// when it has been marked for a complete reset.
		if(mBlemishView.checkRequireCompleteReset()) {
			mBlemishView.doCompleteReset(
					mImageProcessor.mModelData.getOriginalBitmap(),
					mImageProcessor.mModelData.getCropRect(),
					mImageProcessor.mFaceLifting.getFaceLiftedImage(),
					mImageProcessor.mFaceLifting.mFaceliftFacebox
			);
		}
		mBlemishView.show();
	}

	private void showFullLoader(String text) {
		// The full loader keeps no count, so one hideFullLoader call hides it however many times
		// it was shown.
		final TextView tv = (TextView)mLoadingViewFull.findViewById(R.id.loading_full_text);
		tv.setText(text);
		mLoadingViewFull.setVisibility(View.VISIBLE);
		Log.d(TAG, "Show Full Loader");
	}

	private void showSmallLoader(final String text) {
		// Calls from other threads re-post themselves to the UI thread. The count rises on every
		// call, but fade-in starts only for the first outstanding load and only while the full
		// loader is hidden.
		if(!ThreadUtils.isUIThread()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSmallLoader(text);
				}
			});
		}else {
			final TextView tv = (TextView) mLoadingViewSmall.findViewById(R.id.loading_small_text);
			tv.setText(text);
			mLoadingCount++;

			if (mLoadingViewFull.getVisibility() != View.VISIBLE && mLoadingCount < 2) {
				mLoadingViewSmall.startAnimation(mFadeInAnimation);
			}
		}
	}

	private void showOptionMenu(int index) {
		mOptionMenuContainer.getChildAt(index).setVisibility(View.VISIBLE);
	}
	/**********************************************************************************************
	 ************************************* Activity Workflow **************************************
	 **********************************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**********************************************************************************************
	 ******************************************* Data *********************************************
	 **********************************************************************************************/
	static class ActivityResultBackup {
		int requestCode;
		int resultCode;
		Intent data;
	}

	/**********************************************************************************************
	 *************************************** Overridden *******************************************
	 **********************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult Called! request code: " + requestCode);

		// Results that arrive before init has built the UI are stored for init to replay, and are
		// not passed to super yet.
		if(!mActivityReady) {
			mActivityResultBackup = new ActivityResultBackup();
			mActivityResultBackup.requestCode = requestCode;
			mActivityResultBackup.resultCode = resultCode;
			mActivityResultBackup.data = data;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBadPhotoSelected(NewPhoto caller) {
		Log.d(TAG, "onBadPhotoSelected, is bitmap selected? " + mBitmapSelected);
		// A failed pick loads the default model only when nothing is on screen yet; otherwise the
		// current photo stays.
		if(!mBitmapSelected) {
			mPhotoSelection.startDefaultModel();
		}
	}

	@Override
	public void onBitmapSelected(NewPhoto caller, Bitmap bmp, float scale, boolean isModel) {
		Log.d(TAG, "New Bitmap " + bmp.getWidth() + " x " + bmp.getHeight());
		showFullLoader(getString(R.string.loading_processing));

		Log.d(TAG, "onBitmapSelected called");
		if (bmp == null) {
			throw new NullPointerException("Input bitmap must not be null.");
		}
		// All state is reset before the new bitmap is stored, and a face is assumed until
		// detection or the crop says otherwise.
		resetForNewPhoto();
		mImageProcessor.mModelData.setOriginalBitmap(bmp, scale);
		mImageProcessor.setContainFacebox(true);

		// Model images come with stored face points and are ready at once. User photos start face
		// detection under the full loader, which onFacePointsDetected hides before opening the
		// adjust view; the view is fitted only after adjustment.
		if(isModel) {
			mImageProcessor.mModelData.loadFacePoints();
			mImageProcessor.updateFacePoints();
			updateTeethWhiteningOption();
		} else {
			showFullLoader(getString(R.string.loading_facedetect));
			mImageProcessor.mModelData.detectFacePoints();
			mNeedFitContent = true;
			flurryTrackingOfUserSelectedPhotoSize(bmp.getWidth(), bmp.getHeight());
		}

		// Content size here uses the whole bitmap, because no crop has been chosen yet.
		mTextFeature.setContentSize(bmp.getWidth(), bmp.getHeight());
		mPhotoEditorGLView.onImageSizeChanged(bmp.getWidth(), bmp.getHeight());
		if(isModel) {
			mImageProcessor.redraw(ImageProcessor.Draw.ALL);
			mPhotoEditorGLView.fitContent();
			hideFullLoader();
		}

		mBitmapSelected = true;
	}

	@Override
	public void onAdjustSelected(NewPhoto caller) {
		// If blemish work exists, a one-time notice is shown before adjusting, and its preference
		// is then set to false.
		if(mBlemishView.isBlemishRemovalApplied()) {
			boolean remind = getSharedPreferences(PREFS_NAME_GENERAL, MODE_PRIVATE).getBoolean(PREFS_REMINDER_ADJUST, true);
			if(remind) {
				DialogUtils.showOk(this, R.string.dialogok_adjust_title, R.string.dialogok_adjust_message);
				getSharedPreferences(PREFS_NAME_GENERAL, MODE_PRIVATE).edit().putBoolean(PREFS_REMINDER_ADJUST, false).commit();
			}
		}
		showAdjustView();
		hideBeforeImage();
	}

	@Override
	public void onResetSelected(NewPhoto caller) {
		// Returns the processor to its reset state, reloads face points and then rebuilds frame,
		// text, GL size, buttons, sliders and blemish state against the crop size, ending with a
		// full redraw and fit.
		showFullLoader(getString(R.string.loading_processing));
		mImageProcessor.reset();
		mImageProcessor.setContainFacebox(true);
		mImageProcessor.updateFacePoints();
		hideBeforeImage();
		removeFrame();
		mTextFeature.clearAll();

		final Point bmpSize = mImageProcessor.mModelData.getCropRectSize();
		mTextFeature.setContentSize(bmpSize.x, bmpSize.y);
		mPhotoEditorGLView.onImageSizeChanged(bmpSize.x, bmpSize.y);
		enableFacialEdit(true);
		updateTeethWhiteningOption();
		setSliderValues(mImageProcessor.getCurrentEffectsAsSliderData());
		mBlemishView.requestCompleteReset();
		mImageProcessor.redraw(ImageProcessor.Draw.ALL);
		mPhotoEditorGLView.fitContent();
		hideFullLoader();
	}

	@Override
	public void onFacePointsDetected(FacePointsLoader caller) {
		// Detection finished, so the full loader is removed and the user confirms the points in
		// the adjust view.
		hideFullLoader();
		showAdjustView();
	}

	private void updateTeethWhiteningOption() {
		// Teeth whitening is offered only when the detected face points report an open mouth.
		final boolean enableTeeth = mImageProcessor.mModelData.mFacePoints.getIsMouthOpen();
		enableTeethWhitening(enableTeeth);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both objects are created only in init, so nothing is saved if the activity is stopped
		// while the splash is still up.
		if(mPhotoSelection != null && mImageProcessor != null) {
			RequestCodes.saveCodeMapToFile();
			final boolean isGettingPhoto = mPhotoSelection.isGettingPhoto();
			outState.putBoolean(INSTANCE_STATE_GETTING_PHOTO, isGettingPhoto);

			Log.d(TAG, "onSaveInstanceState called! getting photo? " + isGettingPhoto);

			// Progress is saved only when no photo request is pending. A failed save is stored as
			// false, so onCreate then takes the fresh-start path.
			if(!isGettingPhoto) {
				boolean savedProgress = false;
				try {
					savedProgress = mImageProcessor.saveProgress(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				outState.putBoolean(INSTANCE_STATE_SAVED_PROGRESS, savedProgress);
			}
		}
	}

	@Override
	public void requestPermission(int requestCode)
    {
        // Camera capture needs both camera and storage write access; gallery and save need only
        // storage write access. With access already granted the action runs at once; otherwise the
        // request is made under the same code and completed in onRequestPermissionsResult.
        switch (requestCode)
        {
            case PERMISSIONS_FOR_TAKE_PHOTO:
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    mPhotoSelection.startCamera();
                }
                else
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_FOR_TAKE_PHOTO);
                }
                break;

            case PERMISSIONS_FOR_GALLERY:
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    mPhotoSelection.startGallery();
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_FOR_GALLERY);
                }
                break;

            case PERMISSIONS_FOR_SAVE:
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    mEasySharer.save();
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_FOR_SAVE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Each case checks the current permissions rather than the entries of grantResults; for
        // camera and gallery, an empty result array also stops the action.
        switch (requestCode)
        {
            case PERMISSIONS_FOR_TAKE_PHOTO:
                if (grantResults.length > 0
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    mPhotoSelection.startCamera();
                }
                break;

            case PERMISSIONS_FOR_GALLERY:
                if(grantResults.length > 0
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    mPhotoSelection.startGallery();
                }
                break;

            case PERMISSIONS_FOR_SAVE:
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    // Saving is posted with a 1 ms delay on a new Handler for the current thread
                    // instead of running inside the permission callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mEasySharer.save();
                        }
                    }, 1);
                }
                break;
        }
    }
}
