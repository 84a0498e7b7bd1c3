// Stand-in for zxing-lite 1.x's com.king.zxing.camera.CameraManager (not served in its 1.x form):
// opens the back camera through android.hardware.Camera, shows its preview on a surface and hands
// preview frames to a callback.
package com.king.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.king.zxing.camera.open.OpenCamera;

import java.io.IOException;

public final class CameraManager {

    private OpenCamera openCamera = new OpenCamera(null);
    private boolean previewing;

    /** The opened camera; its camera is null while none is open. */
    @NonNull
    public OpenCamera getOpenCamera() {
        return openCamera;
    }

    public boolean isOpen() {
        return openCamera.getCamera() != null;
    }

    /** Opens the first back camera (or the first camera) and shows its preview on [holder]. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (isOpen()) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IOException("No camera");
        }
        int index = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                index = i;
                break;
            }
        }
        Camera camera;
        try {
            camera = Camera.open(index);
        } catch (RuntimeException e) {
            throw new IOException("Camera " + index + " could not be opened", e);
        }
        if (camera == null) {
            throw new IOException("Camera " + index + " could not be opened");
        }
        camera.setPreviewDisplay(holder);
        openCamera = new OpenCamera(camera);
    }

    public synchronized void startPreview() {
        Camera camera = openCamera.getCamera();
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        Camera camera = openCamera.getCamera();
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Asks for the next preview frame to go to [callback]. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        Camera camera = openCamera.getCamera();
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void closeDriver() {
        Camera camera = openCamera.getCamera();
        if (camera != null) {
            stopPreview();
            camera.release();
            openCamera = new OpenCamera(null);
        }
    }
}
