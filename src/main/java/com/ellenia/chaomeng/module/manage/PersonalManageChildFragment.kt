/*
 * Shows one of three paged lists for a selected store (riders, uncompleted orders or pending
 * reviews), chosen by the "type" argument that the companion factory methods put in the arguments
 * bundle. initVariables reads that type, builds the matching sub-adapter, subscribes to broadcasts
 * that restart loading, and binds the list to the refresh layout with this fragment as load
 * listener. Each refresh or load-more ends in onLoad, which sends the request matching the type,
 * asking for pages of 10 rows. Loading waits until refreshByStore has set a store, and
 * refreshByStore or refreshByKeyword triggers a fresh auto refresh.
 */
package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespStorePendingReview
import com.ellenia.chaomeng.data.entity.user.RespStoreRider
import com.ellenia.chaomeng.data.entity.user.RespStoreUnCompleteOrder
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.vlayout.StoreManageAdapter
import com.ellenia.chaomeng.module.vlayout.StoreOrderNotCompleteAdapter
import com.ellenia.chaomeng.module.vlayout.StorePendingReviewAdapter
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.FastListCreator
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

import java.util.Collections

class PersonalManageChildFragment : AbstractFragment<ViewDataBinding>(), RefreshLoadListener {
    override fun getResId(): Int = R.layout.fragment_child_personal_manage

    private val refreshLayout by FindViewById<SmartRefreshLayout>(R.id.refreshLayout)

    private lateinit var pageStateObservable: PageStateObservable

    private val pageStateLayout by FindViewById<PageStateLayout>(R.id.pageStateLayout)

    private val recyclerView by FindViewById<RecyclerView>(R.id.recycle_view)

    lateinit var adapter: AbstractSubAdapter

    override fun initVariables(root: View, savedInstanceState: Bundle?) {
        // arguments!! throws if the fragment was not built by a factory method, and getInt returns
        // 0 for a missing key, which falls to the else branch below and throws.
        val type = arguments!!.getInt("type")

        root.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.ui_undefined_color_ededed
            )
        )

        // lateinit and handed to every Subscriber in onLoad, so it has to be set here before the
        // list is bound and any load can start.
        pageStateObservable = PageStateObservable(pageStateLayout, PageState.ORIGIN)

        when (type) {
            TYPE_SHOP_MANAGE -> {
                // Each type listens for its own broadcast actions, and each action only calls
                // autoRefresh, which reloads through onLoad.
                RxBroadcast(this).register("com.ellenia.chaomeng.delivery_user_store_chage")
                    .subscribe {
                        refreshLayout.autoRefresh()
                    }

                adapter = StoreManageAdapter()
            }
            TYPE_ORDER_INFO -> {
                RxBroadcast(this)
                    .register(
                        "com.ellenia.chaomeng.delivery_manage_cancel_order",
                        "com.ellenia.chaomeng.delivery_manage_transform_order"
                    )
                    .subscribe {
                        refreshLayout.autoRefresh()
                    }

                adapter = StoreOrderNotCompleteAdapter()
            }
            TYPE_PENDING_REVIEW -> {
                RxBroadcast(this)
                    .register(
                        "com.ellenia.chaomeng.delivery_order_state_change",
                        "com.ellenia.chaomeng.delivery_user_state_change"
                    ).subscribe {
                        refreshLayout.autoRefresh()
                    }

                adapter = StorePendingReviewAdapter()
            }
            else -> {
                throw IllegalArgumentException("type : $type is illegal !")
            }
        }

        // The observer is tied to this fragment's lifecycle. Every new store restarts loading, and
        // only the shop-manage adapter is also told which store is selected.
        storeInfo.observe(this, Observer {
            refreshLayout.autoRefresh()

            // Copies the mutable lateinit property into a local so that the `is` check can
            // smart-cast it; Kotlin won't smart-cast a var property.
            val adapter = adapter
            if (adapter is StoreManageAdapter) {
                adapter.setSelectStore(it)
            }
        })

        // Only triggers a refresh. onLoad does not read this value and takes its search text from
        // the hosting activity instead.
        keyword.observe(this, Observer {
            refreshLayout.autoRefresh()
        })

        // Needs adapter to be assigned, which the when above guarantees because every other type
        // throws first.
        FastListCreator.createCommonAdapter(requireContext())
            .addAdapter(adapter)
            .setOnLoadListener(this)
            .hasConsistItemType()
            .bind(recyclerView, refreshLayout)
    }

    /**
     * Returns an Int, which matches the `pager.value as Int` casts in onLoad; a non-Int pager
     * value there would throw ClassCastException.
     */
    override fun defaultValue(): Any {
        return 1
    }

    /**
     * Stays empty until refreshByStore sets it, and onLoad issues no request while it is null.
     */
    var storeInfo = MutableLiveData<StoreInfo>()
    var keyword = MutableLiveData<String>()

    override fun onLoad(adapters: RefreshWithLoadMoreAdapter, pager: Pager) {
        // The cast throws ClassCastException unless the host is PersonalManageActivity. A null
        // keyword is sent as an empty string.
        val shopInfo =
            (requireActivity() as PersonalManageActivity).keyword() ?: ""

        // nothing is loaded until a store has been selected
        val selectStoreInfo = storeInfo.value ?: return

        // Reads the type again, so the branch taken here always matches the adapter class created
        // in initVariables, and the casts below hold.
        when (arguments!!.getInt("type")) {
            TYPE_SHOP_MANAGE -> {
                // Arguments are keyword, store id, current page value and page size 10.
                userService.queryRiders(
                    shopInfo,
                    selectStoreInfo.storeId,
                    pager.value as Int,
                    10
                )
                    .compose(observableBindLifecycleWithSwitchSchedule())
                    .subscribe(object :
                        RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespStoreRider>>(
                            adapters, pageStateObservable
                        ) {
                        // A null items list counts as empty, the same as a list with no rows.
                        // resp.data itself is dereferenced without a null check.
                        override fun testRespEmpty(resp: BaseResponse<RespStoreRider>): Boolean {
                            val items = resp.data.items
                            return items.isNullOrEmpty()
                        }

                        override fun doOnSuccess(
                            resp: BaseResponse<RespStoreRider>,
                            pager: Pager
                        ) {
                            // Passes false when the pager is at its default value and true
                            // otherwise. For example, with a default of 1, page 1 passes false and
                            // scrolls to the top, while page 2 passes true and keeps the scroll
                            // position.
                            if (pager.value == pager.defaultValue) {
                                (adapter as StoreManageAdapter).update(
                                    resp.data.items ?: Collections.emptyList(),
                                    false
                                )
                                recyclerView.scrollToPosition(0)
                            } else {
                                (adapter as StoreManageAdapter).update(
                                    resp.data.items ?: Collections.emptyList(),
                                    true
                                )
                            }

                            // Runs after the adapter update, handing the response to the base
                            // Subscriber built with adapters and pageStateObservable.
                            super.doOnSuccess(resp, pager)
                        }
                    })
            }
            // Same flow as the rider branch but for uncompleted orders, and it casts to the
            // adapter class created for TYPE_ORDER_INFO.
            TYPE_ORDER_INFO -> {
                userService.queryStoreUnCompleteOrders(
                    shopInfo,
                    selectStoreInfo.storeId,
                    pager.value as Int,
                    10
                )
                    .compose(observableBindLifecycleWithSwitchSchedule())
                    .subscribe(object :
                        RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespStoreUnCompleteOrder>>(
                            adapters,
                            pageStateObservable
                        ) {
                        override fun testRespEmpty(resp: BaseResponse<RespStoreUnCompleteOrder>): Boolean {
                            val items = resp.data.items
                            return items.isNullOrEmpty()
                        }

                        override fun doOnSuccess(
                            resp: BaseResponse<RespStoreUnCompleteOrder>,
                            pager: Pager
                        ) {
                            // Same first-page rule as the rider branch: false plus scroll to top
                            // at the default value, true on later pages.
                            if (pager.value == pager.defaultValue) {
                                (adapter as StoreOrderNotCompleteAdapter).update(
                                    resp.data.items ?: Collections.emptyList(),
                                    false
                                )
                                recyclerView.scrollToPosition(0)
                            } else {
                                (adapter as StoreOrderNotCompleteAdapter).update(
                                    resp.data.items ?: Collections.emptyList(),
                                    true
                                )
                            }

                            super.doOnSuccess(resp, pager)
                        }
                    })
            }
            // Same flow for the approval list, and it casts to the adapter created for
            // TYPE_PENDING_REVIEW.
            TYPE_PENDING_REVIEW -> {
                userService.queryStoreApprovalList(
                    shopInfo,
                    selectStoreInfo.storeId,
                    pager.value as Int,
                    10
                )
                    .compose(observableBindLifecycleWithSwitchSchedule())
                    .subscribe(object :
                        RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespStorePendingReview>>(
                            adapters,
                            pageStateObservable
                        ) {
                        override fun testRespEmpty(resp: BaseResponse<RespStorePendingReview>): Boolean {
                            val items = resp.data.items
                            return items.isNullOrEmpty()
                        }

                        override fun doOnSuccess(
                            resp: BaseResponse<RespStorePendingReview>,
                            pager: Pager
                        ) {

                            // Same first-page rule as the other branches: false plus scroll to top
                            // at the default value, true on later pages.
                            if (pager.value == pager.defaultValue) {
                                (adapter as StorePendingReviewAdapter).update(
                                    resp.data.items ?: Collections.emptyList(),
                                    false
                                )
                                recyclerView.scrollToPosition(0)
                            } else {
                                (adapter as StorePendingReviewAdapter).update(
                                    resp.data.items ?: Collections.emptyList(),
                                    true
                                )
                            }

                            super.doOnSuccess(resp, pager)
                        }
                    })
            }
            else -> {
                // Can only be reached for a type that initVariables would already have rejected,
                // so in practice this line is a guard.
                throw IllegalArgumentException("type : ${arguments!!.getInt("type")} is illegal !")
            }
        }
    }

    /**
     * Sets LiveData.value, which must happen on the main thread. The refresh it causes reaches the
     * observer in initVariables only while this fragment is active.
     */
    fun refreshByKeyword(keyword: String) {
        this.keyword.value = keyword
    }

    /**
     * The new store reaches onLoad through storeInfo.value, and the observer in initVariables then
     * refreshes the list; for the shop-manage type it also marks the store as selected.
     */
    fun refreshByStore(store: StoreInfo) {
        this.storeInfo.value = store
    }

    /**
     * Resolved on first use, which is the first onLoad that gets past the store check.
     */
    val userService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    /**
     * Private, so a valid "type" can only come from the three factory methods below.
     */
    companion object {
        private const val TYPE_SHOP_MANAGE = 1
        private const val TYPE_ORDER_INFO = 2
        private const val TYPE_PENDING_REVIEW = 3

        /**
         * Puts the type in the arguments bundle rather than a field, so initVariables and onLoad
         * can read it back after the fragment is recreated.
         */
        fun newShopManageFragment(): PersonalManageChildFragment {
            val personalManageFragment = PersonalManageChildFragment()
            val bundle = Bundle()
            bundle.putInt("type", TYPE_SHOP_MANAGE)
            personalManageFragment.arguments = bundle
            return personalManageFragment
        }

        fun newOrderInfoFragment(): PersonalManageChildFragment {
            val personalManageFragment = PersonalManageChildFragment()
            val bundle = Bundle()
            bundle.putInt("type", TYPE_ORDER_INFO)
            personalManageFragment.arguments = bundle
            return personalManageFragment
        }

        fun newPendingReview(): PersonalManageChildFragment {
            val personalManageFragment = PersonalManageChildFragment()
            val bundle = Bundle()
            bundle.putInt("type", TYPE_PENDING_REVIEW)
            personalManageFragment.arguments = bundle
            return personalManageFragment
        }
    }
}
