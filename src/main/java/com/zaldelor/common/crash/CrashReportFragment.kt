/*
 * Shows a crash report screen. The crash text comes in as an argument under KEY_ERROR_INFO and is
 * put into an editable field. The email and copy buttons read that field when clicked, so they
 * send whatever the user has since edited. Leaving the screen or pressing restart sets the
 * engine's report flag back to true so that the next crash is reported again.
 */
package com.zaldelor.common.crash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.umeng.socialize.utils.Log
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.anko.textString
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.R
import com.zaldelor.common.base.BaseFragmentDropPresenter
import com.zaldelor.common.log.KLog
import com.zaldelor.common.system.AppHelper

import me.foji.anko.findViewById
import me.foji.smartui.SmartButton

/**
 * 崩溃信息上报页面
 */
@ToolbarSetting(
        displayNavigationIcon = true,
        title = "似乎遇到了一点问题...",
        titleColor = "#ffffff",
        backgroundColor = "#252526"
)
class CrashReportFragment : BaseFragmentDropPresenter() {

    companion object {
        /**
         * This is the argument key under which the caller passes the crash text.
         */
        val KEY_ERROR_INFO = "error_info"
    }

    private var mErrorInfoText: EditText ?= null

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_crash_report, container, false)
    }

    override fun onInitView() {
        // errorInfo starts as null and stays null unless the data block assigns it; setting a null
        // text leaves the field empty.
        var errorInfo: String ?= null
        data {
            errorInfo = getString(KEY_ERROR_INFO)
        }

        mErrorInfoText = findViewById(R.id.edit_error_info) as EditText?
        mErrorInfoText?.setText(errorInfo)

        // Each process has its own static engine instance, so the pid and the instance are logged
        // to tell processes apart.
        KLog.e("打开自定义上报页面, 当前进程: "
                + Process.myPid() + ", 实例: " + CrashReportEngine.get())
    }

    override fun onInitListener() {
        val mRebootBtn = findViewById(R.id.btn_reboot_application) as SmartButton?
        mRebootBtn?.onSingleClick {
            // The flag is set before the restart so the restarted app reports crashes again.
            CrashReportEngine.get().setNeedReport(true)

            AppHelper.restart()
        }

        val mSendErrorInfo = findViewById(R.id.btn_send_email) as SmartButton?
        mSendErrorInfo?.onSingleClick {
            // The body is the field's current text at click time, not the original argument.
            sendEmail("尊敬的开发者，您好，我在使用聚惠侠APP的时候遇到了一点问题...",
                    mErrorInfoText?.textString().toString())
        }

        val mCopyErrorInfo = findViewById(R.id.btn_copy) as SmartButton?
        mCopyErrorInfo?.onSingleClick {
            copyToClipboard(mErrorInfoText?.textString().toString())

            Log.toast(context, "已复制到剪贴板")
        }
    }

    private fun copyToClipboard(text: String) {
        // The clipboard service is taken from the hosting activity.
        val clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.primaryClip = ClipData.newPlainText("Error Stacktrace", text)
    }

    private fun sendEmail(title: String, text: String) {
        try {
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. NEW_TASK lets the
            // chooser start in its own task.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "developer@example.com", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(intent, "给张三发邮件"))
        } catch (e: Exception) {
            Log.toast(context, "抱歉，你似乎还没有安装任何邮件客户端！")
        }
    }

    override fun onRecycle() {
        super.onRecycle()

        // This re-enables reporting whenever the screen is torn down, whichever button was used.
        CrashReportEngine.get().setNeedReport(true)

        KLog.e("NeedReport赋值为 true , 当前进程: " + Process.myPid()
                + ", 实例: " + CrashReportEngine.get())
    }

}
