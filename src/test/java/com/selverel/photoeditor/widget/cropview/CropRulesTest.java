package com.selverel.photoeditor.widget.cropview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.host.Host;
import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crop rectangle: ratios, orientation, minimum size, bounds and the face inside it. */
@RunWith(RobolectricTestRunner.class)
public class CropRulesTest {

    RectSelectView select;
    ViewGroup ratios;
    View orientation;
    View warning;

    void assertSelection(float left, float top, float right, float bottom) {
        RectF r = select.getRectSelected();
        assertEquals(left, r.left, 0.01f);
        assertEquals(top, r.top, 0.01f);
        assertEquals(right, r.right, 0.01f);
        assertEquals(bottom, r.bottom, 0.01f);
    }

    void assertFaceInside(boolean inside) {
        assertEquals(inside ? View.INVISIBLE : View.VISIBLE, warning.getVisibility());
    }

    @Test
    public void selectionFollowsRatioOrientationMinimumAndBounds() {
        MainActivity activity = Host.start();
        activity.findViewById(R.id.pe_btn_navi_crop).performClick();
        select = (RectSelectView) activity.findViewById(R.id.crop_rsv_select);
        ratios = (ViewGroup) activity.findViewById(R.id.crop_container_ratio);
        orientation = ((ViewGroup) activity.findViewById(R.id.crop_container_btmright)).getChildAt(0);
        warning = activity.findViewById(R.id.crop_tv_warning);

        // The 480x640 model is fitted at 1.375 into x 30..690, y 0..880 of the view; its face box
        // shows at (206, 332.75)-(514, 684.75). Free ratio: the face box grown by half about its centre.
        assertSelection(129, 244.75f, 591, 772.75f);
        assertFaceInside(true);
        assertFalse(orientation.isEnabled());

        // 4:3 is taken upright (w/h 3/4) around the face and can be turned about its centre
        ratios.getChildAt(1).performClick();
        assertTrue(ratios.getChildAt(1).isSelected());
        assertSelection(129, 200.75f, 591, 816.75f);
        assertTrue(orientation.isEnabled());
        orientation.performClick();
        assertSelection(52, 277.75f, 668, 739.75f);
        assertFaceInside(true);

        // 16:10 upright is taller than the photo is wide: it can't be turned
        ratios.getChildAt(2).performClick();
        assertFalse(ratios.getChildAt(1).isSelected());
        assertSelection(129, 139.15f, 591, 878.35f);
        assertFalse(orientation.isEnabled());

        // 16:9 around the face would leave the photo: half the photo, centred, and the face is out
        ratios.getChildAt(3).performClick();
        assertSelection(236.25f, 220, 483.75f, 660);
        assertFaceInside(false);

        // the active ratio tapped again frees the selection
        ratios.getChildAt(3).performClick();
        for (int i = 0; i < ratios.getChildCount(); i++) {
            assertFalse(ratios.getChildAt(i).isSelected());
        }
        assertSelection(129, 244.75f, 591, 772.75f);
        assertFalse(orientation.isEnabled());

        // a corner is held 40 dp of the photo (110 px here) from the opposite one, and inside the photo
        Host.drag(select, 591, 772.75f, 200, 300);
        assertSelection(129, 244.75f, 239, 354.75f);
        assertFaceInside(false);
        Host.drag(select, 129, 244.75f, -100, -100);
        assertSelection(30, 0, 239, 354.75f);

        // a finger inside the rectangle moves it whole, up to the photo's edges
        Host.drag(select, 150, 100, 900, 1000);
        assertSelection(481, 525.25f, 690, 880);

        // with 1:1 a corner moves along its diagonal, so the selection stays square
        ratios.getChildAt(0).performClick();
        assertSelection(96, 244.75f, 624, 772.75f);
        assertFalse(orientation.isEnabled());
        Host.drag(select, 624, 772.75f, 650, 700);
        assertSelection(96, 244.75f, 600.625f, 749.375f);
    }
}
