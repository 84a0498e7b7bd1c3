/*
 * Shows an upgrade prompt as a dialog fragment whose arguments carry the release notes, a force
 * flag, the version and the package address. onCreateDialog reads the force flag to decide whether
 * the dialog can be dismissed. InnerDialog turns a touch beyond the window's edges into a
 * dismissal only while the fragment stays cancelable. initVariables then fills the views and hands
 * the download button to a DownloadInstaller, and later permission results are forwarded to it, so
 * initVariables must run before any such result arrives.
 */
package com.ellenia.chaomeng.module.common.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.zaldelor.architecture.anko.onSingleClick

import io.github.evnevan.android.core.AbstractDialogFragment

class UpgradeDialogFragment : AbstractDialogFragment<ViewDataBinding>() {
    companion object {
        const val KEY_CONTENT = "content"
        const val KEY_FORCE = "force"

        /**
         * Create instances only through here, because onCreateDialog and initVariables read
         * arguments with !! and would throw on a fragment built without them.
         */
        fun newInstance(
            content: String,
            isForce: Boolean,
            appVersion: String,
            apkAddress: String
        ): UpgradeDialogFragment {
            return UpgradeDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(KEY_CONTENT, content)
                bundle.putBoolean(KEY_FORCE, isForce)
                bundle.putString("appVersion", appVersion)
                bundle.putString("apkAddress", apkAddress)

                arguments = bundle
            }
        }
    }

    override fun getResId(): Int = R.layout.dialog_upgrade

    private lateinit var closeImg: ImageView
    private lateinit var contentText: TextView
    private lateinit var downloadText: TextView
    private lateinit var titleText: TextView

    private lateinit var downloadInstaller: DownloadInstaller

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.activity ?: contextHolder
        // Needs a non-null context, either the host activity or contextHolder, or the !! throws.
        return InnerDialog(context!!, R.style.dialog).apply {
            val isForce = arguments!!.getBoolean(KEY_FORCE)
            // This sets the fragment's cancelable flag, which InnerDialog.onTouchEvent checks. The
            // next two lines set the dialog's own flags, so a forced upgrade blocks both the back
            // press and outside taps.
            isCancelable = !isForce
            setCanceledOnTouchOutside(!isForce)
            setCancelable(!isForce)

            // 设置布局动画等
            window?.let {
                // 设置背景昏暗度
                it.setDimAmount(this@UpgradeDialogFragment.backgroundDimAmount)

                val attributes = it.attributes
                var width = width()
                // A value of -1 from width() or height() leaves the window's default size
                // untouched.
                if (-1 != width) {
                    attributes.width = width
                }
                var height = height()
                if (-1 != height) {
                    attributes.height = height
                }
                attributes.gravity = gravity()
                it.attributes = attributes

                var animResId = windowAnim
                if (-1 != animResId) {
                    it.attributes.windowAnimations = animResId
                }
            }
        }
    }

    inner class InnerDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only touches that the dialog's views did not consume reach here.
            if (this@UpgradeDialogFragment.isCancelable && this.isShowing) {
                if (event.action == MotionEvent.ACTION_DOWN && this.isTouchOutside(event)) {
                    this@UpgradeDialogFragment.onTouchOutside()
                    this.dismiss()
                    return true
                }
            }
            return false
        }

        private fun isTouchOutside(event: MotionEvent): Boolean {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val configuration = ViewConfiguration.get(context)
            val slop = configuration.scaledWindowTouchSlop
            val decorView = window!!.decorView
            // Example: with a decor width of 600 and a slop of 16, x = 610 counts as inside and x
            // = 617 as outside. Negative coordinates come from touches left of or above the
            // window.
            return x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
        }

    }

    override fun setWidthAndHeight(): Array<Int?> {
        // -2 is the value of WRAP_CONTENT in Android layout params.
        return arrayOf(-2, -2)
    }

    override fun initVariables(container: View) {
        closeImg = container.findViewById(R.id.img_close)
        contentText = container.findViewById(R.id.text_content)
        downloadText = container.findViewById(R.id.text_download)
        titleText = container.findViewById(R.id.text_title)

        val isForce = arguments!!.getBoolean(KEY_FORCE)
        val content = arguments!!.getString(KEY_CONTENT, "")
        val appVersion = arguments!!.getString("appVersion", "")
        val apkAddress = arguments!!.getString("apkAddress", "")

        // For version 2.1, the text shows 【V2.1】 on the first line, then the update heading on its
        // own line, then the notes.
        contentText.text = "示例快送：【V$appVersion】\n本次更新：\n$content"

        closeImg.visibility = if (isForce) View.GONE else View.VISIBLE
        closeImg.onSingleClick {
            // This repeats the hidden-button state as a second guard, so a forced dialog is never
            // closed from here.
            if (!isForce) {
                dismiss()
            }
        }

        // It is built here because it needs the download view and address.
        // onRequestPermissionsResult relies on this field being set.
        downloadInstaller = DownloadInstaller(this, apkAddress, appVersion, downloadText)

        downloadText.onSingleClick {
            downloadInstaller.download()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        downloadInstaller.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun gravity() = Gravity.CENTER
}
