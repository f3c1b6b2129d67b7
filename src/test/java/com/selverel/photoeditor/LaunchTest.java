/*
 * A single Robolectric test that starts the app through Host and checks that the splash is gone,
 * the editor controls are in place, and the default model image and its face points reached the
 * recording renderer.
 */
package com.selverel.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.selverel.host.Host;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash, then the editor on the default model. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheEditorOnTheDefaultModel() {
        MainActivity activity = Host.start();

        // By the time Host.start returns, the splash view has left the hierarchy.
        assertNull(activity.findViewById(R.id.splash_screen));
        assertEquals(14, ((ViewGroup) activity.findViewById(R.id.pe_container_navi)).getChildCount());
        assertEquals("photo", ((TextView) activity.findViewById(R.id.pe_txt_photo)).getText().toString());
        assertEquals("share", ((TextView) activity.findViewById(R.id.pe_txt_share)).getText().toString());
        assertEquals("compare", ((TextView) activity.findViewById(R.id.pe_txt_compare)).getText().toString());

        // Models/model1.png and its points from Models/models.plist reached the renderer
        ShadowPhotoEditorGLView renderer = Host.renderer(activity);
        assertNotNull(renderer.processedImage);
        assertEquals(480, renderer.processedImage.getWidth());
        // Height is read from the renderer's own field, and width from the bitmap it was given.
        assertEquals(640, renderer.imageHeight);
        // 25 face points; the first and last are spot-checked against the model's point list.
        assertEquals(25, renderer.facePoints.size());
        assertEquals(135f, renderer.facePoints.get(0).x, 0f);
        assertEquals(488f, renderer.facePoints.get(24).y, 0f);
        // The default model's points describe an open mouth, which is what lets whitening work on
        // it.
        assertTrue(renderer.openMouth);
    }
}
