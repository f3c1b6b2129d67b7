/*
 * Holds the editor's effect settings for one photo, pushes each change to the GL view and queues
 * redraws on its render thread, and saves or restores that state as files under the app's private
 * files directory. The apply methods store a value in the enhancement, makeup, filter or warp
 * fields, push it to the view, and most then call redraw with a Draw mode that picks how much of
 * the pipeline is rebuilt. The views are held through weak references, so most view work is
 * skipped once a view is gone. resetForNewModel must run before loadProgress, which restores the
 * bitmaps, face points, effect values and crop rectangles, pushes them to the view and then
 * empties the save directory. saveProgress writes the same files with matching field order, so
 * each read in loadProgress lines up with a write.
 */
package com.selverel.photoeditor.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.math.Vector2D;
import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.feature.EyeBrighten;
import com.selverel.photoeditor.feature.EyeColor;
import com.selverel.photoeditor.feature.FaceLift;
import com.selverel.photoeditor.feature.TeethWhiten;
import com.selverel.photoeditor.layout.FeatureLoader;
import com.selverel.photoeditor.layout.PhotoEditorGLView;
import com.selverel.photoeditor.widget.blemish.BlemishView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.io.IOUtils;

/**
 * Controls loading and saving of image data to local file system as well as handling feature
 * data such as what effects are being applied to the image.
 */
public class ImageProcessor {

    private static final String TAG = "ImageProcessor";

    /**
     * Warp tool modes handed to the view by setWarpMode; NONE is the only negative value, and the
     * current mode is written to the effects file.
     */
    public static class WarpMode {
        public static final int NONE = -1;
        public static final int EXPAND = 0;
        public static final int PINCH = 1;
        public static final int TWIRL_CW = 2;  // twirl clockwise
        public static final int TWIRL_CCW = 3;  // twirl counterclockwise
        public static final int DRAG = 4;
    }

    /**
     * Enhancements come in three batches: photo enhancements, fast face enhancements and
     * slow face enhancements.
     */
    public static class PhotoEnhance {
        public static final int BRIGHTNESS = 0;
        public static final int CONTRAST = 1;
        public static final int SHARPEN = 2;
        /**
         * One past the last index: it sizes mPhotoEnhancements and bounds every loop over it, so a
         * new entry goes before LAST and raises it, which also changes the length of the saved
         * effects file.
         */
        public static final int LAST = 3;
    }
    /**
     * Indices into mFastFaceEnhancement and the view's fast enhancement slots; changes made
     * through applyFastFaceEnhancement redraw with Draw.FAST.
     */
    public static class FastFaceEnhance {
        public static final int EYE_ENLARGE = 0;
        public static final int NOSE_ENHANCE = 1;
        public static final int JAW_ENHANCE = 2;
        public static final int FACE_SLIM = 3;
        public static final int BODY_SLIM = 4;
        /**
         * Sizes mFastFaceEnhancement and its save and load loops, so changing it changes the
         * effects file layout.
         */
        public static final int LAST = 5;
    }
    /**
     * Indices into mSlowFaceEnhancement; changes made through applySlowFaceEnhancement redraw with
     * Draw.SLOW, which rebuilds the masks and reruns the image processors.
     */
    public static class SlowFaceEnhance {
        public static final int FACELIFT = 0;
        public static final int EYE_BRIGHTEN = 1;
        public static final int TEETH_WHITENING = 2;
        /**
         * Sizes mSlowFaceEnhancement and its save and load loops, so changing it changes the
         * effects file layout.
         */
        public static final int LAST = 3;
    }

    /** Makeup tool indices. */
    public static class MakeupTool {
        /**
         * The indices are sparse (1, 3, 4, 7, 8, 10 to 12); the arrays are sized by LAST, so
         * unused slots 0, 2, 5, 6 and 9 stay zero and are still sent to the view by
         * setMakeupValues_.
         */
        public static final int BLUSH = 1;
        public static final int LIP_COLOR = 3;
        public static final int LIP_GLOSS = 4;
        public static final int LINERS = 7;
        public static final int MASCARA = 8;

        /**
         * The three shadow slots must stay consecutive, because setMakeupValues fills them by
         * counting up from SHADOW_1, one slot per entry in makeup.shadows.
         */
        public static final int SHADOW_1 = 10;
        public static final int SHADOW_2 = 11;
        public static final int SHADOW_3 = 12;
        /**
         * Sizes the five per-tool makeup arrays; each slot is saved and loaded field by field, so
         * changing LAST changes the effects file layout.
         */
        public static final int LAST = 13;
    }
    /**
     * Values stored in mOptions; setMakeupValues maps a look's type number to one of these, e.g. a
     * blush type of 1 becomes BLUSH_2, which is 3.
     */
    public static class MakeupOption {
        public static final int BLUSH_1 = 2;
        public static final int BLUSH_2 = 3;
        public static final int BLUSH_3 = 4;

        public static final int LINER_1 = 8;
        public static final int LINER_2 = 9;
        public static final int LINER_3 = 10;

        public static final int LINER_4 = 11;
        /**
         * Mascara uses LASHES_1 when drawBottom is set and LASHES_2 otherwise.
         */
        public static final int LASHES_1 = 12;
        public static final int LASHES_2 = 13;
        public static final int LAST = 14;
    }

    /**
     * redraw runs a stage when drawMode is at or below that stage's threshold, so a smaller value
     * does more work: ALL (0) also rebuilds the facelift image, SLOW (1) adds the masks and image
     * processors, and FAST (2) only reruns the warper.
     */
    public static class Draw {
        public static final int ALL = 0;
        public static final int SLOW = 1;
        public static final int FAST = 2;
    }

    /**
     * 0 means no frame; here it is only stored, saved, restored and read through getFrameIndex and
     * isFrameSelected.
     */
    int mFrameIndex;
    int mFilterIndex;
    /**
     * Kept within 0 to 1 by setWarpRadius; a full or partial reset sets it to 0.4.
     */
    float mWarpRadius;
    /**
     * One of the WarpMode values; resetAllValues sets DRAG, while reset leaves it as it is.
     */
    int mWarpMode;
    /**
     * Set only by setWarpMode on a twirl mode, so switching to another mode keeps the last twirl
     * direction.
     */
    public boolean mLastTwirlWasCW;

    /**
     * Null until resetForNewModel creates it; reset and loadProgress dereference it straight away.
     */
    public ModelData mModelData;

    // Image processor data.
    int mLooksIndex;
    /**
     * Slider values per SlowFaceEnhance index, reset to 0 and written to the view through
     * setSlowEnhancementValue.
     */
    float[] mSlowFaceEnhancement;
    float[] mFastFaceEnhancement;
    /**
     * Photo enhancements reset to 0.5, unlike the face values, which reset to 0.
     */
    float[] mPhotoEnhancements;
    /**
     * Index of the last applied makeup; applyMakeup ignores a call with the same index, so after a
     * reset a makeup at index 0 is not applied.
     */
    int mMakeupIndex;
    /**
     * The feature helpers are created once in the constructor and reused across new models;
     * resetForNewModel does not replace them.
     */
    public FaceLift mFaceLifting;
    public EyeColor mEyeColoring;
    public EyeBrighten mEyeBrightening;
    public TeethWhiten mTeethWhitening;
    /**
     * Converts between slider values in 0 to 1 and eye color opacity in 0 to 255, e.g. 0.5 becomes
     * (int) 127.5 = 127, and 127 is reported back as about 0.498.
     */
    final int MAX_ALPHA = 255;
    /**
     * Subdirectory of the app files directory that holds the save files; both loadProgress and
     * saveProgress empty it.
     */
    private final String SAVE_DIRECTORY = "user_progress";
    /**
     * loadProgress treats fewer entries than this as an incomplete save; a save writes four files,
     * plus a fifth bitmap when the photo has no face box.
     */
    private final int MIN_NUM_FILES = 4;
    private final String SAVE_BMP_ORIG = "bmp_orig.png";
    private final String SAVE_BMP_NOFACE = "bmp_noface.png";
    private final String SAVE_FACEPOINTS = "facepoints.dat";
    /**
     * The effects and crop rect files are raw DataOutputStream records, read back by
     * DataInputStream calls in the same order.
     */
    private final String SAVE_EFFECTS = "effect.dat";
    private final String SAVE_CROP_RECT = "crop_rect.dat";

    /**
     * Per-tool makeup settings indexed by MakeupTool and allocated in initializeValues; index i of
     * each of the five arrays describes the same tool.
     */
    int[] mColors = null;
    float[] mIntensities = null;
    float[] mGloss = null;
    float[] mGlitter = null;
    /**
     * Holds MakeupOption values, or 0 for a tool with no option.
     */
    int[] mOptions = null;

    /**
     * Pairs a slider index with a value that must lie in 0 to 1; the constructor throws
     * IllegalArgumentException otherwise, so getCurrentEffectsAsSliderData throws if any stored
     * value is outside that range.
     */
    public class SliderData {
        int mIndex;
        float mValue;
        SliderData(MainActivity.Slider which, float value) {
            if (value < 0f || value > 1f) {
                throw new IllegalArgumentException("SliderData value must range from 0 to 1");
            }
            // Keeps the enum's index() rather than the enum constant.
            mIndex = which.index();
            mValue = value;
        }

        public int getIndex() {
            return mIndex;
        }

        public float getValue() {
            return mValue;
        }
    }

    /**
     * Weak references, so this object does not keep the views alive; the getters below return null
     * once a view has been collected.
     */
    WeakReference<PhotoEditorGLView> mGLView;
    WeakReference<BlemishView> mBlemish;

    /**
     * The helpers and view references are set before initializeValues because the reset it
     * triggers uses mEyeColoring and the GL view; mModelData is still null afterwards.
     */
    public ImageProcessor(PhotoEditorGLView photoEditorView, BlemishView blemishView) {
        super();
        mFaceLifting = new FaceLift();
        mEyeColoring = new EyeColor();
        mEyeBrightening = new EyeBrighten();
        mTeethWhitening = new TeethWhiten();
        mGLView = new WeakReference<>(photoEditorView);
        mBlemish = new WeakReference<>(blemishView);
        initializeValues();
    }

    /**
     * Arrays are allocated from the LAST constants before resetAllValues, which writes into every
     * one of them.
     */
    private void initializeValues() {
        mSlowFaceEnhancement = new float[SlowFaceEnhance.LAST];
        mFastFaceEnhancement = new float[FastFaceEnhance.LAST];
        mPhotoEnhancements = new float[PhotoEnhance.LAST];
        // Allocate the makeup variables.
        mColors = new int[MakeupTool.LAST];
        mIntensities = new float[MakeupTool.LAST];
        mGloss = new float[MakeupTool.LAST];
        mGlitter = new float[MakeupTool.LAST];
        mOptions = new int[MakeupTool.LAST];
        mLastTwirlWasCW = false;
        resetAllValues();
    }

    /**
     * Returns null when there is no reference or the view has been collected; callers skip blemish
     * work then.
     */
    private BlemishView getBlemishView() {
        BlemishView bView = null;
        if (mBlemish != null) {
            bView = mBlemish.get();
        }
        return bView;
    }

    public int getFilterIndex() {
        return mFilterIndex;
    }

    public int getFrameIndex() {
        return mFrameIndex;
    }

    /**
     * Returns null when the view is gone; most callers treat that as a reason to skip the view
     * update.
     */
    private PhotoEditorGLView getGLView() {
        PhotoEditorGLView glView = null;
        if (mGLView != null) {
            glView = mGLView.get();
        }
        return glView;
    }

    /**
     * The array length comes from MainActivity.Slider, but positions 0 to 12 are filled by hand,
     * so each slot here must match a slider and a slider with no line here is left null.
     */
    public SliderData[] getCurrentEffectsAsSliderData() {
        SliderData[] effects = new SliderData[MainActivity.Slider.values().length];

        effects[0] = new SliderData(MainActivity.Slider.BRIGHTNESS, mPhotoEnhancements[PhotoEnhance.BRIGHTNESS]);
        effects[1] = new SliderData(MainActivity.Slider.CONTRAST, mPhotoEnhancements[PhotoEnhance.CONTRAST]);
        effects[2] = new SliderData(MainActivity.Slider.SHARPNESS, mPhotoEnhancements[PhotoEnhance.SHARPEN]);
        effects[3] = new SliderData(MainActivity.Slider.TEETH_WHITEN,
                mSlowFaceEnhancement[SlowFaceEnhance.TEETH_WHITENING]);
        effects[4] = new SliderData(MainActivity.Slider.EYE_ENLARGE,
                mFastFaceEnhancement[FastFaceEnhance.EYE_ENLARGE]);
        effects[5] = new SliderData(MainActivity.Slider.EYE_BRIGHTEN,
                mSlowFaceEnhancement[SlowFaceEnhance.EYE_BRIGHTEN]);
        // Opacity is stored as alpha 0 to 255 and divided by MAX_ALPHA, e.g. 204 gives 0.8.
        effects[6] = new SliderData(MainActivity.Slider.CONTACT_OPACITY,
                ((float) mEyeColoring.getOpacity()) / ((float) MAX_ALPHA));
        effects[7] = new SliderData(MainActivity.Slider.JAW,
                mFastFaceEnhancement[FastFaceEnhance.JAW_ENHANCE]);
        effects[8] = new SliderData(MainActivity.Slider.NOSE,
                mFastFaceEnhancement[FastFaceEnhance.NOSE_ENHANCE]);
        effects[9] = new SliderData(MainActivity.Slider.FACELIFT,
                mSlowFaceEnhancement[SlowFaceEnhance.FACELIFT]);
        effects[10] = new SliderData(MainActivity.Slider.FACE_SLIM,
                mFastFaceEnhancement[FastFaceEnhance.FACE_SLIM]);
        effects[11] = new SliderData(MainActivity.Slider.BODY_SLIM,
                mFastFaceEnhancement[FastFaceEnhance.BODY_SLIM]);
        // The warp radius is already within 0 to 1 because setWarpRadius clamps it.
        effects[12] = new SliderData(MainActivity.Slider.WARP_RADIUS, mWarpRadius);

        return effects;
    }

    public int getCurrentWarpMode() {
        return mWarpMode;
    }

    /**
     * Frame index 0 means no frame.
     */
    public boolean isFrameSelected() {
        return (mFrameIndex != 0);
    }

    /**
     * Clears the model data and every effect but keeps the warp mode; mModelData must exist, since
     * it is used first.
     */
    public void reset() {
        mModelData.reset();
        resetAllValuesExceptWarpMode();
    }

    /**
     * Resets all values except the warp mode.
     */
    private void resetAllValuesExceptWarpMode() {
        // Looks index 0 makes the next applyLooks with any other index run.
        mLooksIndex = 0;

        mEyeColoring.resetOpacity();
        mEyeColoring.removeEyeColor();

        for (int i = 0; i < SlowFaceEnhance.LAST; ++i) mSlowFaceEnhancement[i] = 0.0f;
        for (int i = 0; i < FastFaceEnhance.LAST; ++i) mFastFaceEnhancement[i] = 0.0f;
        // 0.5 for each photo enhancement is also what the sliders show after a reset.
        for (int i = 0; i < PhotoEnhance.LAST; ++i) mPhotoEnhancements[i] = 0.5f;

        // The makeup arrays are zeroed here and then sent to the view by setMakeupValues_ in the
        // Runnable below.
        mMakeupIndex = 0;
        resetMakeupSettings();

        mFilterIndex = 0; // Default is no filter at position 0.
        mFrameIndex = 0;  // As with filter, default is no frame at position 0.

        // Without a view only the fields are reset; the view keeps its old values until something
        // pushes them again, such as updateEffectValues.
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            for (int i = 0; i < SlowFaceEnhance.LAST; ++i) {
                glView.setSlowEnhancementValue(i, mSlowFaceEnhancement[i]);
            }
            for (int i = 0; i < FastFaceEnhance.LAST; ++i) {
                glView.setFastEnhancementValue(i, mFastFaceEnhancement[i]);
            }
            for (int i = 0; i < PhotoEnhance.LAST; ++i) {
                glView.setPhotoEnhancementValue(i, mPhotoEnhancements[i]);
            }

            // setMakeupValues_ throws unless it runs on the render thread, so each call to it in
            // this class is wrapped in a Runnable passed to postOnRenderThread.
            glView.postOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    setMakeupValues_();
                }
            });

            glView.setFilterIndex(mFilterIndex);
            // setWarpRadius also sends the 0.4 radius to the view; no redraw is queued by the
            // reset.
            setWarpRadius(0.4f);
        }
    }

    /**
     * Calls resetAllValuesExceptWarpMode(), and then sets warp mode, which is DRAG.
     */
    private void resetAllValues() {
        // The warp mode is set after the other values so that a full reset ends in DRAG.
        resetAllValuesExceptWarpMode();
        setWarpMode(WarpMode.DRAG);
    }

    /**
     * Zeroes only the values a look can set (eye brighten, facelift, eye enlarge, face slim, jaw,
     * nose), so teeth whitening, body slim, photo enhancements and makeup carry over to the new
     * look.
     */
    private void resetValuesForLooks() {
        mLooksIndex = 0;
        mSlowFaceEnhancement[SlowFaceEnhance.EYE_BRIGHTEN] = 0.0f;
        mSlowFaceEnhancement[SlowFaceEnhance.FACELIFT] = 0.0f;

        mFastFaceEnhancement[FastFaceEnhance.EYE_ENLARGE] = 0.0f;
        mFastFaceEnhancement[FastFaceEnhance.FACE_SLIM] = 0.0f;
        mFastFaceEnhancement[FastFaceEnhance.JAW_ENHANCE] = 0.0f;
        mFastFaceEnhancement[FastFaceEnhance.NOSE_ENHANCE] = 0.0f;

        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.setSlowEnhancementValue(SlowFaceEnhance.EYE_BRIGHTEN,
                    mSlowFaceEnhancement[SlowFaceEnhance.EYE_BRIGHTEN]);
            glView.setSlowEnhancementValue(SlowFaceEnhance.FACELIFT,
                    mSlowFaceEnhancement[SlowFaceEnhance.FACELIFT]);

            glView.setFastEnhancementValue(FastFaceEnhance.EYE_ENLARGE,
                    mFastFaceEnhancement[FastFaceEnhance.EYE_ENLARGE]);
            glView.setFastEnhancementValue(FastFaceEnhance.FACE_SLIM,
                    mFastFaceEnhancement[FastFaceEnhance.FACE_SLIM]);
            glView.setFastEnhancementValue(FastFaceEnhance.JAW_ENHANCE,
                    mFastFaceEnhancement[FastFaceEnhance.JAW_ENHANCE]);
            glView.setFastEnhancementValue(FastFaceEnhance.NOSE_ENHANCE,
                    mFastFaceEnhancement[FastFaceEnhance.NOSE_ENHANCE]);
        }
    }

    /**
     * Clears every fast face value and the filter and sends them to the view, but leaves slow face
     * values, photo enhancements, makeup and warp settings alone, and queues no redraw.
     */
    public void resetValuesForNoFacebox() {
        mLooksIndex = 0;

        for (int i = 0; i < FastFaceEnhance.LAST; ++i) mFastFaceEnhancement[i] = 0.0f;

        mFilterIndex = 0; // Default is no filter at position 0.

        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            for (int i = 0; i < FastFaceEnhance.LAST; ++i) {
                glView.setFastEnhancementValue(i, mFastFaceEnhancement[i]);
            }
            glView.setFilterIndex(mFilterIndex);
        }
    }

    /**
     * Zeroes the makeup arrays in place without sending them to the view.
     */
    private void resetMakeupSettings() {
        for (int j = 0; j < MakeupTool.LAST; ++j) {
            mColors[j] = 0;
            mIntensities[j] = 0;
            mGloss[j] = 0;
            mGlitter[j] = 0;
            mOptions[j] = 0;
        }
    }

    /**
     * Call this function if someone wants to load a new photo.  The ImageProcessor creates new
     * model data and resets all of its values.
     * @param del delegate handed to the model data for loading the face points.
     */
    public void resetForNewModel(FacePointsLoader.Delegate del) {
        // A new ModelData replaces the old one and gets the face points delegate before every
        // value, including the warp mode, is reset.
        mModelData = new ModelData();
        mModelData.setFacePointsLoaderDelegate(del);
        resetAllValues();
    }

    /**
     * Truncates to an int alpha, e.g. 0.75 gives 191; it redraws only when an eye color has been
     * chosen, but notifies the delegate either way.
     */
    public void applyEyeColoring(float value) {
        int alpha = (int) (value * MAX_ALPHA);
        mEyeColoring.setOpacity(alpha);
        if (mEyeColoring.isEyeColorSet()) {
            redraw(Draw.SLOW);
        }

        if (delegate != null) {
            delegate.onApplyingEffect(this);
        }
    }

    /**
     * Call this to apply a new filter to the image.
     * @param filterIndex index of the filter to apply.
     */
    public void applyFilter(int filterIndex, boolean doRedraw) {
        // The index is stored even without a view, while the view update, redraw and delegate call
        // all need the view.
        mFilterIndex = filterIndex;

        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.setFilterIndex(mFilterIndex);
            if (doRedraw) {
                redraw(Draw.SLOW);
                if (delegate != null) {
                    delegate.onApplyingEffect(this);
                }
            }
        }
    }

    /**
     * enhanceIndex must be a FastFaceEnhance index below LAST or the array write throws; doRedraw
     * false lets applyLooks set several values before one redraw.
     */
    public void applyFastFaceEnhancement(int enhanceIndex, float enhanceValue, boolean doRedraw) {
        // Fast face enhancement consists of eye enlarge, nose enhance, jaw enhance, face slim and
        // body slim.
        mFastFaceEnhancement[enhanceIndex] = enhanceValue;
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.setFastEnhancementValue(enhanceIndex, enhanceValue);
            if (doRedraw) {
                // Draw.FAST skips the facelift and mask stages and only reruns the warper.
                redraw(Draw.FAST);
                if (delegate != null) {
                    delegate.onApplyingEffect(this);
                }
            }
        }
    }

    /**
     * Unlike the face variants there is no doRedraw flag: with a view present it always queues a
     * redraw and notifies the delegate.
     */
    public void applyPhotoEnhancement(int enhanceIndex, float enhanceValue) {
        // Photo enhancements consists of brightness, contrast, and sharpen.

        mPhotoEnhancements[enhanceIndex] = enhanceValue;
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.setPhotoEnhancementValue(enhanceIndex, enhanceValue);
            redraw(Draw.FAST);
            if (delegate != null) {
                delegate.onApplyingEffect(this);
            }
        }
    }

    /**
     * enhanceIndex must be a SlowFaceEnhance index below LAST; the stored value is also what the
     * effects file saves.
     */
    public void applySlowFaceEnhancement(int enhanceIndex, float enhanceValue, boolean doRedraw) {
        // slow face enhancement consists of facelift, eye brighten, and teeth whitening.
        mSlowFaceEnhancement[enhanceIndex] = enhanceValue;
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.setSlowEnhancementValue(enhanceIndex, enhanceValue);
            if (doRedraw) {
                // Draw.SLOW rebuilds the eye and teeth masks and reruns the Java and native image
                // processors before the warper.
                redraw(Draw.SLOW);
                if (delegate != null) {
                    delegate.onApplyingEffect(this);
                }
            }
        }
    }

    /**
     * Call this when someone wants to apply "Looks" effects from our FeatureLoader.  ImageProcessor
     * keeps track of the looks index to prevent someone from reapplying the same settings a second
     * time in a row.
     */
    public void applyLooks(FeatureLoader.LooksData looks, int index) {
        // A repeat of the current index does nothing; otherwise the look sets only the keys
        // present in its algos map, so a look holding only "facelift" at 0.6 leaves eye brighten,
        // eye enlarge, slimming, nose and jaw at 0.
        if (index != mLooksIndex) {
            resetValuesForLooks();

            if (looks.algos.containsKey("eyeBrighten")) {
                // Each value is applied with doRedraw false so that one redraw and one delegate
                // call below cover the whole look.
                float mag = looks.algos.get("eyeBrighten").floatValue();
                applySlowFaceEnhancement(SlowFaceEnhance.EYE_BRIGHTEN, mag, false);
            }
            if (looks.algos.containsKey("facelift")) {
                float mag = looks.algos.get("facelift").floatValue();
                applySlowFaceEnhancement(SlowFaceEnhance.FACELIFT, mag, false);
            }
            if (looks.algos.containsKey("eyeEnlargement")) {
                float mag = looks.algos.get("eyeEnlargement").floatValue();
                applyFastFaceEnhancement(FastFaceEnhance.EYE_ENLARGE, mag, false);
            }
            if (looks.algos.containsKey("slimming")) {
                float mag = looks.algos.get("slimming").floatValue();
                applyFastFaceEnhancement(FastFaceEnhance.FACE_SLIM, mag, false);
            }
            if (looks.algos.containsKey("noseJob")) {
                float mag = looks.algos.get("noseJob").floatValue();
                applyFastFaceEnhancement(FastFaceEnhance.NOSE_ENHANCE, mag, false);
            }
            if (looks.algos.containsKey("jawContour")) {
                float mag = looks.algos.get("jawContour").floatValue();
                applyFastFaceEnhancement(FastFaceEnhance.JAW_ENHANCE, mag, false);
            }

            // The index is recorded after every value is set, and it is recorded even when the
            // view is gone.
            mLooksIndex = index;
            // Draw.SLOW also reaches the warper stage, so it covers the fast values set above as
            // well.
            redraw(Draw.SLOW);

            if (delegate != null) {
                delegate.onApplyingEffect(this);
            }
        }
    }

    /**
     * Call this when someone wants to apply "Makeup" effects from our FeatureLoader.  ImageProcessor
     * keeps track of the makeup index to prevent someone from reapplying the same settings a second
     * time in a row.
     */
    public void applyMakeup(final FeatureLoader.MakeupData makeup, int index) {
        // A repeat of the current index does nothing; setMakeupValues posts its upload Runnable
        // before redraw posts its own.
        if (index != mMakeupIndex) {
            setMakeupValues(makeup, index);

            redraw(Draw.SLOW);

            if (delegate != null) {
                delegate.onApplyingEffect(this);
            }
        }
    }

    /**
     * Deletes files recursively but leaves every directory, including dir itself, in place; the
     * results of delete are not checked.
     */
    private void deleteFilesInDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; ++i) {
                    File child = new File(dir, children[i]);
                    if (child.isDirectory()) {
                        deleteFilesInDirectory(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * Each file is read in its own try block, so one failure sets success to false while the later
     * files are still read; stored values reach the view only when everything succeeded, and the
     * save directory is emptied either way, so a saved session can be loaded only once.
     */
    public boolean loadProgress(Context context) {
        if (mModelData == null) {
            throw new RuntimeException("Must call resetForNewPhoto in MainActivity first.");
        }

        boolean success = true;
        // When the directory is missing, dir.list() returns null, so the file count check below
        // also fails and no file is read.
        File dir = new File(context.getFilesDir(), SAVE_DIRECTORY);
        if (!dir.isDirectory()) {
            Log.e(TAG, "Could not find " + SAVE_DIRECTORY + " directory.");
            success = false;
        }
        String[] files = dir.list();
        // Fewer than four entries is treated as an incomplete save.
        if (files == null || files.length < MIN_NUM_FILES) {
            Log.e(TAG, SAVE_DIRECTORY + " directory is missing files");
            success = false;
            if (files != null) {
                Log.e(TAG, "Items: " + files.length);
            }
        }

        if (success) {
            File origBmpPath = new File(dir, SAVE_BMP_ORIG);
            try {
                if (origBmpPath.exists() && origBmpPath.isFile()) {
                    FileInputStream imageIn = new FileInputStream(origBmpPath);
                    // decodeStream returns null for data it cannot decode; that case is raised as
                    // NullPointerException so the shared catch below handles it.
                    Bitmap origBmp = BitmapFactory.decodeStream(imageIn);
                    IOUtils.closeQuietly(imageIn);
                    if (origBmp != null) {
                        mModelData.setOriginalBitmap(origBmp, 1f);
                    } else {
                        throw new NullPointerException("Could not decode " + SAVE_BMP_ORIG);
                    }
                } else {
                    // A missing file is raised as IOException on purpose so that it lands in the
                    // same catch and sets success to false.
                    throw new IOException("Could not find " + SAVE_BMP_ORIG);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to load " + SAVE_BMP_ORIG);
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to load " + SAVE_BMP_ORIG);
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load " + SAVE_BMP_ORIG);
                e.printStackTrace();
                success = false;
            }

            File fpsPath = new File(dir, SAVE_FACEPOINTS);
            DataInputStream dataIn = null;
            try {
                if (fpsPath.exists() && fpsPath.isFile()) {
                    dataIn = new DataInputStream(new FileInputStream(fpsPath));
                    // The face points loader reads its own layout from the stream; this method
                    // only opens and closes it.
                    mModelData.mFPLoader.loadDataFromFileStream(dataIn);
                    dataIn.close();
                } else {
                    throw new IOException("Could not find " + SAVE_FACEPOINTS);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to load face points.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to load face points.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load face points.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(dataIn);
                dataIn = null;
            }

            File effectPath = new File(dir, SAVE_EFFECTS);
            try {
                if (effectPath.exists() && effectPath.isFile()) {
                    dataIn = new DataInputStream(new FileInputStream(effectPath));
                    // Reads must follow the exact order and types written by saveProgress: looks
                    // index, opacity, eye color path length and chars, slow, fast and photo
                    // floats, makeup index, five values per makeup slot, filter, frame, warp
                    // radius and warp mode.
                    mLooksIndex = dataIn.readInt();
                    mEyeColoring.setOpacity(dataIn.readInt());
                    // The path was written with writeChars as two bytes per char, after its length
                    // in chars, so readChar runs size times; a size of 0 means no eye color was
                    // saved.
                    int size = dataIn.readInt();
                    if (size > 0) {
                        StringBuilder assetPathBuilder = new StringBuilder(size);
                        for (int i = 0; i < size; ++i) {
                            char newChar = dataIn.readChar();
                            assetPathBuilder.append(newChar);
                        }
                        String assetPath = assetPathBuilder.toString();
                        Log.d(TAG, "Saved assetPath " + assetPath);
                        // The eye color is set at once, while the numeric values are only stored
                        // here and pushed later by updateEffectValues.
                        setNewEyeColor(assetPath);
                    }
                    for (int i = 0; i < SlowFaceEnhance.LAST; ++i) {
                        mSlowFaceEnhancement[i] = dataIn.readFloat();
                    }
                    for (int i = 0; i < FastFaceEnhance.LAST; ++i) {
                        mFastFaceEnhancement[i] = dataIn.readFloat();
                    }
                    for (int i = 0; i < PhotoEnhance.LAST; ++i) {
                        mPhotoEnhancements[i] = dataIn.readFloat();
                    }

                    // Each of the 13 makeup slots reads int, float, float, float, int, matching
                    // the write loop in saveProgress.
                    mMakeupIndex = dataIn.readInt();
                    for (int i = 0; i < MakeupTool.LAST; ++i) {
                        mColors[i] = dataIn.readInt();
                        mIntensities[i] = dataIn.readFloat();
                        mGloss[i] = dataIn.readFloat();
                        mGlitter[i] = dataIn.readFloat();
                        mOptions[i] = dataIn.readInt();
                    }

                    mFilterIndex = dataIn.readInt();
                    mFrameIndex = dataIn.readInt();

                    mWarpRadius = dataIn.readFloat();
                    mWarpMode = dataIn.readInt();

                    dataIn.close();
                } else {
                    throw new IOException("Could not find " + SAVE_EFFECTS);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to load effects.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to load effects.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load effects.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(dataIn);
                dataIn = null;
            }


            File rectPath = new File(dir, SAVE_CROP_RECT);
            try {
                if (rectPath.exists() && rectPath.isFile()) {
                    dataIn = new DataInputStream(new FileInputStream(rectPath));
                    // The four edges come in left, top, right, bottom order, as saveProgress
                    // writes them.
                    mModelData.mCropRect.left = dataIn.readInt();
                    mModelData.mCropRect.top = dataIn.readInt();
                    mModelData.mCropRect.right = dataIn.readInt();
                    mModelData.mCropRect.bottom = dataIn.readInt();
                    // The face box flag decides whether a second rectangle follows in the file, so
                    // it is set before the check below.
                    setContainFacebox(dataIn.readBoolean());

                    if (!mModelData.mContainFacebox) {
                        mModelData.mCropRectNoFacebox.left = dataIn.readInt();
                        mModelData.mCropRectNoFacebox.top = dataIn.readInt();
                        mModelData.mCropRectNoFacebox.right = dataIn.readInt();
                        mModelData.mCropRectNoFacebox.bottom = dataIn.readInt();
                    }

                    dataIn.close();
                } else {
                    throw new IOException("Could not find " + SAVE_CROP_RECT);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to load crop rect data.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to load crop rect data.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load crop rect data.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(dataIn);
                dataIn = null;
            }

            // Only a photo without a face box has the extra bitmap; it is stored directly in
            // mImageNoFacebox.
            if (!mModelData.mContainFacebox) {
                File nofaceBmpPath = new File(dir, SAVE_BMP_NOFACE);
                try {
                    if (nofaceBmpPath.exists() && nofaceBmpPath.isFile()) {
                        FileInputStream imageIn = new FileInputStream(nofaceBmpPath);
                        Bitmap nofaceBmp = BitmapFactory.decodeStream(imageIn);
                        IOUtils.closeQuietly(imageIn);
                        if (nofaceBmp != null) {
                            mModelData.mImageNoFacebox = nofaceBmp;
                        } else {
                            throw new NullPointerException("Could not decode " + SAVE_BMP_NOFACE);
                        }
                    } else {
                        throw new IOException("Could not find " + SAVE_BMP_NOFACE);
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Failed to load " + SAVE_BMP_NOFACE);
                    e.printStackTrace();
                    success = false;
                } catch (IOException e) {
                    Log.e(TAG, "Failed to load " + SAVE_BMP_NOFACE);
                    e.printStackTrace();
                    success = false;
                } catch (NullPointerException e) {
                    Log.e(TAG, "Failed to load " + SAVE_BMP_NOFACE);
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        if (success) {
            mModelData.getImageForProcessing();
            // updateFacePoints posts the points to the render thread, then updateEffectValues
            // pushes all stored values; updateEffectValues throws NullPointerException when the
            // view is gone.
            updateFacePoints();
            updateEffectValues();
        }

        // Runs whether loading succeeded or not.
        deleteFilesInDirectory(dir);

        Log.d(TAG, "Successfully loaded progress? " + success);
        return success;
    }

    /**
     * Returns false without touching the disk when the model data, original image or face points
     * are missing; throws IOException when the save path is a file or not a directory; other
     * failures are logged, set success to false and empty the directory so no partial save is left
     * behind.
     */
    public boolean saveProgress(Context context) throws IOException {
        boolean success = true;
        if (mModelData == null || mModelData.mImageOriginal == null || mModelData.mFacePoints == null) {
            Log.d(TAG, "User data is not ready.");
            success = false;
        } else {
            File dir = new File(context.getFilesDir(), SAVE_DIRECTORY);
            if (!dir.exists()) {
                // The result of mkdir is not checked here; the directory checks below catch a
                // failed create.
                dir.mkdir();
            }

            if (dir.isFile()) {
                throw new IOException("File pathe: " + dir.getPath()
                        + " must be reserved directory to save user progress.");
            }
            if (!dir.isDirectory()) {
                throw new IOException("Something went wrong. " + dir.getPath()
                        + " is not a valid directory.");
            }

            // Clearing first means each exists check below can only be true if deleting failed.
            deleteFilesInDirectory(dir);
            Log.d(TAG, "Directory " + dir.getPath());

            File origBmpPath = new File(dir, SAVE_BMP_ORIG);
            FileOutputStream imageOut = null;
            try {
                if (!origBmpPath.exists()) {
                    imageOut = new FileOutputStream(origBmpPath);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    mModelData.mImageOriginal.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
                    imageOut.close();
                } else {
                    throw new IOException(origBmpPath.getPath()
                            + " should not exist.  Failed to delete?");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to save original bitmap.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to save original bitmap.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to save original bitmap.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(imageOut);
                imageOut = null;
            }

            File fpsPath = new File(dir, SAVE_FACEPOINTS);
            DataOutputStream dataOut = null;
            try {
                if (!fpsPath.exists()) {
                    dataOut = new DataOutputStream(new FileOutputStream(fpsPath));
                    mModelData.mFPLoader.saveDataToFileStream(dataOut);
                    dataOut.close();
                } else {
                    throw new IOException(fpsPath.getPath()
                            + " should not exist.  Failed to delete?");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to save face points.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to save face points.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to save face points.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(dataOut);
                dataOut = null;
            }

            File effectPath = new File(dir, SAVE_EFFECTS);
            try {
                if (!effectPath.exists()) {
                    dataOut = new DataOutputStream(new FileOutputStream(effectPath));
                    // The field order here defines the effects file format and must match
                    // loadProgress exactly.
                    dataOut.writeInt(mLooksIndex);

                    dataOut.writeInt(mEyeColoring.getOpacity());
                    String assetPath = mEyeColoring.getAssetPath();
                    if (assetPath != null && assetPath.length() > 0) {
                        // Length in chars, then two bytes per char, e.g. a 10 char path takes 4 +
                        // 20 bytes.
                        dataOut.writeInt(assetPath.length());
                        dataOut.writeChars(assetPath);
                    } else {
                        dataOut.writeInt(0);
                    }

                    for (int i = 0; i < SlowFaceEnhance.LAST; ++i) {
                        dataOut.writeFloat(mSlowFaceEnhancement[i]);
                    }
                    for (int i = 0; i < FastFaceEnhance.LAST; ++i) {
                        dataOut.writeFloat(mFastFaceEnhancement[i]);
                    }
                    for (int i = 0; i < PhotoEnhance.LAST; ++i) {
                        dataOut.writeFloat(mPhotoEnhancements[i]);
                    }

                    dataOut.writeInt(mMakeupIndex);
                    for (int i = 0; i < MakeupTool.LAST; ++i) {
                        dataOut.writeInt(mColors[i]);
                        dataOut.writeFloat(mIntensities[i]);
                        dataOut.writeFloat(mGloss[i]);
                        dataOut.writeFloat(mGlitter[i]);
                        dataOut.writeInt(mOptions[i]);
                    }

                    dataOut.writeInt(mFilterIndex);
                    dataOut.writeInt(mFrameIndex);

                    dataOut.writeFloat(mWarpRadius);
                    dataOut.writeInt(mWarpMode);

                    dataOut.close();
                } else {
                    throw new IOException(effectPath.getPath()
                            + " should not exist.  Failed to delete?");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to save effects.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to save effects.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to save effects.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(dataOut);
                dataOut = null;
            }

            File rectPath = new File(dir, SAVE_CROP_RECT);
            try {
                if (!rectPath.exists()) {
                    dataOut = new DataOutputStream(new FileOutputStream(rectPath));
                    if (mModelData.mCropRect != null) {
                        dataOut.writeInt(mModelData.mCropRect.left);
                        dataOut.writeInt(mModelData.mCropRect.top);
                        dataOut.writeInt(mModelData.mCropRect.right);
                        dataOut.writeInt(mModelData.mCropRect.bottom);
                    } else {
                        // A null rectangle is raised as NullPointerException to reach the shared
                        // catch; the failed flag then makes the cleanup at the end remove the
                        // partly written file.
                        throw new NullPointerException("mCropRect is null.");
                    }
                    dataOut.writeBoolean(mModelData.mContainFacebox);

                    // The second rectangle is written only for photos without a face box, matching
                    // the flag check in loadProgress.
                    if (!mModelData.mContainFacebox) {
                        if (mModelData.mCropRectNoFacebox != null) {
                            dataOut.writeInt(mModelData.mCropRectNoFacebox.left);
                            dataOut.writeInt(mModelData.mCropRectNoFacebox.top);
                            dataOut.writeInt(mModelData.mCropRectNoFacebox.right);
                            dataOut.writeInt(mModelData.mCropRectNoFacebox.bottom);
                        } else {
                            throw new NullPointerException("mCropRectNoFacebox is null.");
                        }

                    }

                    dataOut.close();
                } else {
                    throw new IOException(rectPath.getPath()
                            + " should not exist.  Failed to delete?");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to save crop rect data.");
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                Log.e(TAG, "Failed to save crop rect data.");
                e.printStackTrace();
                success = false;
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to save crop rect data.");
                e.printStackTrace();
                success = false;
            } finally {
                IOUtils.closeQuietly(dataOut);
                dataOut = null;
            }

            if (!mModelData.mContainFacebox) {
                // Without this bitmap the save is marked failed, because loadProgress needs it
                // whenever the face box flag is false.
                if (mModelData.mImageNoFacebox == null) {
                    Log.e(TAG, "Failed to save no face bitmap.");
                    success = false;
                } else {
                    File nofaceBmpPath = new File(dir, SAVE_BMP_NOFACE);
                    imageOut = null;
                    try {
                        if (!nofaceBmpPath.exists()) {
                            imageOut = new FileOutputStream(nofaceBmpPath);
                            mModelData.mImageNoFacebox.compress(Bitmap.CompressFormat.PNG, 100,
                                    imageOut);
                            imageOut.close();
                        } else {
                            throw new IOException(nofaceBmpPath.getPath()
                                    + " should not exist.  Failed to delete?");
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Failed to save no face bitmap.");
                        e.printStackTrace();
                        success = false;
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to save no face bitmap.");
                        e.printStackTrace();
                        success = false;
                    } catch (NullPointerException e) {
                        Log.e(TAG, "Failed to save no face bitmap.");
                        e.printStackTrace();
                        success = false;
                    } finally {
                        IOUtils.closeQuietly(imageOut);
                        imageOut = null;
                    }
                }
            }

            // After a failed save no files remain, so a later loadProgress fails its file count
            // check instead of reading partial data.
            if (!success) {
                deleteFilesInDirectory(dir);
            }
            Log.d(TAG, "Successfully saved progress? " + success);
        }
        return success;
    }

    /**
     * Updates ModelData and the view together; when the view is gone neither changes and only an
     * error is logged.
     */
    public void setContainFacebox(boolean containFacebox) {
        PhotoEditorGLView glView = getGLView();
        if (glView == null) {
            Log.e(TAG, "Oh no! Why is glView not there?  This could be really bad.");
        } else {
            mModelData.setContainFacebox(containFacebox);
            glView.setContainFacebox(containFacebox);
        }
    }
    /**
     * Callbacks notified while effects are applied and the image is redrawn.
     */
    public static interface Delegate {
        /**
         * This should respond to update the UI, perhaps show a spinner.
         */
        public void showLoader(ImageProcessor imageProcessor);
        /**
         * This should respond to update the UI, perhaps hide a spinner.
         */
        public void hideLoader(ImageProcessor imageProcessor);

        /**
         * Called by the apply methods on the caller's thread after they store a value and queue a
         * redraw, whereas showLoader and hideLoader are called from inside the Runnable that
         * redraw posts.
         */
        public void onApplyingEffect(ImageProcessor imageProcessor);
    }
    /**
     * Optional listener; each call site checks it for null.
     */
    Delegate delegate;
    public void setDelegate(Delegate del) {
        delegate = del;
    }

    /**
     * Only stores the index; no view update or redraw happens here.
     */
    public void setFrameIndex(int index) {
        mFrameIndex = index;
    }

    /**
     * Rebuilds the makeup arrays from one MakeupData after zeroing them, so tools the data does
     * not set end up off; synchronized like setMakeupValues_, so the render thread's read of the
     * arrays does not overlap this rewrite.
     */
    private synchronized void setMakeupValues(FeatureLoader.MakeupData makeup, int index) {
        resetMakeupSettings();

        mColors[MakeupTool.BLUSH] = makeup.blush.color;
        mIntensities[MakeupTool.BLUSH] = makeup.blush.intensity;
        mGloss[MakeupTool.BLUSH] = makeup.blush.gloss;
        mGlitter[MakeupTool.BLUSH] = makeup.blush.glitter;
        // A blush type outside 0 to 2 leaves the option at 0 from the reset.
        if (makeup.blush.type == 0) {
            mOptions[MakeupTool.BLUSH] = MakeupOption.BLUSH_1;
        } else if (makeup.blush.type == 1) {
            mOptions[MakeupTool.BLUSH] = MakeupOption.BLUSH_2;
        } else if (makeup.blush.type == 2) {
            mOptions[MakeupTool.BLUSH] = MakeupOption.BLUSH_3;
        }

        mColors[MakeupTool.LINERS] = makeup.liner.color;
        mIntensities[MakeupTool.LINERS] = makeup.liner.intensity;
        mGloss[MakeupTool.LINERS] = makeup.liner.gloss;
        mGlitter[MakeupTool.LINERS] = makeup.liner.glitter;
        // Liner types 0 to 3 map to LINER_1 through LINER_4; any other type leaves the option at
        // 0.
        if (makeup.liner.type == 0) {
            mOptions[MakeupTool.LINERS] = MakeupOption.LINER_1;
        } else if (makeup.liner.type == 1) {
            mOptions[MakeupTool.LINERS] = MakeupOption.LINER_2;
        } else if (makeup.liner.type == 2) {
            mOptions[MakeupTool.LINERS] = MakeupOption.LINER_3;
        } else if (makeup.liner.type == 3) {
            mOptions[MakeupTool.LINERS] = MakeupOption.LINER_4;
        }

        // Only one lip slot is filled, LIP_GLOSS or LIP_COLOR according to isGloss, so the other
        // stays zeroed.
        int lipIndex = makeup.lip.isGloss ? MakeupTool.LIP_GLOSS : MakeupTool.LIP_COLOR;
        mColors[lipIndex] = makeup.lip.color;
        mIntensities[lipIndex] = makeup.lip.intensity;
        mGloss[lipIndex] = makeup.lip.gloss;
        mGlitter[lipIndex] = makeup.lip.glitter;

        // Mascara sets no gloss or glitter, so those stay 0.
        mColors[MakeupTool.MASCARA] = makeup.mascara.color;
        mIntensities[MakeupTool.MASCARA] = makeup.mascara.intensity;
        mOptions[MakeupTool.MASCARA] = makeup.mascara.drawBottom ? MakeupOption.LASHES_1 : MakeupOption.LASHES_2;


        // makeup.shadows may hold at most three entries: the slots run from SHADOW_1 to SHADOW_3
        // (10 to 12), and a fourth would index 13, past the end of the arrays.
        for (int i = 0, shadowIndex = MakeupTool.SHADOW_1; i < makeup.shadows.length; ++i) {
            mColors[shadowIndex] = makeup.shadows[i].color;
            mIntensities[shadowIndex] = makeup.shadows[i].intensity;
            mGloss[shadowIndex] = makeup.shadows[i].gloss;
            mGlitter[shadowIndex] = makeup.shadows[i].glitter;
            shadowIndex++;
        }

        // mMakeupIndex changes only when the view exists, so without a view the same index can be
        // applied again later.
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.postOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    setMakeupValues_();
                }
            });
            // The index is set on this thread right after the upload is posted, before the
            // Runnable runs.
            mMakeupIndex = index;
        }
    }

    /**
     * Runs on the render thread and sends every slot from 0 to LAST - 1 to the native side,
     * including the unused indices, which carry zeros.
     */
    private synchronized void setMakeupValues_() {
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            if (!glView.isOnRenderThread()) {
                throw new RuntimeException("setMakeupValues_() must be called from openGL Thread.");
            }
            for (int i = 0; i < MakeupTool.LAST; i++) {
                // A slot with intensity of at least 0.01 gets its top byte, the alpha of an
                // Android ARGB color int, forced to 0xff, e.g. 0x00ff0000 becomes 0xffff0000; this
                // writes back into mColors, so saved colors keep the full alpha.
                if (mIntensities[i] >= 0.01) mColors[i] = (mColors[i] | 0xff000000);

                glView.jniSetMakeupValues(i, mColors[i], mIntensities[i], mGloss[i],
                        mGlitter[i], mOptions[i]);
            }
        }
    }

    /**
     * Only sets the eye color; no redraw is queued here.
     */
    public void setNewEyeColor(String assetPath) {
        mEyeColoring.setEyeColor(assetPath);
    }

    /**
     * Clamps to 0 to 1, e.g. 1.3 becomes 1 and -0.2 becomes 0; without a view the value is not
     * even stored.
     */
    public void setWarpRadius(float radius) {
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            if (radius > 1.f) {
                radius = 1.f;
            } else if (radius < 0.f) {
                radius = 0.f;
            }
            mWarpRadius = radius;
            glView.setWarpRadius(radius);
        }
    }

    /**
     * The mode is not range-checked, and without a view neither the mode nor the twirl direction
     * is stored.
     */
    public void setWarpMode(final int mode) {
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            mWarpMode = mode;

            if (mode == WarpMode.TWIRL_CW) {
                mLastTwirlWasCW = true;
            } else if (mode == WarpMode.TWIRL_CCW) {
                mLastTwirlWasCW = false;
            }

            glView.setWarpMode(mode);
        }
    }

    /**
     * Pushes every stored value to the view after a load; unlike the other pushes it throws
     * NullPointerException when the view is gone, and calling setWarpMode with the loaded mode
     * rebuilds mLastTwirlWasCW, which is not saved.
     */
    private void updateEffectValues() {
        PhotoEditorGLView glView = getGLView();
        if (glView == null) {
            throw new NullPointerException("glView should not be null.");
        }

        for (int i = 0; i < SlowFaceEnhance.LAST; ++i) {
            glView.setSlowEnhancementValue(i, mSlowFaceEnhancement[i]);
        }

        for (int i = 0; i < FastFaceEnhance.LAST; ++i) {
            glView.setFastEnhancementValue(i, mFastFaceEnhancement[i]);
        }

        for (int i = 0; i < PhotoEnhance.LAST; ++i) {
            glView.setPhotoEnhancementValue(i, mPhotoEnhancements[i]);
        }

        glView.postOnRenderThread(new Runnable() {
            @Override
            public void run() {
                setMakeupValues_();
            }
        });

        glView.setFilterIndex(mFilterIndex);

        setWarpRadius(mWarpRadius);
        setWarpMode(mWarpMode);
    }

    public void updateFacePoints() {
        // The face points are handed to the native library on the render thread.
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            glView.postOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    updateFacePoints_();
                }
            });
            // requestMaskUpdate is called on the caller's thread right away, while the points are
            // sent later by the posted Runnable.
            mEyeBrightening.requestMaskUpdate();
            mTeethWhitening.requestMaskUpdate();
        }
    }

    /**
     * Needs mModelData.mFacePoints to be set; points are sent by their array index, then the mouth
     * flag as 1 or 0, and the curves are rebuilt last so they use the new points.
     */
    private void updateFacePoints_() {
        PhotoEditorGLView glView = getGLView();
        if (glView != null) {
            if (!glView.isOnRenderThread()) {
                throw new RuntimeException("setFacePoints_() must be called from openGL Thread.");
            }
            final Vector2D[] points = mModelData.mFacePoints.getAllFacePoints();
            for (int i = 0; i < points.length; ++i) {
                float x = points[i].x;
                float y = points[i].y;
                glView.jniSetFacePoint(i, x, y);
            }
            int isOpenMouth = mModelData.mFacePoints.getIsMouthOpen() ? 1 : 0;
            glView.jniSetIsOpenMouth(isOpenMouth);
            // Rebuild the curves from the new face points.
            glView.jniUpdateCurves();
        }
    }

    /**
     * Runs only for Draw.ALL on the GL thread; the face box comes from the crop rect's height and
     * width, passed in that order, and is kept on mFaceLifting for the blemish reset below.
     */
    private void updateFaceliftImage(PhotoEditorGLView glView, Bitmap rawImage) {
        glView.assertOnGLThread();
        RectF faceBox = glView.getFaceliftFaceBox(mModelData.mCropRect.height(),
                mModelData.mCropRect.width());
        Bitmap browEyeMouthMask = mFaceLifting.getBrowEyeMouthMask(mModelData.mFacePoints,
                faceBox);
        // The old face-lifted surface is freed before the face-lifted image is reset from
        // rawImage, and then all three bitmaps go to the view together.
        glView.freeFaceLiftedSDLSurface();
        mFaceLifting.resetFaceLiftedImage(rawImage);
        mFaceLifting.mFaceliftFacebox = faceBox;
        glView.setFaceLiftImage(rawImage, browEyeMouthMask, mFaceLifting.getFaceLiftedImage());
        BlemishView bView = getBlemishView();
        if (bView != null) {
            // The blemish view is reset from the new face-lifted image only when it reports that
            // it needs a partial reset.
            if (bView.checkRequirePartialReset()) {
                bView.doPartialReset(mFaceLifting.getFaceLiftedImage(), mFaceLifting.mFaceliftFacebox);
            }
        }
    }

    /**
     * Paints blemish correction and then eye color straight into image on the GL thread, and only
     * when the model contains a face; in redraw this runs before glView.applyImageProcessor gets
     * the same bitmap.
     */
    private void applyJavaImageProcessor(PhotoEditorGLView glView, Bitmap image) {
        glView.assertOnGLThread();

        if (mModelData.containFace()) {
            BlemishView bView = getBlemishView();
            if (bView != null) {
                bView.drawBlemishCorrection(image);
            }

            mEyeColoring.drawEyeColor(image, mModelData.mFacePoints);
        }
    }

    /**
     * Queues one Runnable on the render thread that runs stages by mode, e.g. Draw.FAST (2) fails
     * both threshold checks and only calls applyImageWarper, while Draw.SLOW (1) also shows the
     * loader, rebuilds both masks, runs both image processors and hides the loader.
     */
    public void redraw(final int drawMode) {
        PhotoEditorGLView glView = getGLView();
        // Without a view nothing is queued; the Runnable holds glView itself, so the view stays
        // reachable until the Runnable has run.
        if (glView != null) {
            glView.postOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap image = null;

                    // Before fetching the processing image, checkNeedRecreate decides whether the
                    // view's old processed image has to be freed first.
                    if (drawMode <= Draw.ALL) {
                        if (mModelData.checkNeedRecreate()) {
                            glView.freeProcessedImage();
                        }
                        image = mModelData.getImageForProcessing();
                        updateFaceliftImage(glView, image);
                    }

                    if (drawMode <= Draw.SLOW) {
                        if (delegate != null) {
                            delegate.showLoader(ImageProcessor.this);
                        }
                        // Under Draw.SLOW the ALL stage did not run, so the image is fetched here
                        // with the same free-then-fetch step.
                        if (image == null) {
                            if (mModelData.checkNeedRecreate()) {
                                glView.freeProcessedImage();
                            }
                            image = mModelData.getImageForProcessing();
                        }

                        // Both masks are rebuilt from the current face points on every slow or
                        // full redraw.
                        glView.setEyeBrighteningMask(
                                mEyeBrightening.getScleraMask(mModelData.mFacePoints),
                                mEyeBrightening.getEyeRegionRect());

                        glView.setTeethWhiteningMask(
                                mTeethWhitening.getTeethMask(mModelData.mFacePoints),
                                mTeethWhitening.getTeethRegionRect());

                        // The Java processor edits the bitmap before the native processor receives
                        // it.
                        applyJavaImageProcessor(glView, image);
                        glView.applyImageProcessor(image);

                        if (delegate != null) {
                            delegate.hideLoader(ImageProcessor.this);
                        }
                    }

                    // The warper runs for every mode, which is why fast enhancements only need
                    // Draw.FAST.
                    glView.applyImageWarper();
                }
            });
        }
    }
}
