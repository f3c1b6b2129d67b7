package com.selverel.photoeditor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.selverel.host.Host;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FrameView: a frame's opening is fitted to the photo and shown over it; "none" removes it. */
@RunWith(RobolectricTestRunner.class)
public class FrameViewTest {

    static void assertRect(int left, int top, int right, int bottom, Rect r) {
        assertEquals(new Rect(left, top, right, bottom), r);
    }

    /** Where the frame view shows frame point (x, y) equals where the GL view shows photo point (px, py). */
    static void assertShownTogether(MainActivity activity, FrameView frames, float x, float y, float px, float py) {
        Matrix m = new Matrix();
        frames.getInnerTransformMatrix(m);
        float[] onFrame = {x, y};
        m.mapPoints(onFrame);
        float[] onPhoto = {px, py};
        Host.glView(activity).getCurrentMatrix().mapPoints(onPhoto);
        assertEquals(onPhoto[0], onFrame[0], 0.01f);
        assertEquals(onPhoto[1], onFrame[1], 0.01f);
    }

    @Test
    public void frameOpeningIsFittedOverThePhoto() {
        MainActivity activity = Host.start();
        ((ViewGroup) activity.findViewById(R.id.pe_container_navi)).getChildAt(12).performClick();
        ViewGroup options = (ViewGroup) activity.findViewById(R.id.pe_container_option);
        ViewGroup frameBar = (ViewGroup) ((ViewGroup) options.getChildAt(10)).getChildAt(0);
        FrameView frames = (FrameView) activity.findViewById(R.id.pe_feature_frame);

        // frame1.png is 400x500 with a 320x420 opening at (40, 40): scaled by 1.5 the opening fills
        // the 480x640 photo's width and shows its middle 630 rows
        frameBar.getChildAt(1).performClick();
        Host.settle(activity);
        assertEquals(600f, frames.getFrameRect().width(), 0f);
        assertEquals(750f, frames.getFrameRect().height(), 0f);
        assertRect(60, 60, 540, 690, frames.getInnerFrameRect());
        assertRect(0, 5, 480, 635, frames.getVisiblePhotoRect());
        assertShownTogether(activity, frames, 60, 60, 0, 5);
        assertShownTogether(activity, frames, 540, 690, 480, 635);

        // the synch listener is held weakly; once it is collected a resize still fits the frame
        frames.mSynchRef.clear();
        frames.resizeFrame((ScrollZoomView) activity.findViewById(R.id.pe_feature_text));
        assertRect(60, 60, 540, 690, frames.getInnerFrameRect());

        // with little memory the frame is decoded smaller; the rectangles stay in the frame's own pixels
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryClass(1);
        frameBar.getChildAt(2).performClick();
        Host.settle(activity);
        assertTrue(frames.getDrawable().getIntrinsicWidth() < 480);
        assertEquals(548f, frames.getFrameRect().width(), 1f);
        assertRect(34, 34, 514, 514, frames.getInnerFrameRect());
        assertRect(0, 80, 480, 560, frames.getVisiblePhotoRect());
        assertShownTogether(activity, frames, 34.29f, 34.29f, 0, 80);

        // the first entry is no frame: nothing shown, the view back to the screen's size
        frameBar.getChildAt(0).performClick();
        Host.settle(activity);
        assertTrue(frames.getFrameRect().isEmpty());
        assertNull(frames.getDrawable());
        assertEquals(720, frames.getContentWidth());
        assertEquals(1280, frames.getContentHeight());
    }
}
