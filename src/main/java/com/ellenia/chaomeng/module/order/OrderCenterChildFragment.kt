/*
 * Shows one paged list of orders, whose kind is fixed by the "type" argument given to newInstance.
 * initVariables wires the page-state layout and the adapter, and lazyLoad starts the first
 * refresh. Each refresh or load-more calls onLoad, which picks the query by type and writes the
 * results into the shared data list. refreshByKeyword and refreshByScope change the query inputs
 * and then trigger a refresh. Paging starts at defaultValue's 1: a page equal to that default
 * replaces the list, and later pages append to it.
 */
package com.ellenia.chaomeng.module.order

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.order.OrderCenterItem
import com.ellenia.chaomeng.data.entity.order.RespOrderCenter
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.vlayout.OrderCenterChildAdapter
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.github.evnevan.android.adapter.FastListCreator
import io.github.evnevan.android.collections.DiffObservableList
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.databinding.PageStateObservable
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.load.Pager
import io.github.evnevan.android.load.RefreshLoadListener
import io.github.evnevan.android.load.RefreshWithLoadMoreAdapter
import io.github.evnevan.android.widget.PageState
import io.github.evnevan.android.widget.PageStateLayout
import io.github.evnevan.pomelo.NetworkManager
import kotlin.LazyThreadSafetyMode

/**
 * @Describe 订单中心
 */
class OrderCenterChildFragment : AbstractFragment<ViewDataBinding>(),
    RefreshLoadListener {

    /**
     * The type constants are read back from arguments in initVariables and onLoad; the scope
     * constants are sent as the first query argument.
     */
    companion object {
        const val ALL_ORDER = 0 //全部订单
        const val CANCEL_ORDER = 1 //取消订单
        const val REPORT_ORDER = 2 //报备订单

        const val SCOPE_TODAY = 1 //近一天
        const val SCOPE_WEEK = 2 //近一周
        const val SCOPE_MONTH = 3 //近一月

        @JvmStatic
        fun newInstance(type: Int) = OrderCenterChildFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }

    }

    private lateinit var pageStateObservable: PageStateObservable

    private val refreshLayout: SmartRefreshLayout by FindViewById(R.id.refreshLayout)
    private val pageStateLayout: PageStateLayout by FindViewById(R.id.pageStateLayout)
    private val recyclerView: RecyclerView by FindViewById(R.id.recyclerView)

    override fun getResId(): Int = R.layout.fragment_order_center_child

    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        container.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ui_undefined_color_ededed))
        // Must be set before any load, because onLoad's subscriber reads this lateinit field.
        pageStateObservable = PageStateObservable(pageStateLayout, PageState.ORIGIN)

        // ObservableField only notifies when the value changes, so setting the same keyword twice
        // does not refresh again.
        ketword.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                refreshLayout.autoRefresh()
            }
        })

        // arguments!! throws if the fragment was created without newInstance.
        val type = arguments!!.getInt("type")
        if(type == 1) {
            RxBroadcast(this).register("com.ellenia.chaomeng.report_order")
                .subscribe { refreshLayout.autoRefresh() }
        }

        // The adapter shows the same data list that onLoad updates; its flag is true only for the
        // report-order type.
        FastListCreator.createCommonAdapter(applicationContext)
            .addAdapter(OrderCenterChildAdapter(data, type == REPORT_ORDER))
            .setOnLoadListener(this)
            .hasConsistItemType()
            .bind(recyclerView, refreshLayout)
    }

    /**
     * Only the all-orders query reads this; the cancelled and report lists always send
     * SCOPE_MONTH.
     */
    private var scope = SCOPE_TODAY

    /**
     * Resolved on first use without synchronization, so first access must come from a single
     * thread.
     */
    private val orderService by lazy(mode = LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
    }
    /**
     * Rows are matched by id and compared by equals, so an update changes or moves rows rather
     * than rebuilding the whole list.
     */
    private val data =
        DiffObservableList<OrderCenterItem>(object : DiffUtil.ItemCallback<OrderCenterItem>() {
            override fun areItemsTheSame(
                oldItem: OrderCenterItem,
                newItem: OrderCenterItem
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: OrderCenterItem,
                newItem: OrderCenterItem
            ): Boolean {
                return oldItem == newItem
            }
        })

    override fun onLoad(
        adapters: RefreshWithLoadMoreAdapter,
        pager: Pager
    ) {
        // The second query argument is 0, 1 or 2, matching the type, and every query asks for 10
        // items of the page in pager.value.
        val observable = when (arguments!!.getInt("type")) {
            ALL_ORDER -> orderService.queryUserOrderList(
                scope,
                0,
                ketword.get() ?: "",
                pager.value as Int,
                10
            )
            CANCEL_ORDER -> orderService.queryUserOrderList(SCOPE_MONTH, 1, ketword.get() ?: "", pager.value as Int, 10)
            REPORT_ORDER -> orderService.queryUserOrderList(SCOPE_MONTH, 2, ketword.get() ?: "", pager.value as Int, 10)
            else -> throw IllegalArgumentException("")
        }

        observable
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespOrderCenter>>(
                adapters,
                pageStateObservable
            ) {
                // A null or empty items list is reported to the base Subscriber as an empty
                // response.
                override fun testRespEmpty(resp: BaseResponse<RespOrderCenter>): Boolean {
                    return resp.data.items.isNullOrEmpty()
                }

                override fun doOnSuccess(
                    resp: BaseResponse<RespOrderCenter>,
                    pager: Pager
                ) {
                    val items: List<OrderCenterItem> = resp.data.items ?: emptyList()

                    // Example: page 1 replaces the list with the returned ten items; page 2 copies
                    // the current ten, appends the new ones and diffs up to twenty rows against
                    // the old list.
                    if (pager.value == pager.defaultValue) {
                        data.update(items)
                    } else {
                        val newData = data.toMutableList()
                        newData.addAll(items)
                        data.update(newData)
                    }

                    // The base handling runs only after data already holds the new items.
                    super.doOnSuccess(resp, pager)
                }

            })
    }

    override fun lazyLoad(container: View) {
        refreshLayout.autoRefresh()
    }

    /**
     * The scope is stored before the refresh so the next onLoad reads it.
     */
    fun refreshByScope(scope: Int) {
        this.scope = scope

        refreshLayout.autoRefresh()
    }

    /**
     * Holds the search keyword; a null value is sent as an empty string in each query.
     */
    private val ketword = ObservableField<String>()

    //根据关键字进行搜索
    fun refreshByKeyword(keyword: String) {
        ketword.set(keyword)
    }

    /**
     * onLoad casts pager.value to Int, so this start value must stay an Int.
     */
    override fun defaultValue(): Any {
        return 1
    }

}
