/*
 * Collects a store id, typed or scanned from a QR code, looks up the matching store name through
 * UserService, and submits both to activate the user. Two text watchers keep the submit button's
 * enabled state in step with the fields, and changes to the id field start a name lookup. A camera
 * permission request comes before the scanner is launched, and its result returns through
 * onActivityResult under REQUEST_QR_CODE. On a successful submit the screen closes and sends an
 * app-wide broadcast.
 */
package com.ellenia.chaomeng.module.personal.improveinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.common.ui.ScanQRCodeActivity
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.view.widget.EditView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import kotlin.LazyThreadSafetyMode

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class PersonalVerificationActivity : AbstractActivity<ViewDataBinding>() {

    private val inputStoreId: EditView by FindViewById(R.id.inputStoreId)
    private val ivScanQrCode: ImageView by FindViewById(R.id.ivScanQrCode)
    private val inputStoreName: EditView by FindViewById(R.id.inputStoreName)
    private val btnSubmit: Button by FindViewById(R.id.btnSubmit)

    /**
     * Built on first use; the NONE mode does no locking, so first access is expected from one
     * thread, here the UI callbacks.
     */
    private val userService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService<NetworkManager>().getService(UserService::class.java)
    }

    override fun getResId() = R.layout.activity_personal_verification

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        ivScanQrCode.setOnClickListener {
            RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe {
                        // The flag is true only when the camera permission was granted; the
                        // scanner starts only then, and its result is matched by REQUEST_QR_CODE.
                        if (it) {
                            startActivityForResult(Intent(this, ScanQRCodeActivity::class.java), REQUEST_QR_CODE)
                        } else {
                            ToastUtil.S("相机权限获取失败")
                        }
                    }
        }

        inputStoreName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Editing the name also rechecks the button, so clearing a looked-up name by hand
                // disables submit.
                registerEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Look up the store name whenever the store id changes; clear it when the id is empty
        inputStoreId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                registerEnable()
                val storeId = inputStoreId.text
                // An empty id skips the network call and goes straight to clearing the name.
                if (!storeId.isNullOrEmpty()) {
                    val query = s.toString()
                    userService.queryStoreName(query)
                            .compose(observableBindLifecycleWithSwitchSchedule())
                            .subscribe(object : AndroidSubscriber<BaseResponse<Any>>() {
                                override fun onSuccess(resp: BaseResponse<Any>) {
                                    // Drops replies for an id that is no longer in the field:
                                    // typing "12" and then "123" sends two lookups, and if the
                                    // reply for "12" arrives last it is ignored rather than
                                    // overwriting the name for "123".
                                    if (inputStoreId.text.toString() != query) return
                                    // The response data is read as a string map, and only its
                                    // "storeName" entry is used.
                                    val map = resp.data as MutableMap<String, String>
                                    inputStoreName.setText(map["storeName"])
                                }

                                override fun onError(throwable: Throwable) {
                                    super.onError(throwable)
                                    // The same staleness check as onSuccess, so a failed lookup
                                    // for an old id doesn't blank the name of the current one.
                                    if (inputStoreId.text.toString() != query) return
                                    inputStoreName.setText("")
                                }
                            })
                } else {
                    inputStoreName.text?.clear()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        btnSubmit.setOnClickListener {
            // Sends the name first and the id second, taken exactly as shown in the fields.
            userService.requestActiveUser(inputStoreName.text.toString(), inputStoreId.text.toString())
                    .compose(observableBindLifecycleWithSwitchSchedule())
                    .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(this, DeliveryProgressController()) {
                        override fun onSuccess(resp: BaseResponse<Any>) {
                            // The screen closes first, and then the broadcast lets listeners
                            // reload user info after activation.
                            finish()
                            RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                        }

                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            // The overridden onError calls super first and then shows the error as
                            // a toast, so a failed submit leaves the screen open with the fields
                            // intact.
                            AndroidToastSubscriber.doOnErrorToast(throwable)
                        }
                    })
        }
    }

    private fun registerEnable() {
        // Submit is enabled only when both fields hold text; the !! assumes EditView never returns
        // a null text.
        btnSubmit.isEnabled = inputStoreName.text!!.isNotEmpty() && inputStoreId.text!!.isNotEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_QR_CODE -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // The scanner is expected to return the decoded text under the "SCAN_RESULT"
                    // extra.
                    val scanResult = data.getStringExtra("SCAN_RESULT")
                    // The value is trimmed before it goes into the field and into the lookup, so
                    // whitespace around the scanned code is not sent.
                    inputStoreId.setText(scanResult.trim())
                    userService.queryStoreName(scanResult.trim())
                            .compose(observableBindLifecycleWithSwitchSchedule())
                            .subscribe(object : AndroidSubscriber<BaseResponse<Any>>() {
                                override fun onSuccess(resp: BaseResponse<Any>) {
                                    val map = resp.data as MutableMap<String, String>
                                    inputStoreName.setText(map["storeName"])
                                }
                            })
                }
            }
        }
    }

    companion object {
        /**
         * Request code shared by startActivityForResult and onActivityResult, so the scan result
         * can be told apart from other results.
         */
        const val REQUEST_QR_CODE = 0x03
    }
}
