// Stand-in for zxing-lite 1.x's com.king.zxing.camera.open.OpenCamera (not served in its 1.x form):
// holds the device camera the helper opened; it is null while none is open (the camera is the
// host's part: a device without one, or one refused, leaves it null).
package com.king.zxing.camera.open;

import android.hardware.Camera;

import androidx.annotation.Nullable;

public final class OpenCamera {

    private final Camera camera;

    public OpenCamera(@Nullable Camera camera) {
        this.camera = camera;
    }

    @Nullable
    public Camera getCamera() {
        return camera;
    }
}
