/*
 * Shows a paged withdrawal history filtered by a start and end date, driving a presenter and
 * reacting to its callbacks. On setup the range defaults to the last seven days up to now, and
 * page 1 is requested. Pull-to-refresh and every accepted date pick reset the page index to 1 and
 * request again, while load-more increments it. getWithdrawHistorySuccess reads the shared
 * mPageIndex to decide whether a result replaces or extends the list, and requestFailed rolls it
 * back after a failed later page.
 */
package com.ellenia.chaomeng.withdrawhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.expansion.timeStamp2Date
import com.ellenia.chaomeng.model.WithdrawHistory
import com.ellenia.chaomeng.view.calendar.CalendarDialog
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import kotlinx.android.synthetic.main.fragment_withdrawals_record.*
import java.util.Calendar

@ToolbarSetting(title = "提现记录")
class WithdrawHistoryFragment : BaseQuickFragment<Contact.WithdrawHistoryView, Contact.WithdrawHistoryPresenter>(),
    Contact.WithdrawHistoryView {

    override fun createPresenterView(): Contact.WithdrawHistoryView = this

    //搜索时间
    private var mEndDate = System.currentTimeMillis()
    /**
     * Replaced in onInitView by the time seven days before now; both bounds are epoch
     * milliseconds.
     */
    private var mStartDate = 0L

    private val mPageSize = 10
    /**
     * A 1-based page counter shared by the request paths and the result callbacks.
     */
    private var mPageIndex = 1
    private var mAdapter: WithdrawHistoryAdapter? = null

    private var mStartDateDialog: CalendarDialog? = null
    private var mEndDateDialog: CalendarDialog? = null

    override fun onInitView() {
        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))
        val calendar = Calendar.getInstance()
        // Subtracts seven days. A lenient Calendar carries a day-of-year below 1 into the previous
        // year, so early January still yields a date in late December.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7)
        mStartDate = calendar.timeInMillis
        mAdapter = WithdrawHistoryAdapter(R.layout.layout_withdraw_item)
        recyclerview.adapter = mAdapter
        recyclerview.layoutManager = LinearLayoutManager(context)
        // SwipeRefreshLayout keeps one refresh listener, so this one and the one in onInitListener
        // do the same thing, and whichever is set last is active.
        layout_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPageIndex = 1
                layout_refresh.isRefreshing = true
                mPresenter?.getWithdrawHistory(startDate = mStartDate, endDate = mEndDate)
            }
        })
        recyclerview.addItemDecoration(DefaultItemDecoration(resources.getColor(R.color.app_line_color)))
        mAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The pre-increment asks for the next page; requestFailed decrements it again if
                // that load fails.
                mPresenter?.getWithdrawHistory(++mPageIndex, startDate = mStartDate, endDate = mEndDate)
            }
        })

        // The millisecond values are turned into strings because timeStamp2Date is called on a
        // String here.
        text_start_time.text = "$mStartDate".timeStamp2Date("yyyy-MM-dd")
        text_end_time.text = "$mEndDate".timeStamp2Date("yyyy-MM-dd")

        mPresenter?.getWithdrawHistory(startDate = mStartDate, endDate = mEndDate)
    }

    override fun onInitListener() {
        layout_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPageIndex = 1
                layout_refresh.isRefreshing = true
                mPresenter?.getWithdrawHistory(startDate = mStartDate, endDate = mEndDate)
            }
        })

        text_start_time.onSingleClick {
            // The dialog is built once and reused. Its callback reads mEndDate when a date is
            // picked, so it sees later changes to the end date.
            if (mStartDateDialog == null && (activity != null && !activity!!.isFinishing)) {
                mStartDateDialog = CalendarDialog(activity!!)
                mStartDateDialog?.onSelectDate { timestamp, dateString ->
                    if (timestamp != null && timestamp > mEndDate) {
                        // Returning before dismiss keeps the dialog open so another date can be
                        // chosen.
                        activity?.centerToast("开始时间不得大于结束时间")
                        return@onSelectDate
                    }
                    text_start_time.text = dateString
                    // A null timestamp still updates the label but keeps the previous start date.
                    if (timestamp != null) {
                        mStartDate = timestamp
                    }
                    // Reset so the result is handled as a fresh first page that replaces the list.
                    mPageIndex = 1
                    mPresenter?.getWithdrawHistory(startDate = mStartDate, endDate = mEndDate)
                    mStartDateDialog?.dismiss()
                }
            }
            if (activity != null && !activity!!.isFinishing) {
                mStartDateDialog?.show()
            }
        }

        text_end_time.onSingleClick {
            if (mEndDateDialog == null && (activity != null && !activity!!.isFinishing)) {
                mEndDateDialog = CalendarDialog(activity!!)
                mEndDateDialog?.onSelectDate { timestamp, dateString ->
                    if (timestamp != null && timestamp < mStartDate) {
                        // Mirrors the start picker: an end before the start is rejected and the
                        // dialog stays open.
                        activity?.centerToast("结束时间不得小于开始时间")
                        return@onSelectDate
                    }
                    text_end_time.text = dateString
                    if (timestamp != null) {
                        mEndDate = timestamp
                    }
                    mPageIndex = 1
                    mPresenter?.getWithdrawHistory(startDate = mStartDate, endDate = mEndDate)
                    mEndDateDialog?.dismiss()
                }
            }
            if (activity != null && !activity!!.isFinishing) {
                mEndDateDialog?.show()
            }
        }
    }

    override fun onBindView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater?.inflate(R.layout.fragment_withdrawals_record, container, false)

    /**
     * On page 1 the result either replaces the list or shows the empty view, and a page shorter
     * than mPageSize ends load-more. For example, 7 rows with a page size of 10 means no more
     * pages. On later pages, an empty result ends load-more and anything else is appended.
     */
    override fun getWithdrawHistorySuccess(data: List<WithdrawHistory.History?>?) {
        if (mPageIndex == 1) {
            layout_refresh.isRefreshing = false
            if (data.isNullOrEmpty()) {
                lin_empty.visibility = View.VISIBLE
                layout_refresh.visibility = View.GONE
                mAdapter?.loadMoreEnd()
            } else {
                mAdapter?.setNewData(data)
                lin_empty.visibility = View.GONE
                layout_refresh.visibility = View.VISIBLE
                if (data.size < mPageSize) {
                    mAdapter?.loadMoreEnd()
                }
            }
        } else {
            if (data.isNullOrEmpty()) {
                mAdapter?.loadMoreEnd()
            } else {
                mAdapter?.loadMoreComplete()
                mAdapter?.addData(data)
            }
        }
    }

    /**
     * Only a failed later page is rolled back. If page 3 fails, mPageIndex returns to 2, so the
     * next load-more asks for 3 again. A failed first page only stops the refresh spinner.
     */
    override fun requestFailed(code: String?, msg: String?) {
        activity?.centerToast(msg)
        layout_refresh.isRefreshing = false
        if (mPageIndex > 1) {
            mPageIndex--
            mAdapter?.loadMoreFail()
        }
    }
}
