/*
 * Base activity that subscribes itself to the default EventBus for its lifetime and turns a posted
 * CrashReportVO into an on-screen crash report plus a Bugly upload. Registration happens in
 * onCreate before the onInitView and onInitListener hooks, and removal in onDestroy. It shares
 * CrashReportEngine's needReport flag with BaseQuickFragment, which handles the same event for
 * fragments.
 */
package com.zaldelor.common.base

import android.os.Bundle
import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.architecture.ui.ActivityManager
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.common.crash.CrashReportEngine
import com.zaldelor.common.crash.CrashReportFragment
import com.zaldelor.common.model.CrashReportVO
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseQuickActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // EventBus throws when an object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The hooks run after super.onCreate and registration: view setup first, then listeners.
        onInitView()
        onInitListener()
    }

    @Subscribe
    fun onEvent(event: CrashReportVO) {
        // 如果崩溃信息已经被设置为已上报则不重复上报【有可能一个崩溃与多个接口同时挂掉有关，导致重复上报】
        // Only the topmost screen shows it, so the report is on screen.
        if (CrashReportEngine.get().needReport() && ActivityManager.newInstance().top() === this) {
            push(CrashReportFragment::class, CrashReportFragment.KEY_ERROR_INFO to buildErrorInfo(event))

            // 上报异常到Bugly
            CrashReport.postCatchedException(event.ex)

            // 确保每次崩溃只上报一次
            CrashReportEngine.get().setNeedReport(false)
        }
    }

    /**
     * Builds the plain-text block shown in CrashReportFragment; a null thread prints as "null" in
     * the thread line.
     */
    private fun buildErrorInfo(crash: CrashReportVO) = StringBuilder()
                    .append("系统生成，不建议编辑").append('\n')
                    .append("-----------------------------------").append('\n')
                    .append("Error process： ${crash.processName}").append('\n')
                    .append("-----------------------------------").append('\n')
                    .append("Error thread: ${crash.thread?.name}").append('\n')
                    .append("-----------------------------------").append('\n')
                    .append("Error stacktrace").append('\n')
                    .append("-----------------------------------").append('\n')
                    .append(getStackTrace(crash.ex)).append('\n')
                    .append("-----------------------------------")
                    .toString()

    /**
     * A null throwable leaves the writer empty, and the result is an empty string.
     */
    private fun getStackTrace(e: Throwable?): String {
        var stringWriter: StringWriter? = null
        var printWriter: PrintWriter? = null

        try {
            stringWriter = StringWriter()
            printWriter = PrintWriter(stringWriter)
            e?.printStackTrace(printWriter)
            printWriter.flush()
            stringWriter.flush()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                stringWriter?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            printWriter?.close()
        }

        return stringWriter?.toString()?:""
    }

    override fun onDestroy() {
        super.onDestroy()

        // 解除订阅
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering here stops a destroyed activity from receiving crash events.
            EventBus.getDefault().unregister(this)
        }
    }

    open fun onInitView() {}
    open fun onInitListener() {}

}
