/*
 * Decides where the app goes on launch. onCreate drops a launch that only brought an existing task
 * to the front. It then checks whether the launch came from a push notification click: if so, it
 * tries to route straight to an order detail, and otherwise it falls back to the permission check.
 * checkPermissions either goes directly to nextStep or asks EasyPermissions, whose answer returns
 * through onRequestPermissionsResult into onPermissionsGranted or onPermissionsDenied. nextStep
 * chooses login or main by the cached token, starts location and closes the splash.
 */
package com.ellenia.chaomeng.activity

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.login.LoginActivity
import com.ellenia.chaomeng.utilities.routeDetail
import com.tencent.android.tpush.XGPushManager
import com.tinkerpatch.sdk.TinkerPatch
import com.zaldelor.architecture.anko.bindDialog
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.common.manager.SecondLevelCache
import org.json.JSONArray
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * 启动页
 */
class SplashActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        const val CODE_READ_SDCARD = 0x100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // The brought-to-front flag marks a launch that resumed an existing task rather than a
        // fresh start, so the startup flow is skipped.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            finish()
            return
        }

        // A null result means the activity was not opened by a notification click.
        val clickedResult = XGPushManager.onActivityStarted(this)
        if (clickedResult == null) {
            checkPermissions()
        } else {
            // Splash always closes on this path. When extra or either id is empty, normal startup
            // runs instead of the detail route.
            finish()
            try {
                // customContent must be a JSON array whose first object carries "extra" as a
                // nested JSON string; a malformed array or an empty one throws and is caught
                // below.
                val jsonArray = JSONArray(clickedResult.customContent)
                val jsonObject = jsonArray.getJSONObject(0)
                // A non-string "extra", such as a number, fails the cast with ClassCastException,
                // which the catch also turns into normal startup.
                val extra = jsonObject?.opt("extra") as String?
                if (!extra.isNullOrEmpty()) {
                    val extraObject = JSONObject(extra)
                    // optString returns an empty string for a missing key, so the emptiness checks
                    // catch absent fields.
                    val orderNo = extraObject.optString("orderNo")
                    val orderId = extraObject.optString("orderId")
                    if (!orderNo.isNullOrEmpty() && !orderId.isNullOrEmpty()) {
                        routeDetail(orderId, orderNo)
                    } else {
                        checkPermissions()
                    }
                } else {
                    checkPermissions()
                }
            } catch (e: Exception) {
                checkPermissions()
            }
            // finish() does not stop execution, so this log runs after every branch above.
            Log.d("tag", "click.customContent : " + clickedResult.customContent)
        }
    }

    private fun checkPermissions() {
        // All five permissions must already be held to skip the request.
        val hasPermissions = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        if (hasPermissions) {
            nextStep()
        } else {
            // The result comes back through onRequestPermissionsResult with CODE_READ_SDCARD as
            // its request code.
            EasyPermissions.requestPermissions(this,
                getString(R.string.read_sdcard), CODE_READ_SDCARD,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private fun nextStep() {
        TinkerPatch.with().fetchPatchUpdate(true)
        // A null or empty token sends the user to login; any other value opens the main screen.
        val token = SecondLevelCache.get().get("token") as CharSequence?
        var intent: Intent
        if (token.isNullOrEmpty()) {
            intent = Intent(this, LoginActivity::class.java)
        } else {
            intent = Intent(this, MainActivity::class.java)
        }
        LocationManager.getInstance().startLocation()
        startActivity(intent)
        // Finishing removes the splash so that Back does not return to it.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sorts the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Each name gets a trailing comma, the last one included, for example
            // "android.permission.CAMERA,".
            val stringBuilder = StringBuilder()
            perms.forEach { s ->
                stringBuilder.append(s + ",")
            }
            bindDialog(this) {
                message("应用需要获取${stringBuilder},请前往设置页面开启相关权限")
            }
        } else {
            // After a denial the splash stays open and startup does not continue.
            centerToast(getString(R.string.permission_error))
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Any grant callback continues to nextStep without rechecking the other permissions.
        nextStep()
    }

    private fun switchForeground() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans up to 100 running tasks and moves to the front the first one whose top activity
        // belongs to this package.
        for (appTask in activityManager.getRunningTasks(100)) {
            if (appTask.topActivity.packageName.equals(packageName)) {
                activityManager.moveTaskToFront(appTask.id, 0)
                break
            }
        }
    }
}
