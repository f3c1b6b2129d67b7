package com.selverel.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.selverel.PhotoPickerActivity;
import com.selverel.host.Host;
import com.selverel.libs.widget.dotview.DotView;
import com.selverel.photoeditor.data.ImageProcessor.FastFaceEnhance;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** New photo (gallery, camera, Facebook), default model, reset, adjust, restore. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    // ---- what the user, the other apps and the phone do ----

    static File image(File f, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 160, 140));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static Intent file(File f) {
        return new Intent().setData(Uri.fromFile(f));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** Photo button, then a choice of NewPhoto's dialog. */
    static void choose(MainActivity a, String choice) {
        a.findViewById(R.id.pe_btn_photo).performClick();
        Host.choose(choice);
    }

    /** Gallery (storage allowed), then the gallery app returns resultCode and data. */
    static Intent fromGallery(MainActivity a, int resultCode, Intent data) {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(a, "Gallery");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, resultCode, data);
        Host.settle(a);
        return pick;
    }

    /**
     * The phone's media provider as the platform uses it when an app of targetSdkVersion 23 gives
     * the camera a file:// output: it scans the file in and hands the camera a content Uri of it.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + path));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A camera app is installed; Camera (both permissions allowed) starts it. */
    static Intent startCamera(MainActivity a) {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(a, "Camera");
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** The account's photos in the Graph stand-in's folder, then Facebook. */
    static Intent startFacebook(MainActivity a, int... sizes) throws Exception {
        File dir = new File(a.getCacheDir(), "facebook");
        for (int i = 0; i < sizes.length; i += 2)
            image(new File(dir, "photo" + i + ".png"), sizes[i], sizes[i + 1]);
        System.setProperty(GraphRequest.PHOTOS_DIR_PROPERTY, dir.getPath());
        choose(a, "Facebook");
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** The picker started as asked, once sign-in and the Graph replies have filled its grid. */
    static GridView picker(Intent start) throws Exception {
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, start).setup().get();
        return filled((GridView) p.findViewById(R.id.gridView1));
    }

    /** The picker's grid once the Graph replies have filled it, or after 2 s without a reply. */
    static GridView filled(GridView grid) throws Exception {
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle(20);
        }
        return grid;
    }

    static void assertStep(MainActivity a, int label) {
        assertEquals(a.getString(label), ((TextView) a.findViewById(R.id.adjust_tv_label)).getText().toString());
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle(1000);
    }

    /** Next through the steps to the outer mouth, next, "is the mouth open?" no: finished. */
    static void finishAdjust(MainActivity a) {
        for (int i = 0; i < 4; i++)
            click(a, R.id.adjust_btn_next);
        answer(AlertDialog.BUTTON_NEGATIVE);
        Host.settle(a);
    }

    /** A navigation button, then an item of the option menu it shows. */
    static void option(MainActivity a, int button, int menu, int item) {
        ((ViewGroup) a.findViewById(R.id.pe_container_navi)).getChildAt(button).performClick();
        ViewGroup menus = (ViewGroup) a.findViewById(R.id.pe_container_option);
        ((ViewGroup) ((ViewGroup) menus.getChildAt(menu)).getChildAt(0)).getChildAt(item).performClick();
        Host.settle(a);
    }

    /** Crop button, ratio 1:1, crop button again, "yes". */
    static void cropSquare(MainActivity a) {
        View crop = ((ViewGroup) a.findViewById(R.id.pe_container_navi)).getChildAt(2);
        crop.performClick();
        ((ViewGroup) a.findViewById(R.id.crop_container_ratio)).getChildAt(0).performClick();
        crop.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        Host.settle(a);
    }

    /** No face is found offline: the centred default box (a third of each side) places the left eye. */
    static void assertAdjustOpensOnDefaultBox(MainActivity a) {
        int w = Host.renderer(a).imageWidth, h = Host.renderer(a).imageHeight;
        assertEquals(View.VISIBLE, a.mAdjustView.getVisibility());
        assertStep(a, R.string.adjust_left_eye);
        float[] eye = ((DotView) a.findViewById(R.id.adjust_dv_dots)).getPoints(0);
        assertEquals((w - w / 3) / 2f + w / 3 / 10f, eye[0], 0.5f);
        assertEquals((h - h / 3) / 2f + h / 3 * 0.4f, eye[1], 0.5f);
    }

    @Test
    public void galleryPhotoIsDetectedAndAdjustOpens() throws Exception {
        MainActivity a = Host.start();
        choose(a, "Gallery");
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Host.answerPermissions(a, true));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery app returns a content Uri of a 600 x 450 photo
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream(image(new File(a.getCacheDir(), "g.png"), 600, 450)));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Host.settle(a);

        assertEquals(600, Host.renderer(a).imageWidth);
        assertEquals(450, Host.renderer(a).imageHeight);
        assertAdjustOpensOnDefaultBox(a);
    }

    @Test
    public void cameraCaptureBecomesThePhoto() throws Exception {
        MainActivity a = Host.start();
        Intent capture = startCamera(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes a 3000 x 2000 photo where it was told (the media Uri names the file)
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("media", out.getAuthority());
        image(new File(out.getPath()), 3000, 2000);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle(a);

        // decoded to the pixel budget of the 720 x 1280 screen: sampled to 1500 x 1000, then scaled
        assertEquals(1175, Host.renderer(a).imageWidth);
        assertEquals(783, Host.renderer(a).imageHeight);
        assertAdjustOpensOnDefaultBox(a);
    }

    @Test
    public void facebookPickerReturnsTheTappedPhoto() throws Exception {
        MainActivity a = Host.start();
        Intent start = startFacebook(a, 300, 400, 640, 480);
        assertEquals(PhotoPickerActivity.class.getName(), start.getComponent().getClassName());
        // signed in, the grid shows the account's two photos; the user taps the second
        GridView grid = picker(start);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity p = (Activity) grid.getContext();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(start, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        Host.settle(a);

        assertEquals(640, Host.renderer(a).imageWidth);
        assertEquals(480, Host.renderer(a).imageHeight);
        assertAdjustOpensOnDefaultBox(a);
    }

    @Test
    public void defaultModelComesBackWithItsPoints() throws Exception {
        MainActivity a = Host.start();
        fromGallery(a, Activity.RESULT_OK, file(image(new File(a.getCacheDir(), "g.png"), 600, 450)));
        finishAdjust(a);
        assertEquals(600, Host.renderer(a).imageWidth);

        choose(a, "Default Model");
        Host.settle(a);
        ShadowPhotoEditorGLView r = Host.renderer(a);
        assertEquals(480, r.imageWidth);
        assertEquals(640, r.imageHeight);
        // the points of Models/models.plist, the mouth open
        assertEquals(135f, r.facePoints.get(0).x, 0f);
        assertEquals(488f, r.facePoints.get(24).y, 0f);
        assertTrue(r.openMouth);
    }

    @Test
    public void resetPhotoUndoesCropFrameAndEffects() throws Exception {
        MainActivity a = Host.start();
        cropSquare(a);
        option(a, 0, 0, 2); // look "glam"
        option(a, 11, 9, 1); // a filter
        option(a, 12, 10, 1); // a frame
        ShadowPhotoEditorGLView r = Host.renderer(a);
        assertTrue(r.imageWidth == r.imageHeight && r.imageHeight < 480);
        assertEquals(0.5f, r.fastEnhancement.get(FastFaceEnhance.EYE_ENLARGE), 0f);
        assertTrue(r.filterIndex != 0 && a.mImageProcessor.isFrameSelected());

        choose(a, "Reset Photo");
        Host.settle(a);
        assertEquals(480, r.imageWidth);
        assertEquals(640, r.imageHeight);
        assertEquals(290f, r.facePoints.get(0).y, 0f);
        assertEquals(0, r.filterIndex);
        assertFalse(a.mImageProcessor.isFrameSelected());
        assertFalse(r.fastEnhancement.values().stream().anyMatch(v -> v != 0));
        assertFalse(r.slowEnhancement.values().stream().anyMatch(v -> v != 0));
    }

    @Test
    public void adjustStepsAndDraggedDotReachTheRenderer() throws Exception {
        MainActivity a = Host.start();
        choose(a, "Adjust");
        Host.settle(a);
        assertStep(a, R.string.adjust_left_eye);
        click(a, R.id.adjust_btn_next);
        assertStep(a, R.string.adjust_right_eye);
        click(a, R.id.adjust_btn_back);
        assertStep(a, R.string.adjust_left_eye);

        // drag the left eye's outer corner (135, 290) on the screen, 20 px left and 30 px down
        DotView dots = (DotView) a.findViewById(R.id.adjust_dv_dots);
        Matrix m = new Matrix();
        dots.getInnerTransformMatrix(m);
        float[] at = {135, 290};
        m.mapPoints(at);
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at[0] - 20, at[1] + 30, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] - 20, at[1] + 30, 0));
        float[] moved = dots.getPoints(0);
        assertEquals(135 - 20 / m.mapRadius(1), moved[0], 0.5f);

        click(a, R.id.adjust_btn_next);
        assertStep(a, R.string.adjust_right_eye);
        click(a, R.id.adjust_btn_next);
        assertStep(a, R.string.adjust_iris);
        click(a, R.id.adjust_btn_next);
        assertStep(a, R.string.adjust_outer_mouth);
        click(a, R.id.adjust_btn_next);
        assertEquals(a.getString(R.string.adjust_dialog_title), dialogTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(1000);
        assertStep(a, R.string.adjust_inner_mouth);
        click(a, R.id.adjust_btn_next);
        Host.settle(a);

        assertEquals(View.GONE, a.mAdjustView.getVisibility());
        ShadowPhotoEditorGLView r = Host.renderer(a);
        assertEquals(moved[0], r.facePoints.get(0).x, 0f);
        assertEquals(moved[1], r.facePoints.get(0).y, 0f);
        assertTrue(r.openMouth);
    }

    @Test
    public void recreatedActivityRestoresPhotoCropPointsAndEffects() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = Host.start(c);
        cropSquare(a);
        option(a, 11, 9, 1);
        ShadowPhotoEditorGLView before = Host.renderer(a);
        int size = before.imageWidth, filter = before.filterIndex;
        Bitmap image = before.processedImage;
        Map<Integer, PointF> points = new HashMap<>(before.facePoints);
        assertTrue(size < 480 && before.imageHeight == size && filter != 0);

        c.recreate();
        MainActivity b = Host.start(c);
        ShadowPhotoEditorGLView r = Host.renderer(b);
        assertEquals(b.getString(R.string.dialogok_resume_title), dialogTitle());
        assertEquals(size, r.imageWidth);
        assertEquals(size, r.imageHeight);
        assertTrue(image.sameAs(r.processedImage));
        assertEquals(filter, r.filterIndex);
        assertEquals(points, r.facePoints);
    }

    // ---- error paths ----

    /** Refused permissions start no gallery and no camera; the photo stays. */
    @Test
    public void refusedPermissionsStartNothing() throws Exception {
        MainActivity a = Host.start();
        choose(a, "Gallery");
        Host.answerPermissions(a, false);
        choose(a, "Camera");
        assertEquals(2, Host.answerPermissions(a, false).length);
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.intent.getAction());
        assertEquals(480, Host.renderer(a).imageWidth);
    }

    /**
     * A photo that does not decode, a picked file that is gone and a camera that wrote nothing
     * show the code's dialogs, a cancelled pick none; each time the current photo stays.
     */
    @Test
    public void badPicksKeepTheCurrentPhoto() throws Exception {
        MainActivity a = Host.start();
        File junk = Files.write(new File(a.getCacheDir(), "junk.jpg").toPath(), "not an image".getBytes()).toFile();
        for (File f : new File[] {junk, new File(a.getCacheDir(), "gone.png")}) {
            fromGallery(a, Activity.RESULT_OK, file(f));
            assertEquals(a.getString(R.string.dialogok_bad_photo_title), dialogTitle());
            answer(AlertDialog.BUTTON_POSITIVE);
        }
        fromGallery(a, Activity.RESULT_CANCELED, null);
        assertNull(dialogTitle());

        shadowOf(a).receiveResult(startCamera(a), Activity.RESULT_OK, null);
        Host.settle(a);
        assertEquals(a.getString(R.string.dialogok_camera_fail_title), dialogTitle());

        assertEquals(480, Host.renderer(a).imageWidth);
        assertEquals(640, Host.renderer(a).imageHeight);
        assertEquals(View.INVISIBLE, a.mAdjustView.getVisibility());
    }

    /** A camera app that ignores the output file and returns only its preview: the preview is the photo. */
    @Test
    public void cameraPreviewIsUsedWhenNoFileIsWritten() throws Exception {
        MainActivity a = Host.start();
        Bitmap preview = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(startCamera(a), Activity.RESULT_OK, new Intent().putExtra("data", preview));
        Host.settle(a);
        assertEquals(160, Host.renderer(a).imageWidth);
        assertEquals(View.VISIBLE, a.mAdjustView.getVisibility());
    }

    /** Offline, Facebook says so and starts nothing; back in the picker, or a photo gone, keeps the photo. */
    @Test
    public void facebookFailuresKeepTheCurrentPhoto() throws Exception {
        MainActivity a = Host.start();
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        choose(a, "Facebook");
        assertEquals(a.getString(R.string.dialogok_nointernet_title), dialogTitle());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);

        Intent start = startFacebook(a, 320, 240);
        Activity p = (Activity) picker(start).getContext();
        p.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(start, Activity.RESULT_CANCELED, null);
        Host.settle(a);
        assertEquals(480, Host.renderer(a).imageWidth);

        choose(a, "Facebook");
        start = shadowOf(a).getNextStartedActivityForResult().intent;
        GridView grid = picker(start);
        new File(System.getProperty(GraphRequest.PHOTOS_DIR_PROPERTY), "photo0.png").delete();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        p = (Activity) grid.getContext();
        shadowOf(a).receiveResult(start, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        Host.settle(a);
        assertEquals(a.getString(R.string.dialogok_bad_photo_title), dialogTitle());
        assertEquals(480, Host.renderer(a).imageWidth);
    }

    /**
     * A page the Graph API fails, offline, leaves the grid empty; photos whose replies fail, once
     * the session has ended, leave empty tiles that do nothing when tapped.
     */
    @Test
    public void failedGraphRepliesLeaveThePickerOpen() throws Exception {
        MainActivity a = Host.start();
        Intent start = startFacebook(a, 320, 240, 300, 400);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        GridView grid = picker(start);
        assertNull(grid.getAdapter());
        shadowOf(cm).setActiveNetworkInfo(online);

        // the session ends after the page is asked for and before its photos are
        ActivityController<PhotoPickerActivity> c = Robolectric.buildActivity(PhotoPickerActivity.class, start).create();
        new Handler(Looper.getMainLooper()).post(() -> AccessToken.setCurrentAccessToken(null));
        c.start().resume().visible();
        grid = filled((GridView) c.get().findViewById(R.id.gridView1));
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(c.get().isFinishing());
    }

    /**
     * Recreated while the gallery is open: the pick result that reaches the new activity before
     * its splash has run init() is replayed then; a bad one falls back to the default model.
     */
    @Test
    public void pickResultDuringRecreateIsReplayedAfterInit() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = Host.start(c);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(a, "Gallery");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        c.recreate();
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, file(image(new File(a.getCacheDir(), "g.png"), 400, 300)));
        MainActivity b = Host.start(c);
        assertEquals(400, Host.renderer(b).imageWidth);
        assertEquals(View.VISIBLE, b.mAdjustView.getVisibility());

        // no progress is saved while picking: a bad result leaves the default model, not the last photo
        finishAdjust(b);
        choose(b, "Gallery");
        c.recreate();
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, file(new File(b.getCacheDir(), "gone.png")));
        MainActivity d = Host.start(c);
        assertEquals(d.getString(R.string.dialogok_bad_photo_title), dialogTitle());
        assertEquals(480, Host.renderer(d).imageWidth);
        assertEquals(640, Host.renderer(d).imageHeight);
    }
}
