/*
 * Base fragment that adds shared HTTP error handling and the same crash-report flow as
 * BaseQuickActivity to QuickFragment. HTTP errors from either onError overload go to an
 * ErrorMachine created for this fragment, together with the host activity. EventBus registration
 * spans onActivityCreated to onDestroyView, so it follows the fragment's view rather than the
 * fragment itself, and a recreated view registers again.
 */
package com.zaldelor.common.base

import android.os.Bundle
import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.architecture.ui.ActivityManager
import com.zaldelor.architecture.ui.QuickFragment
import com.zaldelor.common.crash.CrashReportEngine
import com.zaldelor.common.crash.CrashReportFragment
import com.zaldelor.common.http.ErrorMachine
import com.zaldelor.common.model.CrashReportVO
import com.zaldelor.common.module.CommonModule
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseQuickFragment<V : BaseView, P : BasePresenter<V>> : QuickFragment<V, P>() {

    override fun onError(httpCode: HttpCode, code: String?, error: String?) {
        // A new ErrorMachine is created for each error.
        ErrorMachine.create(this).onError(activity, httpCode, code, error)
    }

    override fun onError(request: Request, httpCode: HttpCode, code: String?, error: String?) {
        // The Request is not used; this overload routes exactly like the one above.
        ErrorMachine.create(this).onError(activity, httpCode, code, error)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    /**
     * 页面销毁时回收内存和解除EventBus订阅
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // 回收内存
        CommonModule.callbackListener?.recycler()

        // 解除订阅
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: CrashReportVO) {
        // 如果崩溃信息已经被设置为已上报则不重复上报【有可能一个崩溃与多个接口同时挂掉有关，导致重复上报】
        // Only a fragment of the topmost screen shows it, so the report is on screen.
        if (CrashReportEngine.get().needReport() && ActivityManager.newInstance().top() === activity) {
            push(CrashReportFragment::class, CrashReportFragment.KEY_ERROR_INFO to buildErrorInfo(event))

            // 上报异常到Bugly
            CrashReport.postCatchedException(event.ex)

            // 确保每次崩溃只上报一次
            CrashReportEngine.get().setNeedReport(false)
        }
    }

    /**
     * Same layout as the activity's report, except that the process line has no space after the
     * colon.
     */
    private fun buildErrorInfo(crash: CrashReportVO) = StringBuilder()
            .append("系统生成，不建议编辑").append('\n')
            .append("-----------------------------------").append('\n')
            .append("Error process：" + crash.processName).append('\n')
            .append("-----------------------------------").append('\n')
            .append("Error thread: ${crash.thread?.name}").append('\n')
            .append("-----------------------------------").append('\n')
            .append("Error stacktrace").append('\n')
            .append("-----------------------------------").append('\n')
            .append(getStackTrace(crash.ex)).append('\n')
            .append("-----------------------------------")
            .toString()

    /**
     * Returns an empty string for a null throwable; the closes in finally run even if printing
     * fails.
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

}
