// The host: Robolectric stands in for the phone, and this class does the phone's part in starting
// and running the app. start() creates the app as the manifest names it (Application, then
// MainActivity) and draws the screen until the splash has run init() and faded out; settle() lets
// the main looper and the render thread finish their work; screen() draws what the screen shows,
// with the GL surface, which a phone's compositor would show under the window, painted from the
// renderer stand-in's image at the view's matrix. StartApp and the tests drive the app through it.
package com.selverel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.layout.PhotoEditorGLView;
import com.selverel.renderer.ShadowPhotoEditorGLView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Lets the render thread and the main looper run what they were given, back and forth. A zoom's
     * ticks come from a java.util.Timer thread in real time, as on a phone: while one ticks, the
     * rounds go on a tick's time apart, and two more after it carry its last step to the GL view.
     * An AsyncTask's work runs on a real thread too, and the rounds wait for it the same way.
     */
    public static void settle(MainActivity activity) {
        for (int i = 0; i < 4; i++) {
            if (ticking() || working()) {
                i = 1;
                LockSupport.parkNanos(20_000_000);
            }
            glView(activity).waitForGLThread();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** True while a java.util.Timer has a task to run: an idle Timer's thread waits with no time limit. */
    static boolean ticking() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread") && thread.getState() != Thread.State.WAITING)
                return true;
        }
        return false;
    }

    /**
     * True from an AsyncTask's execute() until its worker has posted the result to the main looper:
     * the serial executor keeps the task it has handed on as active until then.
     */
    static boolean working() {
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
        }
    }

    /**
     * A finger on the view, through the window as the phone delivers it: down at the first point,
     * moving through the others, up at the last (one point is a tap). Points are in the view's
     * own pixels.
     */
    public static void drag(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int k = Math.min(i, n - 1);
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, at[0] + xy[2 * k], at[1] + xy[2 * k + 1], 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this label in the list of the dialog shown last. */
    public static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * The system's answer to the activity's last permission request: all granted or all refused.
     * @return the permissions that were asked for
     */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant)
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestedPermissions;
    }

    /** A finger put on the view at (x0, y0), moved in ten steps to (x1, y1) and lifted; then settles. */
    public static void drag(MainActivity activity, View view, float x0, float y0, float x1, float y1) {
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / 10f;
            xy[2 * i + 1] = y0 + (y1 - y0) * i / 10f;
        }
        drag(view, xy);
        settle(activity);
    }

    public static PhotoEditorGLView glView(MainActivity activity) {
        return (PhotoEditorGLView) ((ViewGroup) activity.findViewById(R.id.pe_container_glview)).getChildAt(0);
    }

    public static ShadowPhotoEditorGLView renderer(MainActivity activity) {
        return Shadow.extract(glView(activity));
    }

    public static Bitmap screen(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // A frame's time, as the phone's ViewRootImpl sets it before drawing: view animations run by it.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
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
                    canvas.translate(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
                    canvas.clipRect(child.getScrollX(), child.getScrollY(), child.getScrollX() + child.getWidth(), child.getScrollY() + child.getHeight());
                    child.draw(canvas);
                    canvas.restore();
                }
            }
        }
        return screen;
    }
}
