/*
 * Shows one notice fetched by id and, when the notice is tied to an order, may offer a link to
 * report that order. initVariables binds the LiveData fields to their text views, sets the report
 * click handler, then calls queryNoticeDetail. Its success fills the LiveData, sends a broadcast
 * and, for a non-empty orderId, stores the order fields and calls queryReportOrder. That second
 * request sets reportName and reveals tvReport, and the click only routes once all four order
 * fields are non-null.
 */
package com.ellenia.chaomeng.module.personal.notice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.notice.RespNoticeDetail
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.NoticeService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.detail.ReportActivity
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import java.text.SimpleDateFormat
import java.util.Date

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class NoticeDetailActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    private val noticeService by lazy {
        getComponentService(NetworkManager::class.java).getService(NoticeService::class.java)
    }
    private val orderService by lazy {
        getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
    }

    val tvContent: TextView by FindViewById(R.id.tvContent)

    val tvTitle: TextView by FindViewById(R.id.tvTitle)
    val tvDate: TextView by FindViewById(R.id.tvDate)

    val tvReport: TextView by FindViewById(R.id.tvReport)

    /**
     * Display values only reach the screen through the observers registered in initVariables,
     * which copy each new value into its TextView.
     */
    val title = MutableLiveData<String>()
    val content = MutableLiveData<String>()
    val createTime = MutableLiveData<String>()
    /**
     * orderId, reportId and orderNo come from the notice response, while reportName comes only
     * from the can-report response.
     */
    var orderId: String? = null
    var reportId: String? = null
    var orderNo: String? = null
    var reportName: String? = null

    override fun getResId(): Int = R.layout.activity_notice_detail

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        val noticeId = intent.getStringExtra("arg_route_string_notice_id")

        // Observers are scoped to this activity's lifecycle, so values set in the network
        // callbacks are shown only while it is active.
        title.observe(this, Observer {
            tvTitle.text = it
        })
        createTime.observe(this, Observer {
            tvDate.text = it
        })
        content.observe(this, Observer {
            tvContent.text = it
        })

        tvReport.setOnClickListener {
            // Before queryReportOrder succeeds reportName is still null, so a tap does nothing
            // rather than routing with partial arguments.
            if (orderId != null && reportId != null && reportName != null && orderNo != null) {
                route(
                    ReportActivity::class.java,
                    "orderid" to orderId!!,
                    "report_id" to reportId!!,
                    "report_name" to reportName!!,
                    "orderno" to orderNo!!
                )
            }
        }
        queryNoticeDetail(noticeId)
    }

    private fun queryNoticeDetail(noticeId: String) {
        noticeService.queryNoticeDetail(noticeId, UserRepository.getInstance().getUserId())
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : ProgressDialogSubscriber<BaseResponse<RespNoticeDetail>>(this, DeliveryProgressController()) {
                override fun onSuccess(resp: BaseResponse<RespNoticeDetail>) {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    title.value = resp.data.title
                    content.value = resp.data.content
                    // createTime arrives as a string of epoch milliseconds and is formatted in the
                    // device's default time zone. For example, "1700000000000" becomes 2023-11-14
                    // in a UTC zone.
                    createTime.value = simpleDateFormat.format(Date(resp.data.createTime.toLong()))
                    // Sent on every successful load, after the display values are set.
                    RxBroadcast.sendBordCast("onMessageNotice")
                    // A notice tied to an order may allow reporting that order
                    if (resp.data.orderId.isNotEmpty()) {
                        orderId = resp.data.orderId
                        reportId = resp.data.reportId
                        orderNo = resp.data.orderNo
                        // The order fields are stored before the request so they are ready when
                        // tvReport becomes visible.
                        queryReportOrder(resp.data.orderId)
                    }
                }

                override fun onError(throwable: Throwable) {
                    // The base handling runs first, then the error is shown as a toast.
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    private fun queryReportOrder(orderId: String) {
        orderService.queryOrderCanReport(orderId)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidSubscriber<BaseResponse<Any>>() {
                override fun onSuccess(resp: BaseResponse<Any>) {
                    // If data is null, tvReport keeps whatever visibility it already had.
                    val result = resp.data
                    if (result != null) {
                        // The payload is read as a string map. A missing "reportName" key gives
                        // null, so tvReport is still shown but the click guard blocks routing.
                        reportName = (result as Map<String, String?>)["reportName"]
                        tvReport.visibility = View.VISIBLE
                    }
                }
            })
    }
}
