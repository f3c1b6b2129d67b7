// Stand-in for the native renderer library libselverel: a Robolectric shadow of PhotoEditorGLView's
// native methods, registered in robolectric.properties (as a view's shadow it extends the shadow of
// its superclass, glView's). It renders no effects: it keeps what it is given (in public fields, for
// tests to read) and answers from that. The displayed image is the last image given to
// jniApplyImageProcessor; it is shown fit-centre in the view until a matrix arrives (jniSetMatrixVals,
// the image-to-view matrix of getCurrentMatrix's form), which it then follows until the next
// jniFitContent or jniOnImageSizeChanged. With no surface under Robolectric the
// GLSurfaceView draws no frames of its own, so a call that changes what is shown draws one: the view's
// renderer gets onDrawFrame on the render thread, as after each change on a phone. While manual warp
// is on, one finger put down on the image, moved and lifted is a warp stroke; other touches (the
// renderer's own pan and zoom) are left alone.
package com.selverel.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.selverel.photoeditor.layout.PhotoEditorGLView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PhotoEditorGLView.class, isInAndroidSdk = false)
public class ShadowPhotoEditorGLView extends ShadowGLView {

    /** The values of one makeup tool, named as the native parameters are. */
    public static class MakeupValues {
        public int palletID;
        public float colorHazMult, colorMult, colorMultLeewayMultiplier;
        public int cleanPallet;
    }

    /** A manual warp stroke: the warp mode and radius it was made with, and its points in image pixels. */
    public static class Stroke {
        public int mode;
        public float radius;
        public final List<PointF> points = new ArrayList<PointF>();
    }

    @RealObject
    private PhotoEditorGLView view;

    /** The names of the native methods called, in order (the display-geometry queries left out). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public int backgroundColor;
    /** The image size given by jniOnImageSizeChanged. */
    public int imageWidth, imageHeight;
    /** A copy of the bitmap of the last jniApplyImageProcessor; null before it and once freed. */
    public Bitmap processedImage;
    public int fitMethod;
    /** The values of jniSetMatrixVals (Matrix.getValues order), null while the view is fitted. */
    public float[] matrixValues;
    public Bitmap faceLiftOriginal, faceLiftMask, faceLifted;
    public Bitmap eyeMask, teethMask;
    public RectF eyeRegion, teethRegion;
    public boolean singleTouchPass, containFace, openMouth, manualWarpEnabled;
    public final Map<Integer, Float> photoEnhancement = new HashMap<Integer, Float>();
    public final Map<Integer, Float> fastEnhancement = new HashMap<Integer, Float>();
    public final Map<Integer, Float> slowEnhancement = new HashMap<Integer, Float>();
    /** By makeup tool (the native colorIndex). */
    public final Map<Integer, MakeupValues> makeup = new HashMap<Integer, MakeupValues>();
    public int filterIndex;
    public float maxZoom, minZoom;
    /** By face point index. */
    public final Map<Integer, PointF> facePoints = new TreeMap<Integer, PointF>();
    public float warpRadius;
    public int warpMode;
    /** The manual warp strokes held, oldest first; jniUndoManualWarp takes back the last. */
    public final List<Stroke> strokes = new ArrayList<Stroke>();
    /** The stroke whose finger is still down. */
    private Stroke stroke;

    @Implementation
    protected static void registerPhotoEditorNatives() {
    }

    @Implementation
    protected void initPhotoEditorApplication() {
        calls.add("initPhotoEditorApplication");
    }

    @Implementation
    protected void jniSetBackgroundColor(int color) {
        calls.add("jniSetBackgroundColor");
        backgroundColor = color;
    }

    @Implementation
    protected void jniOnImageSizeChanged(int w, int h) {
        calls.add("jniOnImageSizeChanged");
        imageWidth = w;
        imageHeight = h;
        matrixValues = null;
        drawFrame();
    }

    @Implementation
    protected void jniFreeProcessedImage() {
        calls.add("jniFreeProcessedImage");
        processedImage = null;
    }

    @Implementation
    protected void jniApplyImageProcessor(Bitmap bmp) {
        calls.add("jniApplyImageProcessor");
        processedImage = bmp.copy(Bitmap.Config.ARGB_8888, false);
        drawFrame();
    }

    @Implementation
    protected void jniApplyImageWarper() {
        calls.add("jniApplyImageWarper");
    }

    @Implementation
    protected void jniInitializeAutoMesh() {
        calls.add("jniInitializeAutoMesh");
    }

    @Implementation
    protected void jniInitializeManualMesh() {
        calls.add("jniInitializeManualMesh");
    }

    @Implementation
    protected void jniFitContent(int iFitMethod) {
        calls.add("jniFitContent");
        fitMethod = iFitMethod;
        matrixValues = null;
        drawFrame();
    }

    /** The bounding box of the face points, within maxW x maxH; null before any point. */
    @Implementation
    protected float[] jniGetFaceliftFacebox(int maxH, int maxW) {
        calls.add("jniGetFaceliftFacebox");
        if (facePoints.isEmpty())
            return null;
        RectF box = null;
        for (PointF p : facePoints.values()) {
            if (box == null)
                box = new RectF(p.x, p.y, p.x, p.y);
            else
                box.union(p.x, p.y);
        }
        box.intersect(0, 0, maxW, maxH);
        return new float[] {box.left, box.top, box.right, box.bottom};
    }

    @Implementation
    protected void jniSetMatrixVals(float m0, float m1, float m2, float m3, float m4, float m5,
            float m6, float m7, float m8) {
        calls.add("jniSetMatrixVals");
        matrixValues = new float[] {m0, m1, m2, m3, m4, m5, m6, m7, m8};
        drawFrame();
    }

    @Implementation
    protected void jniSetFaceLiftImage(Bitmap originalImage, Bitmap browEyeMouthMask, Bitmap faceLiftedImage) {
        calls.add("jniSetFaceLiftImage");
        faceLiftOriginal = originalImage;
        faceLiftMask = browEyeMouthMask;
        faceLifted = faceLiftedImage;
    }

    @Implementation
    protected void jniFreeFaceLiftedSDLSurface() {
        calls.add("jniFreeFaceLiftedSDLSurface");
        faceLiftOriginal = faceLiftMask = faceLifted = null;
    }

    @Implementation
    protected void jniSetEyeBrighteningMask(Bitmap mask, float l, float t, float r, float b) {
        calls.add("jniSetEyeBrighteningMask");
        eyeMask = mask;
        eyeRegion = new RectF(l, t, r, b);
    }

    @Implementation
    protected void jniUpdateCurves() {
        calls.add("jniUpdateCurves");
    }

    @Implementation
    protected void jniSetTeethWhiteningMask(Bitmap mask, float l, float t, float r, float b) {
        calls.add("jniSetTeethWhiteningMask");
        teethMask = mask;
        teethRegion = new RectF(l, t, r, b);
    }

    @Implementation
    protected void jniSetSingleTouchPass(int bSingleTouchPass) {
        calls.add("jniSetSingleTouchPass");
        singleTouchPass = bSingleTouchPass != 0;
    }

    @Implementation
    protected void jniSetContainFace(int containFace) {
        calls.add("jniSetContainFace");
        this.containFace = containFace != 0;
    }

    @Implementation
    protected void jniSetPhotoEnhancementValue(int ordinal, float value) {
        calls.add("jniSetPhotoEnhancementValue");
        photoEnhancement.put(ordinal, value);
    }

    @Implementation
    protected void jniSetFastEnhancementValue(int ordinal, float value) {
        calls.add("jniSetFastEnhancementValue");
        fastEnhancement.put(ordinal, value);
    }

    @Implementation
    protected void jniSetSlowEnhancementValue(int ordinal, float value) {
        calls.add("jniSetSlowEnhancementValue");
        slowEnhancement.put(ordinal, value);
    }

    @Implementation
    protected void jniSetMakeupValues(int colorIndex, int palletID, float color_haz_mult, float color_mult,
            float color_mult_leewayMultiplier, int bCleanPallet) {
        calls.add("jniSetMakeupValues");
        MakeupValues v = new MakeupValues();
        v.palletID = palletID;
        v.colorHazMult = color_haz_mult;
        v.colorMult = color_mult;
        v.colorMultLeewayMultiplier = color_mult_leewayMultiplier;
        v.cleanPallet = bCleanPallet;
        makeup.put(colorIndex, v);
    }

    @Implementation
    protected void jniSetFilterIndex(int filterIndex) {
        calls.add("jniSetFilterIndex");
        this.filterIndex = filterIndex;
    }

    @Implementation
    protected void jniSetMaxZoom(float maxzoom) {
        calls.add("jniSetMaxZoom");
        maxZoom = maxzoom;
    }

    @Implementation
    protected void jniSetMinZoom(float minzoom) {
        calls.add("jniSetMinZoom");
        minZoom = minzoom;
    }

    @Implementation
    protected void jniSetFacePoint(int facePointIndex, float x, float y) {
        calls.add("jniSetFacePoint");
        facePoints.put(facePointIndex, new PointF(x, y));
    }

    @Implementation
    protected void jniSetIsOpenMouth(int isOpenMouth) {
        calls.add("jniSetIsOpenMouth");
        openMouth = isOpenMouth != 0;
    }

    @Implementation
    protected void jniSetWarpRadius(float finalRadius) {
        calls.add("jniSetWarpRadius");
        warpRadius = finalRadius;
    }

    @Implementation
    protected void jniSetWarpMode(int warpMode) {
        calls.add("jniSetWarpMode");
        this.warpMode = warpMode;
    }

    @Implementation
    protected void jniSetManualWarpEnabled(int bEnable) {
        calls.add("jniSetManualWarpEnabled");
        manualWarpEnabled = bEnable != 0;
    }

    /** Returns 1 when a stroke was taken back, 0 when there was none to undo. */
    @Implementation
    protected int jniUndoManualWarp() {
        calls.add("jniUndoManualWarp");
        if (strokes.isEmpty())
            return 0;
        strokes.remove(strokes.size() - 1);
        return 1;
    }

    @Implementation
    protected void jniResetManualWarp() {
        calls.add("jniResetManualWarp");
        strokes.clear();
    }

    @Override
    @Implementation
    protected void jniOnTouch(int action, float[] xy) {
        calls.add("jniOnTouch");
        if (!manualWarpEnabled || xy.length != 2) {
            stroke = null;
            return;
        }
        float scale = scale();
        float top = view.getHeight() - jniGetDisplayOffsetY() - jniGetDisplayHeight();
        PointF point = new PointF((xy[0] - jniGetDisplayOffsetX()) / scale, (xy[1] - top) / scale);
        if (action == MotionEvent.ACTION_DOWN) {
            stroke = null;
            if (point.x < 0 || point.y < 0 || point.x > imageWidth || point.y > imageHeight)
                return;
            stroke = new Stroke();
            stroke.mode = warpMode;
            stroke.radius = warpRadius;
            stroke.points.add(point);
        } else if (stroke != null && action == MotionEvent.ACTION_MOVE) {
            stroke.points.add(point);
        } else {
            if (stroke != null && action == MotionEvent.ACTION_UP && stroke.points.size() > 1)
                strokes.add(stroke);
            stroke = null;
        }
    }

    /** Writes the displayed image, scaled to finalBitmap's size; the background colour without one. */
    @Implementation
    protected void jniGetOpenGLDisplayedImage(Bitmap finalBitmap) {
        calls.add("jniGetOpenGLDisplayedImage");
        Canvas canvas = new Canvas(finalBitmap);
        if (processedImage == null)
            canvas.drawColor(backgroundColor);
        else
            canvas.drawBitmap(processedImage, null, new Rect(0, 0, finalBitmap.getWidth(), finalBitmap.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /** The scale of the image in the view: the matrix's, or else the fit-centre one. */
    private float scale() {
        if (matrixValues != null)
            return matrixValues[0];
        if (imageWidth <= 0 || imageHeight <= 0)
            return 0;
        return Math.min(view.getWidth() / (float) imageWidth, view.getHeight() / (float) imageHeight);
    }

    @Implementation
    protected float jniGetDisplayOffsetX() {
        return matrixValues != null ? matrixValues[2] : (view.getWidth() - jniGetDisplayWidth()) / 2;
    }

    /** Measured from the bottom of the view, as OpenGL does. */
    @Implementation
    protected float jniGetDisplayOffsetY() {
        if (matrixValues != null)
            return view.getHeight() - matrixValues[5] - jniGetDisplayHeight();
        return (view.getHeight() - jniGetDisplayHeight()) / 2;
    }

    @Implementation
    protected float jniGetDisplayWidth() {
        return imageWidth * scale();
    }

    @Implementation
    protected float jniGetDisplayHeight() {
        return imageHeight * scale();
    }

    private void drawFrame() {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onDrawFrame(null);
    }
}
