/*
 * Builds each option bar from the plists shipped with the app through a FeatureLoader made on the
 * Robolectric application. Every bar shares one recording listener, and clicking button i must
 * report index i of the list the loader filled. It then checks the values parsed into sample
 * entries of the looks, makeups, filters, frames and eye colours.
 */
package com.selverel.photoeditor.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.widget.ClickableImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FeatureLoader: the option bars and the data behind each button, read from the shipped plists. */
@RunWith(RobolectricTestRunner.class)
public class FeatureLoaderTest {

    /**
     * The click record is shared by every bar, so assertButtonsPickTheirEntries clears it before
     * each bar.
     */
    final List<Integer> clicked = new ArrayList<Integer>();
    final ClickableImageView.OnClickListener record = (view, index) -> clicked.add(index);

    /** Clicks every button of the bar: button i must pick entry i of the list the app reads. */
    void assertButtonsPickTheirEntries(LinearLayout bar, List<?> entries) {
        clicked.clear();
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
        }
        // The button count is compared with the entry count after all clicks. A bar with extra or
        // missing buttons fails here before the order check.
        assertEquals(entries.size(), bar.getChildCount());
        for (int i = 0; i < entries.size(); i++) {
            // This expects one click per button, in bar order, each reporting its own position.
            assertEquals(i, (int) clicked.get(i));
        }
    }

    @Test
    public void barsCarryTheEntriesOfTheirPlists() {
        // Layout sizes are computed before the loader builds any bar.
        LayoutSizes.calculateSizes();
        FeatureLoader loader = new FeatureLoader(RuntimeEnvironment.getApplication());

        assertButtonsPickTheirEntries(loader.loadLooks(record), loader.mLooks);
        assertEquals(4, loader.mLooks.size());
        // Looks entry 2 is "glam", with four algorithms and a noseJob strength of 0.4. Entry 0
        // carries no algorithms.
        FeatureLoader.LooksData glam = loader.mLooks.get(2);
        assertEquals("glam", glam.name);
        assertEquals(4, glam.algos.size());
        assertEquals(0.4, glam.algos.get("noseJob"), 0);
        assertTrue(loader.mLooks.get(0).algos.isEmpty());

        assertButtonsPickTheirEntries(loader.loadMakeups(record), loader.mMakeups);
        assertEquals(4, loader.mMakeups.size());
        FeatureLoader.MakeupData evening = loader.mMakeups.get(2);
        // each part: its colour, then a fixed run of settings
        assertEquals(0.2f, evening.blush.gloss, 0f);
        assertEquals(1, evening.blush.type);
        assertEquals(1052688, evening.liner.color);
        assertEquals(2, evening.liner.type);
        assertFalse(evening.lip.isGloss);
        // Only entry 3's lip is set to gloss; entry 2's is not.
        assertTrue(loader.mMakeups.get(3).lip.isGloss);
        assertTrue(evening.mascara.drawBottom);
        assertEquals(3809360, evening.shadows[1].color);
        assertEquals(0.2f, evening.shadows[2].glitter, 0f);
        // Entry 0's blush colour is 0.
        assertEquals(0, loader.mMakeups.get(0).blush.color);

        assertButtonsPickTheirEntries(loader.loadFilters(record), loader.mFilters);
        // Filter entry 3 keeps index 3, matching its position in the bar.
        assertEquals(3, loader.mFilters.get(3).index);

        // the first frame (no frame) has only a thumb; each frame keeps its opening in image pixels
        assertButtonsPickTheirEntries(loader.loadFrames(record), loader.mFrames);
        assertEquals(4, loader.mFrames.size());
        // Frame entry 1 keeps its asset path and an opening of 320x420 starting at x 40.
        FeatureLoader.FrameData frame = loader.mFrames.get(1);
        assertEquals("asset://Frames/frame1.png", frame.filename);
        assertEquals(40f, frame.topLeft.x, 0f);
        assertEquals(320, frame.width);
        assertEquals(420, frame.height);

        assertButtonsPickTheirEntries(loader.loadEyeColors(record), loader.mEyeColors);
        // The eye colours are kept as plain asset paths, in the same order as the bar's buttons.
        assertEquals(Arrays.asList("asset://EyeColors/lens_blue.png", "asset://EyeColors/lens_green.png",
                "asset://EyeColors/lens_violet.png", "asset://EyeColors/lens_hazel.png"), loader.mEyeColors);
    }
}
