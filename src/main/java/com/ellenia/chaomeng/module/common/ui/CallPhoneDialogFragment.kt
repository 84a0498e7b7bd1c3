/*
 * Shows a centered dialog offering to dial a phone number. newInstance puts the number and a type
 * into the arguments Bundle and keeps an optional callback on the instance. initVariables displays
 * the number, hides the content text for the merchant type and wires the buttons. The positive
 * button opens the dialer with the number and then runs the callback.
 */
package com.ellenia.chaomeng.module.common.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.utilities.CommonUtil

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager

import kotlin.jvm.JvmStatic

/**
 * 拨打电话弹窗
 */
internal class CallPhoneDialogFragment : AbstractDialogFragment<ViewDataBinding>() {
    private var onSuccessful: (() -> Unit)? = null

    /**
     * Both services are built lazily on first access.
     */
    val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    val commonUtil: CommonUtil by lazy {
        CommonUtil(Fast4Android.getCONTEXT())
    }
    override fun getResId(): Int = R.layout.dialog_fragment_call_phone

    override fun setWidthAndHeight(): Array<Int> {
        // The width is the screen width less 100 dp. For example, on a 1080 px screen where 100 dp
        // is 300 px, the dialog is 780 px wide.
        return arrayOf(resources.displayMetrics.widthPixels - dp2px(100), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun initVariables(container: View) {
        val inputPhoneNumber = container.findViewById<TextView>(R.id.inputPhoneNumber)
        val tvContent = container.findViewById<TextView>(R.id.tvContent)
        val tvNegative = container.findViewById<View>(R.id.tvNegative)
        val tvPositive = container.findViewById<View>(R.id.tvPositive)

        // getInt yields 0 for a missing key, which equals TYPE_MERCHANT, so the content text is
        // then hidden. Only null arguments make type null, which leaves the text visible.
        val type = arguments?.getInt(KEY_TYPE)

        val phoneNumber: String? = arguments?.getString("callee")
        tvContent.visibility = if (type == TYPE_MERCHANT) View.GONE else View.VISIBLE
        inputPhoneNumber.text = phoneNumber

        tvNegative.setOnClickListener {
            // dismissAllowingStateLoss avoids the exception that dismiss throws after the host's
            // state is saved.
            dismissAllowingStateLoss()
        }
        tvPositive.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // 只取 "-" 之前的号码部分
            intent.data = Uri.parse("tel:" + phoneNumber?.split("-")?.get(0))
            startActivity(intent)
            // The callback runs once the intent has started, not after a call ends. It is skipped
            // if startActivity throws.
            onSuccessful?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    companion object {
        const val KEY_TYPE = "type"
        const val TYPE_MERCHANT = 0
        const val TYPE_USER = 1

        @JvmStatic
        fun newInstance(
                callee: String,
                type: Int = TYPE_MERCHANT,
                onSuccessful: (() -> Unit)? = null): CallPhoneDialogFragment {

            val callPhoneDialogFragment = CallPhoneDialogFragment()
            callPhoneDialogFragment.onSuccessful = onSuccessful
            val bundle = Bundle()
            bundle.putString("callee", callee)
            bundle.putInt(KEY_TYPE, type)

            callPhoneDialogFragment.arguments = bundle
            return callPhoneDialogFragment
        }
    }
}
