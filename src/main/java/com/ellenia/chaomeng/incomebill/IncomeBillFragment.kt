/*
 * Shows a paged list of wallet orders for one order type, with income and withdrawal totals above
 * it. onInitView builds the adapter and requests page 1. Pull-to-refresh and load-more request
 * further pages, and getOrdersSuccess or getDataFailed receive the answers. mPageIndex is the
 * shared state that ties these together: it holds the next page to request, advances after each
 * successful response, and its value 1 marks a response as a first page that replaces rows instead
 * of appending. The fragment is an EventBus subscriber from onInitView until onDestroyView.
 */
package com.ellenia.chaomeng.incomebill

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.expansion.timeStamp2Date
import com.ellenia.chaomeng.incomebill.Contact.IncomeBillPresenter
import com.ellenia.chaomeng.incomebill.Contact.IncomeBillView
import com.ellenia.chaomeng.model.WalletOrder
import com.ellenia.chaomeng.module.detail.OrderDetailActivity
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.withdraw.WithdrawFragment
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.annotation.Toolbar
import com.zaldelor.architecture.annotation.ToolbarMode
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.model.Event
import kotlinx.android.synthetic.main.fragment_incombill.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Toolbar(mode = ToolbarMode.NONE)
class IncomeBillFragment : BaseQuickFragment<IncomeBillView, IncomeBillPresenter>(),
    IncomeBillView {

    /**
     * Built in onInitView and null before then; onInitListener attaches the load-more listener
     * only if the adapter already exists.
     */
    private var mAdapter: BaseQuickAdapter<WalletOrder.Order, BaseViewHolder>? = null
    /**
     * Replaced in onInitView by the value from the arguments and sent to the presenter as scope.
     */
    private var mOrderType: Int? = TYPE_TODAY_INCOME
    /**
     * Equals the presenter's default page size of 10; a page shorter than this is treated as the
     * last one.
     */
    private var mPageSize: Int = 10
    /**
     * Next page to request: reset to 1 on refresh, and incremented after every successful
     * response, including an empty one.
     */
    private var mPageIndex: Int = 1

    /**
     * This and the next three overrides run IncomeBillView's own implementation, selected by the
     * qualified super call.
     */
    override fun onInitViewCompleted() {
        super<IncomeBillView>.onInitViewCompleted()
    }

    override fun onInitViewStarted() {
        super<IncomeBillView>.onInitViewStarted()
    }

    override fun onRequestCompleted() {
        super<IncomeBillView>.onRequestCompleted()
    }

    override fun onRequestStarted() {
        super<IncomeBillView>.onRequestStarted()
    }

    /**
     * Returns the fragment as the view the presenter reports to.
     */
    override fun createPresenterView(): IncomeBillView? {
        return this
    }

    override fun onInitView() {

        // EventBus rejects registering the same subscriber twice, so registration is skipped when
        // it is already done.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        mAdapter = object :
            BaseQuickAdapter<WalletOrder.Order, BaseViewHolder>(R.layout.layout_incomebill_item) {

            // Fills one row with the order number, the amount with a small yuan sign rendered
            // through Html.fromHtml, and orderTime formatted as yyyy-MM-dd HH:mm.
            override fun convert(helper: BaseViewHolder?, item: WalletOrder.Order?) {
                helper?.setText(R.id.text_orderNum, "订单号：${item?.orderNo}")
                    ?.setText(R.id.text_price, Html.fromHtml("<small>￥</small>${item?.amount}"))
                    ?.setText(R.id.text_time, "${item?.orderTime?.timeStamp2Date("yyyy-MM-dd HH:mm")}")


                val desc: TextView? = helper?.getView<TextView>(R.id.text_desc)
                // Codes 1 to 9 map to status labels; any other value, including null, leaves the
                // TextView's text unchanged.
                when (item?.orderType) {
                    "1" -> desc?.text = "收入-已到账"
                    "2" -> desc?.text = "收入-未到账"
                    "3" -> desc?.text = "加价转出"
                    "4" -> desc?.text = "退押金-退款失败"
                    "5" -> desc?.text = "退押金-退款成功"
                    "6" -> desc?.text = "退押金-退款中"
                    "7" -> desc?.text = "提现失败"
                    "8" -> desc?.text = "提现成功"
                    "9" -> desc?.text = "提现中"
                }
            }
        }

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as WalletOrder.Order
            // Only types 1 to 3, the income labels in convert, open the detail screen; a null id
            // or orderNo is sent as an empty string.
            if (item.orderType!!.toInt() < 4)
                route(
                    OrderDetailActivity::class.java,
                    "orderid" to (item.id ?: ""),
                    "orderno" to (item.orderNo ?: "")
                )
        }


        recyclerview.adapter = mAdapter
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.addItemDecoration(DefaultItemDecoration(resources.getColor(R.color.app_line_color)))

        /// get orders
        mOrderType = arguments?.getInt(KEY_ORDER_TYPE)
        // pageSize is left at the presenter default of 10, which matches mPageSize.
        mPresenter?.getOrders(mOrderType, mPageIndex)
    }

    override fun onInitListener() {

        // Clears the rows before the request, and calls getOrders without a page so the presenter
        // default of 1 applies, agreeing with the reset mPageIndex.
        layout_refresh.setOnRefreshListener {
            layout_refresh.isRefreshing = true
            mPageIndex = 1
            mAdapter?.data?.clear()
            mAdapter?.notifyDataSetChanged()
            mPresenter?.getOrders(mOrderType)
        }

        // Requests mPageIndex, which already points one past the last page received.
        mAdapter?.setOnLoadMoreListener(
            { mPresenter?.getOrders(mOrderType, mPageIndex) },
            recyclerview
        )
    }

    override fun onBindView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_incombill, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun getOrdersSuccess(walletOrder: WalletOrder?) {
        // A first page updates the totals, stops the refresh spinner, and replaces the list
        // instead of adding to it.
        if (mPageIndex == 1) {
            text_total_income.text = "总收入：￥${walletOrder?.income}"
            text_total_extract.text = "总取出：￥${walletOrder?.expenses}"

            layout_refresh.isRefreshing = false


            // An empty first page shows the empty view and ends load-more; mPageIndex still
            // advances before returning.
            if (walletOrder?.items.isNullOrEmpty()) {
                view_empty.visibility = View.VISIBLE
                layout_order.visibility = View.GONE

                mAdapter?.loadMoreEnd()

                mPageIndex++
                return
            } else {
                view_empty.visibility = View.GONE
                layout_order.visibility = View.VISIBLE
            }

            mAdapter?.setNewData(walletOrder?.items)

            // For example, 7 items against mPageSize 10 marks the end, so no load-more follows;
            // exactly 10 items keeps load-more open.
            if (walletOrder?.items!!.size < mPageSize) {
                mAdapter?.loadMoreEnd()
            }

        } else {
            // Later pages are appended; an empty one ends load-more and still advances mPageIndex.
            if (walletOrder?.items.isNullOrEmpty()) {
                mAdapter?.loadMoreEnd()

                mPageIndex++
                return
            }

            mAdapter?.loadMoreComplete()
            mAdapter?.addData(walletOrder!!.items!!)
        }


        // After a first page of 10 items, mPageIndex becomes 2, which the load-more listener
        // requests next.
        mPageIndex++
    }

    /**
     * Shows the message as a toast and stops the refresh spinner; loadMoreFail runs only when
     * mPageIndex is above 1, that is, after a first page has already arrived.
     */
    override fun getDataFailed(code: String?, msg: String?) {
        activity?.let { it.centerToast(msg) }
        layout_refresh?.isRefreshing = false
        if (mPageIndex > 1) mAdapter?.loadMoreFail()
    }

    @Subscribe
    fun onEvent(event: Event<*>) {
        // Event REFRESH_CODE, posted after a withdrawal, swaps in a refresh listener that reloads
        // page 1, resetting mPageIndex so the response replaces the rows.
        if (event.code == WithdrawFragment.REFRESH_CODE) {
            layout_refresh.setOnRefreshListener {
                layout_refresh.isRefreshing = true
                mPageIndex = 1
                mPresenter?.getOrders(mOrderType)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onInitView.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Each type is stored under KEY_ORDER_TYPE and sent to the server as the scope parameter.
         */
        const val KEY_ORDER_TYPE = "order_type"
        const val TYPE_TODAY_INCOME = 1
        const val TYPE_WEEK_INCOME = 2
        const val TYPE_MONTH_INCOME = 3
        const val TYPE_HISTORICAL_BILL = 4

        /**
         * Stores the type in the arguments, where onInitView reads it back into mOrderType.
         */
        fun newInstance(type: Int): IncomeBillFragment {
            val fragment = IncomeBillFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_ORDER_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
