/*
 * Robolectric tests that start the editor on the default model with Host, drive the navigation
 * buttons, option-menu tiles and sliders, then check what reached the recording renderer
 * (ShadowPhotoEditorGLView) or the rendered screen. Views are found by position: navi picks a
 * child of the navigation container, menu maps that index through MENU to a child of the option
 * container, and find collects views of one class in tree order. Every click or drag is followed
 * by Host.settle before anything is read. The later tests check the rules: face buttons refused
 * after a crop without a face, whitening refused for a closed mouth, and compare and loader state
 * after effects.
 */
package com.selverel.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.selverel.host.Host;
import com.selverel.photoeditor.data.ImageProcessor.FastFaceEnhance;
import com.selverel.photoeditor.data.ImageProcessor.MakeupOption;
import com.selverel.photoeditor.data.ImageProcessor.MakeupTool;
import com.selverel.photoeditor.data.ImageProcessor.PhotoEnhance;
import com.selverel.photoeditor.data.ImageProcessor.SlowFaceEnhance;
import com.selverel.photoeditor.widget.ClickableImageView;
import com.selverel.photoeditor.widget.cropview.RectSelectView;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Compare and the effect menus on the default model, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EffectMenusTest {

    // Navigation buttons and the option menus they open (child indices).
    static final int LOOKS = 0, MAKEUP = 1, CROP = 2, ENHANCE = 3, WHITEN = 5, EYES = 6, CONTACTS = 7,
            FACELIFT = 8, SLIM = 9, FILTERS = 11;
    /**
     * Maps a navigation child index to the index of its option menu in the option container; -1
     * marks the buttons with no menu of their own (CROP at 2 and index 4). For example FILTERS 11
     * maps to 9, so menu() is only meant for the indices that are not -1.
     */
    static final int[] MENU = {0, 1, -1, 2, -1, 3, 4, 5, 6, 7, 8, 9};
    // By models.plist's points: a point of the left iris, a point of the left eye outside the iris.
    // model1.png is one skin-coloured oval there.
    static final int IRIS_X = 184, IRIS_Y = 290, SCLERA_X = 150;
    /**
     * Expected colour at the iris point while no effect is applied; the lens test compares
     * processedImage against it before and after.
     */
    static final int OVAL = Color.rgb(240, 192, 152);

    /**
     * Depth-first, in child order, so get(i) in the helpers means the i-th matching view as laid
     * out. A matching view's children are not searched, and no match gives an empty list, which
     * makes a later get(0) throw.
     */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(v))
            found.add(type.cast(v));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    /**
     * The index is the child position in the navigation container, as in the constants above.
     */
    static View navi(MainActivity a, int button) {
        return ((ViewGroup) a.findViewById(R.id.pe_container_navi)).getChildAt(button);
    }

    /**
     * Only looks the menu up and does not show it, so tests can read sliders of menus that are
     * hidden.
     */
    static View menu(MainActivity a, int button) {
        return ((ViewGroup) a.findViewById(R.id.pe_container_option)).getChildAt(MENU[button]);
    }

    /** Taps the navigation button and returns its option menu. */
    static View open(MainActivity a, int button) {
        // Settling before the lookup lets the click's work finish so the returned menu is the one
        // now shown.
        navi(a, button).performClick();
        Host.settle(a);
        return menu(a, button);
    }

    /**
     * The tile index counts ClickableImageViews inside the menu in tree order.
     */
    static void tapTile(MainActivity a, View menu, int tile) {
        find(menu, ClickableImageView.class).get(tile).performClick();
        Host.settle(a);
    }

    static SeekBar bar(View menu, int slider) {
        return find(menu, SeekBar.class).get(slider);
    }

    /** Drags the slider's thumb from its left end to the given fraction of its width. */
    static void slide(MainActivity a, View menu, int slider, float to) {
        SeekBar bar = bar(menu, slider);
        // The drag starts at the left end (x 0) at mid-height and ends at width × to; on a 500 px
        // bar, to 0.8 ends at x 400. The 0.011 tolerances in the tests absorb the rounding between
        // that position and the bar's progress.
        Host.drag(a, bar, 0, bar.getHeight() / 2f, bar.getWidth() * to, bar.getHeight() / 2f);
    }

    /**
     * Wraps the newest alert dialog; tests call ShadowAlertDialog.reset first so an older dialog
     * cannot answer for the one expected.
     */
    static ShadowAlertDialog dialog() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Maps image coordinates through the GL view's current matrix into view coordinates, adds the
     * view's window offset and reads that pixel of the captured screen; the casts truncate. With a
     * 1.5 scale and the view at (0, 100), (184, 290) becomes (276, 535).
     */
    static int onScreen(MainActivity a, float x, float y) {
        float[] p = {x, y};
        Host.glView(a).getCurrentMatrix().mapPoints(p);
        int[] at = new int[2];
        Host.glView(a).getLocationInWindow(at);
        return Host.screen(a).getPixel(at[0] + (int) p[0], at[1] + (int) p[1]);
    }

    @Test
    public void compareShowsAndHidesTheOriginal() {
        MainActivity a = Host.start();
        tapTile(a, open(a, CONTACTS), 0);
        // Read from the model data, not the renderer, so it is the unedited pixel the compare view
        // should show.
        int original = a.mImageProcessor.mModelData.getOriginalBitmap().getPixel(IRIS_X, IRIS_Y);
        View compare = a.findViewById(R.id.pe_btn_compare);

        compare.performClick();
        Host.settle(a);
        assertTrue(compare.isSelected());
        // A contact lens is applied at this point, so showing the original pixel here proves the
        // compare view replaced the edited one.
        assertEquals(original, onScreen(a, IRIS_X, IRIS_Y));

        compare.performClick();
        Host.settle(a);
        assertFalse(compare.isSelected());
        // Unselecting brings the lens-coloured pixel back.
        assertNotEquals(original, onScreen(a, IRIS_X, IRIS_Y));
    }

    @Test
    public void looksReachTheRendererAndTheSlidersFollow() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        tapTile(a, open(a, LOOKS), 2); // glam: eyeBrighten 0.6, eyeEnlargement 0.5, facelift 0.5, noseJob 0.4
        assertEquals(0.6f, r.slowEnhancement.get(SlowFaceEnhance.EYE_BRIGHTEN), 0f);
        assertEquals(0.5f, r.slowEnhancement.get(SlowFaceEnhance.FACELIFT), 0f);
        assertEquals(0.5f, r.fastEnhancement.get(FastFaceEnhance.EYE_ENLARGE), 0f);
        assertEquals(0.4f, r.fastEnhancement.get(FastFaceEnhance.NOSE_ENHANCE), 0f);
        // Sliders mirror look values ×100: eye enlargement 0.5 gives 50 on the eyes menu's first
        // bar, eye brighten 0.6 gives 60 on its second; nose 0.4 and facelift 0.5 give 40 and 50
        // on the facelift menu.
        assertEquals(50, bar(menu(a, EYES), 0).getProgress());
        assertEquals(60, bar(menu(a, EYES), 1).getProgress());
        assertEquals(40, bar(menu(a, FACELIFT), 1).getProgress());
        assertEquals(50, bar(menu(a, FACELIFT), 2).getProgress());

        // the same look again does nothing; another clears what it does not set
        r.calls.clear();
        // menu rather than open, so only the tile tap can cause renderer calls.
        tapTile(a, menu(a, LOOKS), 2);
        assertTrue(r.calls.isEmpty());
        tapTile(a, menu(a, LOOKS), 3); // slim: slimming 0.7, jawContour 0.6, facelift 0.3
        assertEquals(0.7f, r.fastEnhancement.get(FastFaceEnhance.FACE_SLIM), 0f);
        // The slim look sets no eye brighten, so both the renderer value and its slider drop to
        // zero.
        assertEquals(0f, r.slowEnhancement.get(SlowFaceEnhance.EYE_BRIGHTEN), 0f);
        assertEquals(0, bar(menu(a, EYES), 1).getProgress());
    }

    @Test
    public void makeupReachesTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        tapTile(a, open(a, MAKEUP), 1); // natural
        ShadowPhotoEditorGLView.MakeupValues blush = r.makeup.get(MakeupTool.BLUSH);
        // Pallet IDs arrive as fully opaque ARGB colours, hence the alpha byte forced on the
        // expected value.
        assertEquals(0xff000000 | 15242874, blush.palletID);
        assertEquals(0.3f, blush.colorHazMult, 0f);
        assertEquals(0.1f, blush.colorMult, 0f);
        assertEquals(MakeupOption.BLUSH_1, blush.cleanPallet); // blush type 0
        assertEquals(0xff000000 | 13920874, r.makeup.get(MakeupTool.LIP_COLOR).palletID); // lip colour
        assertEquals(MakeupOption.LASHES_2, r.makeup.get(MakeupTool.MASCARA).cleanPallet); // mascara without bottom lashes
        assertEquals(0xff000000 | 14731440, r.makeup.get(MakeupTool.SHADOW_3).palletID); // shadow 3

        r.calls.clear();
        tapTile(a, menu(a, MAKEUP), 1);
        assertTrue(r.calls.isEmpty());
        tapTile(a, menu(a, MAKEUP), 3); // party: a gloss lip
        assertEquals(0xff000000 | 14688319, r.makeup.get(MakeupTool.LIP_GLOSS).palletID);
        // The party look sets no lip colour, so switching looks zeroes the natural look's lip
        // colour pallet.
        assertEquals(0, r.makeup.get(MakeupTool.LIP_COLOR).palletID);
    }

    @Test
    public void enhanceSlidersReachTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        View menu = open(a, ENHANCE);
        slide(a, menu, 0, 0.8f);
        slide(a, menu, 1, 0.3f);
        slide(a, menu, 2, 0.9f);
        assertEquals(0.8f, r.photoEnhancement.get(PhotoEnhance.BRIGHTNESS), 0.011f);
        assertEquals(0.3f, r.photoEnhancement.get(PhotoEnhance.CONTRAST), 0.011f);
        assertEquals(0.9f, r.photoEnhancement.get(PhotoEnhance.SHARPEN), 0.011f);
    }

    @Test
    public void whiteningValueAndTeethMaskReachTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        slide(a, open(a, WHITEN), 0, 0.6f);
        assertEquals(0.6f, r.slowEnhancement.get(SlowFaceEnhance.TEETH_WHITENING), 0.011f);
        assertEquals(new RectF(192, 462, 288, 488), r.teethRegion); // the inner lip
        // Mask coordinates are relative to teethRegion: the region is 96 × 26, so (48, 13) is its
        // centre, image point (240, 475).
        assertNotEquals(0, Color.alpha(r.teethMask.getPixel(48, 13)));
    }

    @Test
    public void eyeValuesAndTheEyeMaskReachTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        View menu = open(a, EYES);
        slide(a, menu, 0, 0.5f);
        slide(a, menu, 1, 0.7f);
        assertEquals(0.5f, r.fastEnhancement.get(FastFaceEnhance.EYE_ENLARGE), 0.011f);
        assertEquals(0.7f, r.slowEnhancement.get(SlowFaceEnhance.EYE_BRIGHTEN), 0.011f);
        // the mask covers the sclera of both eyes, not the iris
        Bitmap mask = r.eyeMask;
        // The mask covers only eyeRegion, so image points are shifted by its top-left corner
        // before reading.
        int left = (int) r.eyeRegion.left, top = (int) r.eyeRegion.top;
        assertNotEquals(0, Color.alpha(mask.getPixel(SCLERA_X - left, IRIS_Y - top)));
        // 130 px right of the left sclera point, at the same height, is taken as a point of the
        // right eye's sclera.
        assertNotEquals(0, Color.alpha(mask.getPixel(SCLERA_X + 130 - left, IRIS_Y - top)));
        assertEquals(0, Color.alpha(mask.getPixel(IRIS_X - left, IRIS_Y - top)));
    }

    @Test
    public void lensColourIsDrawnIntoTheImage() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        assertEquals(OVAL, r.processedImage.getPixel(IRIS_X, IRIS_Y));
        View menu = open(a, CONTACTS);
        tapTile(a, menu, 0); // blue, half opaque
        int half = r.processedImage.getPixel(IRIS_X, IRIS_Y);
        // Half opacity already shifts the skin-coloured pixel so blue outweighs red.
        assertTrue(Color.blue(half) > Color.red(half));
        slide(a, menu, 0, 1f);
        int full = r.processedImage.getPixel(IRIS_X, IRIS_Y);
        // Sliding the opacity to the right end must make the iris bluer than at half.
        assertTrue(Color.blue(full) > Color.blue(half));

        // The menu's first ImageButton removes the lens; the pixel must return to the plain oval.
        find(menu, ImageButton.class).get(0).performClick(); // remove
        Host.settle(a);
        assertEquals(OVAL, r.processedImage.getPixel(IRIS_X, IRIS_Y));
    }

    @Test
    public void faceliftValuesAndImagesReachTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        View menu = open(a, FACELIFT);
        slide(a, menu, 0, 0.3f);
        slide(a, menu, 1, 0.4f);
        slide(a, menu, 2, 0.9f);
        assertEquals(0.3f, r.fastEnhancement.get(FastFaceEnhance.JAW_ENHANCE), 0.011f);
        assertEquals(0.4f, r.fastEnhancement.get(FastFaceEnhance.NOSE_ENHANCE), 0.011f);
        assertEquals(0.9f, r.slowEnhancement.get(SlowFaceEnhance.FACELIFT), 0.011f);
        // The lifted image keeps the full model width of 480.
        assertEquals(480, r.faceLifted.getWidth());
        // At the iris point the lifted image still matches the original.
        assertEquals(r.faceLiftOriginal.getPixel(IRIS_X, IRIS_Y), r.faceLifted.getPixel(IRIS_X, IRIS_Y));
        // the brow, eye and mouth mask spans the face points, from (128, 242)
        assertEquals(352 - 128, r.faceLiftMask.getWidth());
        // The iris sits at (56, 48) inside the mask and must be covered.
        assertNotEquals(0, Color.alpha(r.faceLiftMask.getPixel(IRIS_X - 128, IRIS_Y - 242)));
    }

    @Test
    public void slimValuesReachTheRenderer() {
        MainActivity a = Host.start();
        ShadowPhotoEditorGLView r = Host.renderer(a);
        View menu = open(a, SLIM);
        slide(a, menu, 0, 0.3f);
        slide(a, menu, 1, 0.4f);
        assertEquals(0.3f, r.fastEnhancement.get(FastFaceEnhance.FACE_SLIM), 0.011f);
        assertEquals(0.4f, r.fastEnhancement.get(FastFaceEnhance.BODY_SLIM), 0.011f);
    }

    @Test
    public void filterIndexReachesTheRenderer() {
        MainActivity a = Host.start();
        tapTile(a, open(a, FILTERS), 2);
        // The tile index is handed to the renderer as the filter index.
        assertEquals(2, Host.renderer(a).filterIndex);
    }

    // Rules

    /** Face buttons are off, each with its explanation, once the crop leaves out the face. */
    @Test
    public void faceButtonsExplainWhenTheCropHoldsNoFace() {
        MainActivity a = Host.start();
        navi(a, CROP).performClick();
        Host.settle(a);
        // Searches from the decor view for the crop selector the crop button shows.
        RectSelectView select = find(a.getWindow().getDecorView(), RectSelectView.class).get(0);
        RectF rect = select.getRectSelected();
        // the top-left handle down to the neck
        Host.drag(a, select, rect.left, rect.top, rect.centerX(), rect.bottom - 40);
        // A second tap on crop asks to apply; the positive button confirms.
        navi(a, CROP).performClick();
        Host.settle(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(a);
        assertFalse(Host.renderer(a).containFace);

        String explanation = a.getString(R.string.dialogok_facial_edit_message);
        // Index 4 has no option menu (MENU[4] is -1), so for it only the dialog and the unselected
        // state are checked.
        for (int button : new int[] {LOOKS, MAKEUP, 4, EYES, CONTACTS, FACELIFT, SLIM}) {
            ShadowAlertDialog.reset();
            navi(a, button).performClick();
            Host.settle(a);
            assertEquals(explanation, dialog().getMessage().toString());
            assertFalse(navi(a, button).isSelected());
        }
        // The refused looks menu stays hidden, while enhance, which is not a face effect, still
        // opens.
        assertEquals(View.GONE, menu(a, LOOKS).getVisibility());
        assertEquals(View.VISIBLE, open(a, ENHANCE).getVisibility());
    }

    /** Whitening is refused, with its explanation, once the points say the mouth is closed. */
    @Test
    public void whiteningExplainsAClosedMouth() {
        MainActivity a = Host.start();
        // The photo button opens a list dialog; the adjust item is found by its label, not its
        // position.
        a.findViewById(R.id.pe_btn_photo).performClick();
        ShadowAlertDialog photo = dialog();
        for (int i = 0; i < photo.getItems().length; i++)
            if (photo.getItems()[i].toString().equals("Adjust"))
                photo.clickOnItem(i);
        Host.settle(a);
        for (int step = 0; step < 4; step++) { // left eye, right eye, iris, outer lip
            a.findViewById(R.id.adjust_btn_next).performClick();
            Host.settle(a);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // mouth not open
        Host.settle(a);
        // Answering that the mouth is closed must reach the renderer before the whitening button
        // is tried.
        assertFalse(Host.renderer(a).openMouth);

        ShadowAlertDialog.reset();
        navi(a, WHITEN).performClick();
        Host.settle(a);
        assertEquals(a.getString(R.string.dialogok_teeth_message), dialog().getMessage().toString());
        // The refusal leaves the whitening menu hidden.
        assertEquals(View.GONE, menu(a, WHITEN).getVisibility());
    }

    /** An effect hides the original; the small loader's shows and hides stay matched. */
    @Test
    public void effectsHideTheOriginalAndTheLoaderComesDown() {
        MainActivity a = Host.start();
        View compare = a.findViewById(R.id.pe_btn_compare);
        // Compare on shows the before view, which the effects below must take down.
        compare.performClick();
        Host.settle(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pe_bv_before).getVisibility());

        tapTile(a, open(a, FILTERS), 1);
        tapTile(a, open(a, LOOKS), 1);
        tapTile(a, open(a, MAKEUP), 2);
        // Each effect tap turns compare off, so after three the before view is gone and the button
        // unselected.
        assertEquals(View.GONE, a.findViewById(R.id.pe_bv_before).getVisibility());
        assertFalse(compare.isSelected());
        // A zero count means every loader show was matched by a hide, and the small loader is no
        // longer visible.
        assertEquals(0, a.mLoadingCount);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.loading_small_container).getVisibility());
    }
}
