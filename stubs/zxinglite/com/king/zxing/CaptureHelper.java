// Stand-in for zxing-lite 1.x's com.king.zxing.CaptureHelper (not served in its 1.x form): runs the
// camera preview of a scan screen and decodes its frames with the served ZXing core. A decoded
// text goes to the OnCaptureCallback; when that does not keep it, the activity finishes with
// RESULT_OK and the text in the extra "SCAN_RESULT". decode(Bitmap) decodes a still image the
// same way (the camera itself is the device's part and may be missing).
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives a scan screen through its lifecycle calls: onResume opens the camera at once if the
 * surface already exists, otherwise surfaceCreated does it, and onPause closes it. Each requested
 * preview frame is decoded on one background thread, first with HybridBinarizer and then with
 * GlobalHistogramBinarizer, looking only for QR, Code 128, EAN-13 and Data Matrix codes; a miss
 * requests another frame while the screen is resumed. handleResult, reached from a frame or from
 * decode(Bitmap), accepts one result until the next onResume, giving it to the callback and
 * otherwise finishing the activity with it.
 */
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** The extra that carries the decoded text back to the caller. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final CameraManager cameraManager = new CameraManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService decodeExecutor;
    private OnCaptureCallback onCaptureCallback;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private boolean resumed;
    /** Set once a code is read, so later frames are not decoded again. */
    private boolean resultHandled;
    private float lastPinchDistance;

    public CaptureHelper(@NonNull Activity activity, @NonNull SurfaceView surfaceView, @Nullable ViewfinderView viewfinderView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
    }

    public CaptureHelper setOnCaptureCallback(@Nullable OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    @NonNull
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void onCreate() {
        surfaceHolder = surfaceView.getHolder();
        hasSurface = false;
    }

    public void onResume() {
        resumed = true;
        resultHandled = false;
        if (decodeExecutor == null) {
            decodeExecutor = Executors.newSingleThreadExecutor();
        }
        if (surfaceHolder == null) {
            surfaceHolder = surfaceView.getHolder();
        }
        if (hasSurface) {
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    public void onPause() {
        resumed = false;
        cameraManager.closeDriver();
        if (!hasSurface && surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }

    public void onDestroy() {
        if (decodeExecutor != null) {
            decodeExecutor.shutdownNow();
            decodeExecutor = null;
        }
    }

    /** Two fingers moving apart or together zoom the camera in or out. */
    public boolean onTouchEvent(MotionEvent event) {
        Camera camera = cameraManager.getOpenCamera().getCamera();
        if (camera == null || event.getPointerCount() < 2) {
            return false;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastPinchDistance = distance;
                return true;
            case MotionEvent.ACTION_MOVE:
                float step = 20 * activity.getResources().getDisplayMetrics().density;
                if (Math.abs(distance - lastPinchDistance) >= step) {
                    zoom(camera, distance > lastPinchDistance);
                    lastPinchDistance = distance;
                }
                return true;
            default:
                return false;
        }
    }

    private void zoom(Camera camera, boolean in) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            int zoom = parameters.getZoom() + (in ? 1 : -1);
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            // The camera refused the parameters: the zoom stays.
        }
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // No usable camera: the screen stays without a preview.
            return;
        }
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this);
        if (viewfinderView != null) {
            viewfinderView.invalidate();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                startCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        hasSurface = false;
    }

    /** A preview frame (NV21) from the camera: decoded off the main thread. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (resultHandled || data == null || camera == null || decodeExecutor == null) {
            return;
        }
        final Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decodeYuv(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            handleResult(text);
                        } else if (resumed && !resultHandled) {
                            cameraManager.requestPreviewFrame(CaptureHelper.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes a code in [bitmap] on the calling thread and, when one is found, handles it like a
     * scanned one. Returns the text, or null when the image holds no readable code.
     */
    @Nullable
    public String decode(@NonNull Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String text = decode(new RGBLuminanceSource(width, height, pixels));
        if (text != null) {
            handleResult(text);
        }
        return text;
    }

    @Nullable
    private static String decodeYuv(byte[] data, int width, int height) {
        if (data.length < width * height) {
            return null;
        }
        return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    @Nullable
    private static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                BarcodeFormat.EAN_13, BarcodeFormat.DATA_MATRIX));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            reader.reset();
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void handleResult(String text) {
        if (resultHandled) {
            return;
        }
        resultHandled = true;
        if (onCaptureCallback != null && onCaptureCallback.onResultCallback(text)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, text);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
