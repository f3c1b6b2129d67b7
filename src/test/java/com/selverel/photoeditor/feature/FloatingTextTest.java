package com.selverel.photoeditor.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selverel.host.Host;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.drawable.TextItemDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Text items: added by a tap, edited in the popup, coloured, removed, drawn on the photo. */
@RunWith(RobolectricTestRunner.class)
public class FloatingTextTest {

    FloatingText text;
    TextItemDisplay items;

    /** Where item i shows on the view, moved by (dx, dy) view pixels. */
    float[] onScreen(int i, float dx, float dy) {
        Matrix m = new Matrix();
        text.getInnerTransformMatrix(m);
        float[] p = {items.getItemCenter(i).x, items.getItemCenter(i).y};
        m.mapPoints(p);
        return new float[] {p[0] + dx, p[1] + dy};
    }

    /** Whether item i is drawn in the colour on the photo's 480x640 area, as the shared image draws it. */
    boolean drawnIn(int i, int colour) {
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        text.drawFinal(new Canvas(photo));
        Vector2D c = items.getItemCenter(i);
        for (int x = (int) c.x - 40; x < c.x + 40; x++) {
            for (int y = (int) c.y - 10; y < c.y + 10; y++) {
                if (photo.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tapsAddItemsThatAreEditedColouredAndRemoved() {
        MainActivity activity = Host.start();
        text = (FloatingText) activity.findViewById(R.id.pe_feature_text);
        items = (TextItemDisplay) text.getItemDisplay();

        // while the text feature is off a tap adds nothing
        Host.drag(text, 360, 500);
        assertEquals(0, items.getItemCount());

        // on: a tap adds the placeholder centred under the finger; a finger that moves adds nothing
        ((ViewGroup) activity.findViewById(R.id.pe_container_navi)).getChildAt(13).performClick();
        Host.drag(text, 360, 500);
        assertEquals(1, items.getItemCount());
        assertEquals("Tap to edit", items.getText(0));
        float[] at = onScreen(0, 0, 0);
        assertEquals(360f, at[0], 0.01f);
        assertEquals(500f, at[1], 0.01f);
        Host.drag(text, 100, 200, 200, 300);
        assertEquals(1, items.getItemCount());

        // a tap on the item offers it for editing, without the placeholder; the typed text replaces it
        at = onScreen(0, 0, 0);
        Host.drag(text, at[0], at[1]);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText typed = (EditText) shadowOf(popup).getView();
        assertEquals("", typed.getText().toString());
        typed.setText("Hello");
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", items.getText(0));
        assertEquals(1, items.getItemCount());

        // a colour goes to the selected item and to the items added after it
        text.setTextColor(Color.RED);
        assertTrue(drawnIn(0, Color.RED));
        Host.drag(text, 360, 800);
        assertEquals(2, items.getItemCount());
        assertTrue(drawnIn(1, Color.RED));
        text.setTextColor(Color.BLUE);
        assertTrue(drawnIn(1, Color.BLUE));
        assertTrue(drawnIn(0, Color.RED));

        // the close button on the new item's top-left corner removes it; the selection falls back
        TextPaint paint = new TextPaint();
        paint.setTextSize(LayoutSizes.addonTextSize);
        paint.setTypeface(ViewUtility.getCodeBoldTypeFace());
        at = onScreen(1, -paint.measureText("Tap to edit") / 2, -GeneralUtility.getTextHeight(paint) / 2f);
        Host.drag(text, at[0], at[1]);
        assertEquals(1, items.getItemCount());
        assertEquals("Hello", items.getText(0));
        text.setTextColor(Color.GREEN);
        assertTrue(drawnIn(0, Color.GREEN));
    }
}
