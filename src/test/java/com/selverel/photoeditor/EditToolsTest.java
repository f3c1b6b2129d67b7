/*
 * Drives MainActivity under Robolectric through its editing tools by clicking navigation buttons,
 * dialog buttons and menu children by position, and by sending synthetic touches, then checks what
 * the activity, its image processor and the renderer shadow from Host.renderer hold afterwards.
 * Each test starts its own activity with Host.start and walks one feature, or one rule, in the
 * order a user would. Nearly every helper action ends with Host.settle or an idle of the main
 * looper, so posted work has run before the next assertion. touch underlies tap and drag: it
 * shifts view coordinates into the window and waits for the GL thread when the view belongs to
 * MainActivity.
 */
package com.selverel.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selverel.host.Host;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.data.ImageProcessor.WarpMode;
import com.selverel.photoeditor.widget.blemish.BlemishBitmapView;
import com.selverel.photoeditor.widget.colorpicker.PickColorImageView;
import com.selverel.photoeditor.widget.cropview.RectSelectView;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Crop, blemish removal, warp, frames, text, back; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    // ---- Crop: ratio, orientation, drag, then "yes" keeping the face
    @Test
    public void cropAppliesTheSelectedRectangle() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        // The face point's coordinates are read now, before the crop, so the comparison after the
        // crop can check that the renderer shifted the point by the crop's top-left corner.
        PointF point = new PointF(r.facePoints.get(0).x, r.facePoints.get(0).y);
        navi(a, 2);
        RectSelectView select = (RectSelectView) a.findViewById(R.id.crop_rsv_select);
        View orientation = ((ViewGroup) a.findViewById(R.id.crop_container_btmright)).getChildAt(0);
        // The orientation toggle is disabled until a ratio is picked.
        assertFalse(orientation.isEnabled());
        ((ViewGroup) a.findViewById(R.id.crop_container_ratio)).getChildAt(1).performClick(); // 4:3
        // The second ratio gives a selection 0.75 as wide as it is high; the orientation click
        // below turns it to 4:3.
        assertEquals(0.75f, select.getRectSelected().width() / select.getRectSelected().height(), 0.01f);
        orientation.performClick();
        RectF s = select.getRectSelected();
        assertEquals(4 / 3f, s.width() / s.height(), 0.01f);
        // Dragging from the centre moves the whole selection, so its left edge moves by the 20
        // pixels of the drag.
        drag(select, s.centerX(), s.centerY(), s.centerX() + 20, s.centerY() + 10);
        assertEquals(s.left + 20, select.getRectSelected().left, 0.01f);
        // The face is still inside the selection, so the warning stays hidden; the rule test below
        // shows it appearing.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.crop_tv_warning).getVisibility());

        // Pressing the crop button again raises the confirm dialog, answered yes here.
        navi(a, 2);
        button(a, DialogInterface.BUTTON_POSITIVE);
        Rect crop = a.mImageProcessor.mModelData.getCropRect();
        assertEquals(4 / 3f, crop.width() / (float) crop.height(), 0.01f);
        assertEquals(View.INVISIBLE, a.mCropView.getVisibility());
        // After the crop the renderer works on an image exactly the size of the crop rectangle.
        assertEquals(crop.width(), r.imageWidth);
        assertEquals(crop.height(), r.processedImage.getHeight());
        // A face point at (200, 300) with a crop starting at (40, 60) must now sit at (160, 240),
        // within half a pixel.
        assertEquals(point.x - crop.left, r.facePoints.get(0).x, 0.5f);
        assertEquals(point.y - crop.top, r.facePoints.get(0).y, 0.5f);
        assertTrue(r.containFace);
        // The image handed to the sharer is the cropped one.
        assertEquals(crop.height(), shared(a).getHeight());
    }

    // ---- Blemish removal: a tap heals its spot on save; cancel drops the taps; the adjust reminder
    @Test
    public void blemishTapsHealSpotsOnSave() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        // The renderer's image before any blemish edit, kept to check that cancel leaves that very
        // object in place.
        Bitmap before = r.processedImage;
        navi(a, 4);
        // The renderer's skin smoothing of the face-lifted image stands in as plain green.
        r.faceLifted.eraseColor(Color.GREEN);
        View face = a.findViewById(R.id.blemish_bv_face);
        ViewGroup top = (ViewGroup) a.findViewById(R.id.blemish_container_top);
        // This tap belongs to the session that is cancelled next, so its spot must not be healed.
        tap(face, 360, 260);
        top.getChildAt(0).performClick(); // cancel
        Host.settle(a);
        assertNotEquals(View.VISIBLE, a.mBlemishView.getVisibility());
        assertSame(before, r.processedImage);

        navi(a, 4);
        tap(face, 360, 460);
        top.getChildAt(2).performClick(); // save
        Host.settle(a);
        // Both taps are turned into processed-image pixels with the face view's inverse transform
        // and the face box.
        Point healed = imagePoint(a, face, 360, 460), dropped = imagePoint(a, face, 360, 260);
        int pixel = r.processedImage.getPixel(healed.x, healed.y);
        // The healed spot takes its colour from the green face-lifted image; the hex colour is the
        // failure message.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 100);
        // The tap made before cancel left its pixel unchanged.
        assertEquals(before.getPixel(dropped.x, dropped.y), r.processedImage.getPixel(dropped.x, dropped.y));

        // a face box of the same size at another fractional place, as a crop can give, keeps the mask
        RectF box = new RectF(a.mImageProcessor.mFaceLifting.mFaceliftFacebox);
        // The box keeps its size and moves by less than a pixel.
        box.offset(0.3f, 0.3f);
        ((BlemishBitmapView) face).updateLiftedFaceAndFaceBox(r.faceLifted, box);

        // The latest dialog after the first Adjust is the reset warning.
        photoMenu(a, "Adjust"); // warns, once, that adjusting resets the spots
        assertEquals(a.getString(R.string.dialogok_adjust_title), shadowOf(dialog()).getTitle());
        photoMenu(a, "Adjust");
        // A second Adjust no longer shows the warning title.
        assertNotEquals(a.getString(R.string.dialogok_adjust_title), shadowOf(dialog()).getTitle());
    }

    // ---- Warp: modes, twirl direction (and its cancel), radius, strokes, undo, reset
    @Test
    public void warpToolsReachTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        navi(a, 10);
        assertTrue(r.manualWarpEnabled);
        // Each warpButton click sets a mode on the renderer; the third button first asks for the
        // twirl direction in a list dialog.
        assertEquals(WarpMode.DRAG, r.warpMode); // drag to start with
        warpButton(a, 0);
        assertEquals(WarpMode.EXPAND, r.warpMode);
        warpButton(a, 1);
        assertEquals(WarpMode.PINCH, r.warpMode);
        warpButton(a, 2);
        item(a, 0); // clockwise
        assertEquals(WarpMode.TWIRL_CW, r.warpMode);
        warpButton(a, 2);
        item(a, 1); // counterclockwise
        assertEquals(WarpMode.TWIRL_CCW, r.warpMode);
        // Switching to pinch and back to twirl, then cancelling the direction dialog, restores the
        // last direction chosen.
        warpButton(a, 1);
        warpButton(a, 2);
        dialog().cancel(); // the last direction again
        Host.settle(a);
        assertEquals(WarpMode.TWIRL_CCW, r.warpMode);
        warpButton(a, 3);
        assertEquals(WarpMode.DRAG, r.warpMode);

        // The radius seek bar: second child of the first child of the warp menu's eighth entry.
        View seekBar = ((ViewGroup) ((ViewGroup) warpMenu(a).getChildAt(7)).getChildAt(0)).getChildAt(1);
        // A drag of 600 pixels leftwards on the menu's parent scrolls the far end of the bar into
        // view.
        drag((View) warpMenu(a).getParent(), 650, 20, 50, 20); // the radius is at the far end of the bar
        Host.settle(a);
        float y = seekBar.getHeight() / 2f;
        // The thumb is moved in steps and released at 80% of the bar's width.
        touch(seekBar, MotionEvent.ACTION_DOWN, 10, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() * 0.8f, y);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.8f, y);
        Host.settle(a);
        assertTrue(r.warpRadius > 0.6f);
        // The renderer's radius is the bar's progress divided by 100.
        assertEquals(((android.widget.SeekBar) seekBar).getProgress() / 100f, r.warpRadius, 0.001f);

        // strokes on the photo: drag, then expand; undo; reset "no", then "yes"
        View gl = Host.glView(a);
        // Strokes start at the centre of the GL view.
        float x = gl.getWidth() / 2f, y0 = gl.getHeight() / 2f;
        Host.drag(a, gl, x, y0, x + 40, y0);
        warpButton(a, 0);
        // A 40-pixel vertical drag made after switching to expand.
        Host.drag(a, gl, x, y0 + 20, x, y0 + 60);
        assertEquals(2, r.strokes.size());
        assertEquals(WarpMode.DRAG, r.strokes.get(0).mode);
        assertEquals(WarpMode.EXPAND, r.strokes.get(1).mode);
        // Each stroke keeps the radius set when it was drawn.
        assertEquals(r.warpRadius, r.strokes.get(1).radius, 0);
        assertEquals(11, r.strokes.get(1).points.size());
        // Undo removes only the last stroke.
        warpButton(a, 5); // undo
        assertEquals(1, r.strokes.size());
        assertEquals(WarpMode.DRAG, r.strokes.get(0).mode);
        warpButton(a, 6); // reset
        // Answering no to the reset dialog keeps every stroke; yes below clears them.
        button(a, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, r.strokes.size());
        warpButton(a, 6);
        button(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(r.strokes.isEmpty());

        // Clicking the open tool's button again closes it and turns manual warp off.
        navi(a, 10);
        assertFalse(r.manualWarpEnabled);
    }

    // ---- Frames: fitted around the photo, moved with it, in the shared image; none removes it
    @Test
    public void frameFitsAroundThePhotoAndIsShared() throws Exception {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        navi(a, 12);
        // Frame index 0 removes the frame, as checked at the end, so index 1 is a real frame.
        frame(a, 1);
        assertFrameAroundPhoto(a);
        float[] before = r.matrixValues.clone();
        drag(a.mFrameView, 300, 500, 340, 560);
        Host.settle(a);
        // Matrix values 2 and 5 are the x and y translation, so the drag of (40, 60) moves the
        // photo by exactly that.
        assertEquals(before[2] + 40, r.matrixValues[2], 0.5f);
        assertEquals(before[5] + 60, r.matrixValues[5], 0.5f);
        assertFrameAroundPhoto(a);

        RectF frame = a.mFrameView.getFrameRect();
        Bitmap shared = shared(a);
        // With a frame the shared image is as large as the frame rectangle, truncated to whole
        // pixels.
        assertEquals((int) frame.width(), shared.getWidth());
        assertEquals((int) frame.height(), shared.getHeight());
        // The shared image's corner shows the frame's edge, not the photo's corner pixel.
        assertNotEquals(r.processedImage.getPixel(0, 0), shared.getPixel(1, 1)); // the frame's edge

        frame(a, 0);
        assertNull(a.mFrameView.getDrawable());
        assertTrue(a.mFrameView.getFrameRect().isEmpty());
        // Without a frame the shared image is back to the photo's own width.
        assertEquals(480, shared(a).getWidth());
    }

    // ---- Text: tap to add, edit in the popup, font, colour, two fingers; drawn when shared
    @Test
    public void textIsAddedStyledMovedAndShared() {
        MainActivity a = Host.start();
        navi(a, 13);
        View text = a.mTextFeature;
        // The first tap on an empty spot adds a text; a second tap on it opens the edit popup.
        tap(text, 360, 300);
        assertEquals(1, texts(a));
        tap(text, 360, 300);
        popup(a, "Hi");
        // The text options: second child of the option menu's twelfth entry; its child 1 opens
        // colours and child 0 fonts.
        ViewGroup menu = (ViewGroup) ((ViewGroup) a.mOptionMenuContainer.getChildAt(11)).getChildAt(1);
        menu.getChildAt(1).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        Host.settle(a);
        PickColorImageView palette = (PickColorImageView) find(colours.getWindow().getDecorView(), PickColorImageView.class);
        // the slider down and back to full before any touch: the preview keeps the palette's centre
        Bitmap spectrum = ((BitmapDrawable) palette.getDrawable()).getBitmap();
        View slider = ((ViewGroup) palette.getParent()).getChildAt(1);
        // The brightness slider is dragged from its middle to its top before the palette is
        // touched.
        drag(slider, 1, slider.getHeight() / 2f, 1, 1);
        ImageView preview = (ImageView) ((ViewGroup) palette.getParent().getParent()).getChildAt(2);
        // The preview shows the colour at the centre of the palette's bitmap.
        assertEquals(spectrum.getPixel(spectrum.getWidth() / 2, spectrum.getHeight() / 2), ((ColorDrawable) preview.getDrawable()).getColor());
        tap(palette, palette.getWidth() * 0.8f, palette.getHeight() * 0.8f);
        int colour = palette.getSelectedColor();
        ((ViewGroup) ((ViewGroup) palette.getParent().getParent()).getChildAt(3)).getChildAt(1).performClick(); // done
        Host.settle(a);
        // The text is found in the shared image by the pixels near the chosen colour.
        Rect coloured = extent(shared(a), colour);
        assertFalse(coloured.isEmpty());
        menu.getChildAt(0).performClick();
        Dialog fonts = ShadowDialog.getLatestDialog();
        Host.settle(a);
        // Picking a font closes the dialog and changes where the coloured pixels fall.
        shadowOf((ListView) find(fonts.getWindow().getDecorView(), ListView.class)).performItemClick(3); // monospace
        assertFalse(fonts.isShowing());
        Rect drawn = extent(shared(a), colour);
        assertNotEquals(coloured, drawn);

        // The text's centre in content coordinates, before the two-finger gesture.
        Vector2D centre = a.mTextFeature.getItemDisplay().getItemCenter(0);
        touch(text, MotionEvent.ACTION_DOWN, 360, 300);
        // The pointer index 1 is packed into the action bits so the second finger goes down on the
        // text.
        touch(text, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 360, 300, 460, 300);
        // The fingers go from 100 apart to 200 apart while their midpoint moves from (410, 300) to
        // (460, 420), a shift of (50, 120).
        touch(text, MotionEvent.ACTION_MOVE, 360, 420, 560, 420);
        touch(text, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 360, 420, 560, 420);
        touch(text, MotionEvent.ACTION_UP, 360, 420);
        float zoom = a.mTextFeature.getScaleAmount();
        Vector2D moved = a.mTextFeature.getItemDisplay().getItemCenter(0);
        // The shift on screen is divided by the view's zoom to get the shift in content
        // coordinates.
        assertEquals(centre.x + 50 / zoom, moved.x, 0.5f);
        assertEquals(centre.y + 120 / zoom, moved.y, 0.5f);
        // Doubling the finger spacing doubles the text's width in the shared image, within 0.15.
        assertEquals(2f, extent(shared(a), colour).width() / (float) drawn.width(), 0.15f);
    }

    // ---- Back: closes the open feature, then asks to exit
    @Test
    public void backClosesTheFeatureThenAsksToExit() {
        MainActivity a = Host.start();
        // The menu opened here is the option menu's third entry.
        navi(a, 3);
        back(a);
        // The first back closes the open feature without a dialog.
        assertEquals(View.GONE, a.mOptionMenuContainer.getChildAt(2).getVisibility());
        assertFalse(naviButton(a, 3).isSelected());
        assertNull(dialog());
        back(a);
        // With nothing open, back asks to exit; yes finishes the activity.
        assertEquals(a.getString(R.string.dialog_exit_app_message), shadowOf(dialog()).getMessage());
        button(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    // ---- Rules
    /** A crop without the face: warning, face edits off, text dropped and the frame fitted to the new crop. */
    @Test
    public void cropLeavingTheFaceOutTurnsFaceEditsOffAndRefitsTextAndFrame() throws Exception {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        // A frame and a text are set up first so the crop can be seen to act on both.
        navi(a, 12);
        frame(a, 1);
        navi(a, 13);
        tap(a.mTextFeature, 360, 300);
        navi(a, 2);
        RectSelectView select = (RectSelectView) a.findViewById(R.id.crop_rsv_select);
        RectF s = select.getRectSelected();
        // Pulling the bottom-right corner in by (100, 150) leaves the face outside the selection.
        drag(select, s.right, s.bottom, s.right - 100, s.bottom - 150);
        assertEquals(View.VISIBLE, a.findViewById(R.id.crop_tv_warning).getVisibility());
        // Back on an open crop raises its confirm dialog, answered yes.
        back(a);
        button(a, DialogInterface.BUTTON_POSITIVE);
        // The frame refits with an animation, which frameShown waits out.
        frameShown(a);

        Rect crop = a.mImageProcessor.mModelData.getCropRect();
        assertEquals(crop.width(), r.imageWidth);
        assertFalse(r.containFace);
        // The text is dropped and the text view's content width follows the new crop.
        assertEquals(0, texts(a));
        assertEquals(crop.width(), a.mTextFeature.getContentWidth());
        assertFrameAroundPhoto(a);
        assertEquals((int) a.mFrameView.getFrameRect().width(), shared(a).getWidth());

        // The first navigation button needs the face, so it shows a dialog and its menu stays
        // hidden.
        naviButton(a, 0).performClick(); // looks needs the face
        assertEquals(a.getString(R.string.dialogok_facial_edit_title), shadowOf(dialog()).getTitle());
        assertEquals(View.GONE, a.mOptionMenuContainer.getChildAt(0).getVisibility());
    }

    /** The crop dialog raised by another button: cancel goes back to cropping, no closes without cropping. */
    @Test
    public void cropDialogCancelReturnsToCroppingAndNoKeepsThePhoto() {
        MainActivity a = Host.start();
        navi(a, 2);
        // Another button while cropping raises the crop dialog first.
        navi(a, 3);
        // Neutral returns to cropping: the crop button stays selected and the other menu stays
        // closed.
        button(a, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, a.mCropView.getVisibility());
        assertTrue(naviButton(a, 2).isSelected());
        assertFalse(naviButton(a, 3).isSelected());
        assertEquals(View.GONE, a.mOptionMenuContainer.getChildAt(2).getVisibility());
        navi(a, 10);
        button(a, DialogInterface.BUTTON_NEUTRAL);
        // The same holds for the warp button: warp is not turned on.
        assertFalse(Host.renderer(a).manualWarpEnabled);
        assertEquals(View.GONE, a.mOptionMenuContainer.getChildAt(8).getVisibility());

        navi(a, 3);
        // No closes the crop view and keeps the full 480 by 640 image.
        button(a, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.INVISIBLE, a.mCropView.getVisibility());
        assertEquals(new Rect(0, 0, 480, 640), a.mImageProcessor.mModelData.getCropRect());
        // The menu that raised the dialog then opens.
        assertEquals(View.VISIBLE, a.mOptionMenuContainer.getChildAt(2).getVisibility());
    }

    /** The placeholder is not offered for editing, and an empty entry puts it back. */
    @Test
    public void emptyTextEntryKeepsThePlaceholderAndTheCloseButtonRemovesText() {
        MainActivity a = Host.start();
        navi(a, 13);
        tap(a.mTextFeature, 360, 300);
        tap(a.mTextFeature, 360, 300);
        // The placeholder text is not offered for editing: the popup starts empty.
        assertEquals("", popup(a, "Hi"));
        tap(a.mTextFeature, 360, 300);
        // The typed text is offered next time; an empty entry puts the placeholder back.
        assertEquals("Hi", popup(a, ""));
        tap(a.mTextFeature, 360, 300);
        // So the popup after the empty entry again starts empty; null cancels it.
        assertEquals("", popup(a, null));

        // The close button sits on the top-left corner of the text as added, at its size on screen.
        TextPaint paint = new TextPaint();
        // The paint is set up like an added text so its size on screen can be measured.
        paint.setTextSize(LayoutSizes.addonTextSize);
        paint.setTypeface(ViewUtility.getCodeBoldTypeFace());
        // A second text at (360, 600).
        tap(a.mTextFeature, 360, 600);
        assertEquals(2, texts(a));
        // The tap lands half the text's width left and half its height above its centre, its
        // top-left corner, which removes only that text.
        tap(a.mTextFeature, 360 - paint.measureText(a.getString(R.string.text_feature_default)) / 2,
                600 - GeneralUtility.getTextHeight(paint) / 2f);
        assertEquals(1, texts(a));
    }

    /** Back does nothing while the blemish view or a loader shows. */
    @Test
    public void backIsIgnoredWhileBlemishViewOrLoaderShows() throws Exception {
        MainActivity a = Host.start();
        // The blemish view is open; back leaves it open and raises no dialog.
        navi(a, 4);
        back(a);
        assertEquals(View.VISIBLE, a.mBlemishView.getVisibility());
        assertNull(dialog());
        ((ViewGroup) a.findViewById(R.id.blemish_container_top)).getChildAt(0).performClick();

        navi(a, 2);
        // A task posted to the render thread waits on this latch, holding the crop's render work
        // until countDown.
        CountDownLatch busy = new CountDownLatch(1);
        Host.glView(a).postOnRenderThread(() -> {
            try { busy.await(); } catch (InterruptedException e) { }
        });
        back(a); // asks about the crop
        // Yes on the crop dialog starts the crop, and the full-screen loader shows while the
        // render thread is held.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading_full_container).getVisibility());
        AlertDialog crop = dialog();
        // Back while the loader shows raises no new dialog.
        back(a);
        assertSame(crop, dialog());
        // Releasing the render thread lets the crop finish; back then asks to exit.
        busy.countDown();
        Host.settle(a);
        back(a);
        assertEquals(a.getString(R.string.dialog_exit_app_message), shadowOf(dialog()).getMessage());
    }

    // ---- Driving
    private static AlertDialog dialog() {
        // The most recent AlertDialog Robolectric recorded; helpers read it right after the action
        // that shows one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Bitmap shared(MainActivity a) {
        // The bitmap MainActivity gives its sharer for a share.
        return a.getShareBitmap(a.mEasySharer); // as the sharer asks for it
    }

    private static int texts(MainActivity a) {
        // How many texts the text view holds.
        return a.mTextFeature.getItemDisplay().getItemCount();
    }

    private static View naviButton(MainActivity a, int index) {
        // Navigation buttons by their position in the navigation bar.
        return ((ViewGroup) a.findViewById(R.id.pe_container_navi)).getChildAt(index);
    }

    private static void navi(MainActivity a, int index) {
        naviButton(a, index).performClick();
        Host.settle(a);
    }

    private static void button(MainActivity a, int which) {
        dialog().getButton(which).performClick();
        Host.settle(a);
    }

    private static void item(MainActivity a, int index) {
        // Clicks an entry of the latest list dialog.
        shadowOf(dialog()).clickOnItem(index);
        Host.settle(a);
    }

    private static void back(MainActivity a) {
        // A key down and a key up, as a real back press sends.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Only the main looper is idled, so back can be sent while the render thread is held by a
        // latch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void photoMenu(MainActivity a, String choice) {
        a.findViewById(R.id.pe_btn_photo).performClick();
        // Host.choose picks the entry with that title from the photo button's menu.
        Host.choose(choice);
        Host.settle(a);
    }

    private static ViewGroup warpMenu(MainActivity a) {
        // The warp tools: first child of the option menu's ninth entry; each tool's button is the
        // second child of its entry.
        return (ViewGroup) ((ViewGroup) a.mOptionMenuContainer.getChildAt(8)).getChildAt(0);
    }

    private static void warpButton(MainActivity a, int index) {
        ((ViewGroup) warpMenu(a).getChildAt(index)).getChildAt(1).performClick();
        Host.settle(a);
    }

    private static void frame(MainActivity a, int index) throws InterruptedException {
        ((ViewGroup) ((ViewGroup) a.mOptionMenuContainer.getChildAt(10)).getChildAt(0)).getChildAt(index).performClick();
        // A new frame starts an animation; frameShown waits for its end.
        frameShown(a);
    }

    /** Lets the frame's zoom-out animation (ticking in real time) end: the frame plus 5% fits the view. */
    private static void frameShown(MainActivity a) throws InterruptedException {
        // Work is settled first so the frame rectangle read below is the new one.
        Host.settle(a);
        RectF f = new RectF(a.mFrameView.getFrameRect());
        // A negative inset grows the rectangle by 5% of its shorter side on each side: a 400 by
        // 600 frame gives 440 by 640.
        float margin = -0.05f * Math.min(f.width(), f.height());
        f.inset(margin, margin);
        Matrix m = new Matrix();
        // Up to 200 rounds of 20 ms, about four seconds; an empty frame rectangle skips the wait.
        for (int i = 0; i < 200 && !f.isEmpty(); i++) {
            a.mFrameView.getInnerTransformMatrix(m);
            RectF shown = new RectF(f);
            m.mapRect(shown);
            // The animation is over once the grown frame spans the view's width or height within a
            // pixel.
            if (Math.abs(shown.width() - a.mFrameView.getWidth()) < 1 || Math.abs(shown.height() - a.mFrameView.getHeight()) < 1)
                break;
            // The animation runs on real time, so the thread sleeps before the main looper is
            // idled.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.settle(a);
    }

    /** Types into the text popup (null cancels) and returns what it offered. */
    private static String popup(MainActivity a, String typed) {
        AlertDialog popup = dialog();
        EditText box = (EditText) shadowOf(popup).getView();
        // The text the popup started with, read before typing replaces it.
        String offered = box.getText().toString();
        if (typed != null)
            box.setText(typed);
        // Null presses the negative button; any other text, empty too, presses the positive one.
        button(a, typed == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
        return offered;
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** A slow drag: it stops before the finger lifts, so nothing flings. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Two moves, halfway and at the end, so the view sees motion before the pause.
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        // idleFor moves on the clock touch reads, so the last move comes 500 ms after the previous
        // one at the same point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** One finger (x, y) or two (x0, y0, x1, y1), in v's coordinates, to the window v is in. */
    private static void touch(View v, int action, float... xy) {
        // Each pair of values is one finger; pointer ids run from 0.
        int n = xy.length / 2;
        int[] at0 = new int[2];
        v.getLocationInWindow(at0);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // A touch at (360, 300) on a view placed at (0, 100) in the window is sent at (360,
            // 400).
            at[i].x = xy[2 * i] + at0[0];
            at[i].y = xy[2 * i + 1] + at0[1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; meta state, buttons, device, edges, source
        // and flags are all 0, precision 1.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        // Sent to the root view so parents see and may intercept the touch as they would a real
        // one.
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
        // For views of MainActivity the GL thread is waited on after each event.
        if (v.getContext() instanceof MainActivity) // the next frame is drawn before the finger moves on
            Host.glView((MainActivity) v.getContext()).waitForGLThread();
    }

    private static View find(View v, Class<?> type) {
        // Depth-first, v itself first, then children in order; the first match wins.
        if (type.isInstance(v))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The inner frame, on screen, covers the visible part of the photo as the renderer shows it. */
    private static void assertFrameAroundPhoto(MainActivity a) {
        Matrix m = new Matrix();
        // The inner frame is mapped to the screen by the frame view's own transform.
        a.mFrameView.getInnerTransformMatrix(m);
        RectF inner = new RectF(a.mFrameView.getInnerFrameRect());
        m.mapRect(inner);
        RectF photo = new RectF(a.mFrameView.getVisiblePhotoRect());
        // The visible photo is mapped by the GL view's current matrix, the one the renderer draws
        // with.
        Host.glView(a).getCurrentMatrix().mapRect(photo);
        // The four edges may differ by under 4 pixels in total.
        assertTrue(inner + " around " + photo, Math.abs(inner.left - photo.left) + Math.abs(inner.top - photo.top)
                + Math.abs(inner.right - photo.right) + Math.abs(inner.bottom - photo.bottom) < 4);
    }

    /** Where a touch on the blemish view lands in the processed image. */
    private static Point imagePoint(MainActivity a, View face, float x, float y) {
        Matrix m = new Matrix(), inverse = new Matrix();
        ((com.selverel.libs.widget.ScrollZoomView) face).getInnerTransformMatrix(m);
        // The inverse maps a touch on the view back into the face bitmap.
        m.invert(inverse);
        float[] p = { x, y };
        inverse.mapPoints(p);
        RectF box = a.mImageProcessor.mFaceLifting.mFaceliftFacebox;
        // The face box's top-left corner moves that point into the processed image, truncated to
        // whole pixels.
        return new Point((int) (box.left + p[0]), (int) (box.top + p[1]));
    }

    /** The bounds of the pixels close to the colour. */
    private static Rect extent(Bitmap b, int colour) {
        // An empty Rect stays empty when no pixel matches.
        Rect r = new Rect();
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // A pixel matches when its red, green and blue differences add up to under 30;
                // alpha is ignored.
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 30)
                    r.union(x, y, x + 1, y + 1);
            }
        return r;
    }
}
