// Stand-in for the native side of com.selverel.glView, which the native renderer library holds: a
// Robolectric shadow, registered in robolectric.properties, of the native call that takes the view's
// touches. On its own it does nothing with them; ShadowPhotoEditorGLView, the photo editor's
// renderer, overrides it to make manual warp strokes of them.
package com.selverel.renderer;

import com.selverel.glView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(value = glView.class, isInAndroidSdk = false)
public class ShadowGLView extends ShadowGLSurfaceView {

    @Implementation
    protected void jniOnTouch(int action, float[] xy) {
    }
}
