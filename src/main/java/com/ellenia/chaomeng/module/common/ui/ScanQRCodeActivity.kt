/*
 * Runs a QR scanning screen: CaptureHelper drives the camera preview on the SurfaceView and the
 * viewfinder overlay. The activity forwards its lifecycle and touch events to the helper. A button
 * switches the torch through the camera the helper has already opened. mCaptureHelper is assigned
 * only in initUI, reached through initVariables, so every forwarding method and the torch button
 * throw if they run before that.
 */
package com.ellenia.chaomeng.module.common.ui

import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.king.zxing.CaptureHelper
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.utilities.ToastUtil

class ScanQRCodeActivity : AbstractActivity<ViewDataBinding>(), OnCaptureCallback {


    /**
     * Holds the torch state this screen last set. It starts false and flips only at the end of a
     * toggle branch, so an exception there leaves it unchanged.
     */
    var turnOnFlashlight = false
    private lateinit var mCaptureHelper: CaptureHelper

    override fun getResId(): Int = R.layout.activity_scan_qr_code

    private fun initUI() {
        surfaceView = findViewById(R.id.surfaceView)
        viewfinderView = findViewById(R.id.viewfinderView)
        // The !! requires the layout to contain surfaceView.
        mCaptureHelper = CaptureHelper(this, surfaceView!!, viewfinderView)
        mCaptureHelper.setOnCaptureCallback(this)
        // The helper's own onCreate runs here, whenever the base class calls initVariables, not
        // directly in the activity's onCreate.
        mCaptureHelper.onCreate()

    }

    override fun onResume() {
        super.onResume()
        mCaptureHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        mCaptureHelper.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCaptureHelper.onDestroy()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mCaptureHelper.onTouchEvent(event)
        // The helper sees every touch first. The default handling still runs and decides the
        // returned value.
        return super.onTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Toggles the camera torch on and off
        findViewById<View>(R.id.ivFlashLight).setOnClickListener {
            // This checks only the device feature. Without a flash, every tap goes to the toast
            // branch.
            val isSupportFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            if (isSupportFlash && !turnOnFlashlight) {

                val cameraManager = mCaptureHelper.cameraManager
                val openCamera = cameraManager.openCamera
                val camera = openCamera.camera
                // The !! throws if the helper has no open camera at the moment of the tap.
                val parameters = camera!!.parameters
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                // The edited parameters take effect only once they are assigned back to the
                // camera. The preview is then started again.
                camera.parameters = parameters
                camera.startPreview()
                // For example, false takes the torch-on branch and becomes true, and the next tap
                // takes the off branch and returns it to false.
                turnOnFlashlight = !turnOnFlashlight
            } else if (isSupportFlash && turnOnFlashlight) {

                val cameraManager = mCaptureHelper.cameraManager
                val openCamera = cameraManager.openCamera
                val camera = openCamera.camera
                val parameters = camera!!.parameters
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera.parameters = parameters
                camera.startPreview()
                turnOnFlashlight = !turnOnFlashlight
            } else {
                ToastUtil.S("权限不足")
            }
        }
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        initUI()
    }

    /**
     * Both views are looked up in initUI and are null until then.
     */
    private var surfaceView: SurfaceView? = null

    private var viewfinderView: ViewfinderView? = null

    /**
     * CaptureHelper calls this with the decoded text, and this method's Boolean result goes back
     * to the helper.
     */
    override fun onResultCallback(result: String): Boolean {


        return false
    }

}
