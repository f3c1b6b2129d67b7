// The start command (README): mvn -B test -Dtest=StartApp. Starts the app under Robolectric through
// the Host, prints what the editor shows and writes a picture of the screen to
// target/start-screen.png.
package com.selverel.host;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();
        ShadowPhotoEditorGLView renderer = Host.renderer(activity);
        ViewGroup navigation = (ViewGroup) activity.findViewById(R.id.pe_container_navi);

        System.out.println("splash shown and gone: " + (activity.findViewById(R.id.splash_screen) == null));
        System.out.println("navigation buttons: " + navigation.getChildCount());
        System.out.println("main buttons: " + text(activity, R.id.pe_txt_photo) + ", " + text(activity, R.id.pe_txt_share)
                + ", " + text(activity, R.id.pe_txt_compare));
        System.out.println("photo handed to the renderer: " + renderer.imageWidth + " x " + renderer.imageHeight
                + ", face points: " + renderer.facePoints.size() + ", mouth open: " + renderer.openMouth);
        System.out.println("full loader showing: " + (activity.findViewById(R.id.loading_full_container).getVisibility() == View.VISIBLE));

        Bitmap screen = Host.screen(activity);
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen.getWidth() + " x " + screen.getHeight() + " written to target/start-screen.png");
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
