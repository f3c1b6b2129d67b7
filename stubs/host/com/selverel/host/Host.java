// The host: Robolectric stands in for the phone, and this class does the phone's part in starting
// and running the app. start() creates the app as the manifest names it (Application, then
// MainActivity) and draws the screen until the splash has run init() and faded out; settle() lets
// the main looper and the render thread finish their work; screen() draws what the screen shows,
// with the GL surface, which a phone's compositor would show under the window, painted from the
// renderer stand-in's image at the view's matrix. StartApp and the tests drive the app through it.
package com.selverel.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.layout.PhotoEditorGLView;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

public class Host {

    public static MainActivity start() {
        return start(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Runs the splash of an activity that its controller has set up, then settles. */
    public static MainActivity start(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // The splash runs init() from its first full draw and removes itself when it has faded out.
        for (int i = 0; i < 200 && activity.findViewById(R.id.splash_screen) != null; i++) {
            root.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        settle(activity);
        return activity;
    }

    /** Lets the render thread and the main looper run what they were given, back and forth. */
    public static void settle(MainActivity activity) {
        for (int i = 0; i < 4; i++) {
            glView(activity).waitForGLThread();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    public static PhotoEditorGLView glView(MainActivity activity) {
        return (PhotoEditorGLView) ((ViewGroup) activity.findViewById(R.id.pe_container_glview)).getChildAt(0);
    }

    public static ShadowPhotoEditorGLView renderer(MainActivity activity) {
        return Shadow.extract(glView(activity));
    }

    public static Bitmap screen(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        ShadowPhotoEditorGLView renderer = renderer(activity);
        if (renderer.processedImage != null) {
            // The surface lies under the window: the image first, then the views above the GL view.
            ViewGroup main = (ViewGroup) activity.findViewById(R.id.pe_mainlayout);
            View glContainer = activity.findViewById(R.id.pe_container_glview);
            int[] at = new int[2];
            main.getLocationInWindow(at);
            Canvas canvas = new Canvas(screen);
            canvas.translate(at[0], at[1]);
            canvas.save();
            canvas.clipRect(glContainer.getLeft(), glContainer.getTop(), glContainer.getRight(), glContainer.getBottom());
            canvas.drawColor(renderer.backgroundColor);
            canvas.drawBitmap(renderer.processedImage, glView(activity).getCurrentMatrix(), null);
            canvas.restore();
            for (int i = main.indexOfChild(glContainer) + 1; i < main.getChildCount(); i++) {
                View child = main.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    canvas.save();
                    canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    canvas.translate(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
                    child.draw(canvas);
                    canvas.restore();
                }
            }
        }
        return screen;
    }
}
