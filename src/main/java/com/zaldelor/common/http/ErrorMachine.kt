/*
 * Turns HTTP and business errors into UI. One instance per Activity is cached in a shared map.
 * onError routes each failure to a network dialog, a login-expired dialog or a plain prompt. Each
 * instance reuses one Dialog for both dialog cases, and onDestroy must be called to drop the map
 * entry and close it.
 */
package com.zaldelor.common.http

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.zaldelor.architecture.R
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.architecture.ui.BaseFragment
import com.zaldelor.architecture.ui.widget.Dialog
import com.zaldelor.common.http.data.HttpStandardResponse

/**
 * 统一的错误处理
 */
class ErrorMachine {
    companion object {
        /**
         * Keyed by Activity, so an activity and its fragments get the same instance.
         */
        private val mActivityMap = HashMap<Activity, ErrorMachine>()

        fun create(activity: BaseActivity): ErrorMachine {
            val errorMachine = mActivityMap[activity] ?: ErrorMachine()
            mActivityMap[activity] = errorMachine
            return errorMachine
        }

        fun <T : BaseFragment> create(fragment: T): ErrorMachine {
            // activity!! throws if the fragment is not attached.
            val errorMachine = mActivityMap[fragment.activity!!] ?: ErrorMachine()
            mActivityMap[fragment.activity!!] = errorMachine
            return errorMachine
        }
    }

    private var mDialog: Dialog? = null

    private fun networkException(activity: Activity?, error: String?) {
        if (activity == null) return

        // Created once per instance and then reconfigured: message and buttons are replaced on
        // every call, and the dialog is shown only if not already visible, so repeated errors
        // update the open dialog.
        if (mDialog == null) {
            mDialog = Dialog(activity)
        }
        mDialog?.message(error ?: "")
        mDialog?.negativeButton(true, activity.getString(R.string.cancel)) {
            mDialog?.dismiss()
        }
        mDialog?.positiveButton(true, activity.getString(R.string.sure)) {
            // Opens wireless settings but leaves the dialog open.
            activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }

        if (!mDialog!!.isShowing) {
            mDialog?.show()
        }
    }

    fun onError(activity: Activity?, code: HttpCode, bizCode: String?, error: String?) {
        Log.e("release", "$code--- $bizCode $error")
        // A lost connection wins over a logout business code. Other errors are shown only when the
        // text is non-empty and the activity is a BaseActivity; otherwise they are only logged.
        when {
            code === HttpCode.NETWORK_NOT_CONNECTED -> networkException(activity, error)
            bizCode == HttpStandardResponse.CODE_LOGOUT -> loginExpired(activity, error)
            else -> {
                if (!TextUtils.isEmpty(error)) {
                    (activity as? BaseActivity)?.promptError(error ?: "")
                }
            }
        }
    }

    fun onDestroy(activity: Activity) {
        // A later create for this activity then builds a fresh instance.
        mActivityMap.remove(activity)
        mDialog?.dismiss()
    }

    private fun loginExpired(activity: Activity?, error: String?) {
        if (activity == null) return

        if (mDialog == null) {
            mDialog = Dialog(activity)
        }
        mDialog?.message(error ?: "")
        mDialog?.negativeButton(true, activity.getString(R.string.cancel)) {
            mDialog?.dismiss()
        }
        mDialog?.positiveButton(true, activity.getString(R.string.login)) {
            // Opens the login screen through an implicit action intent, then closes the dialog.
            val intent = Intent("com.chaomeng.login")
            activity.startActivity(intent)
            mDialog?.dismiss()
        }

        if (!mDialog!!.isShowing) {
            mDialog?.show()
        }
    }
}
