/*
 * Shows a paged, pull-to-refresh list of orders whose data, paging and dialog events all come from
 * OrderModel. The factory methods store "type", "sortType" and "whiteRefreshHeader" in the
 * arguments, and initVariables reads them to configure the model, build the list adapter chain
 * into creator, and then subscribe to LiveData and app broadcasts. Model LiveData opens dialogs,
 * sends broadcasts or scrolls the list. Broadcasts relevant to this list's type reload it quietly
 * through withoutPullDownRefresh, while the first load comes from lazyLoad calling autoRefresh.
 */
package com.ellenia.chaomeng.module.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.order.TransformOrderDialogFragment
import com.ellenia.chaomeng.module.vlayout.OrderAdapter
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.routeDetail
import com.ellenia.chaomeng.widget.OrderRefreshHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.adapter.FastListCreator
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.widget.PageStateLayout
import io.github.evnevan.pomelo.AndroidSubscriber

import android.net.Uri

import kotlin.jvm.JvmStatic

class OrderListFragment : AbstractFragment<ViewDataBinding>(), View.OnClickListener {

    /**
     * Keeps the base class's inflated view but clears its background so the host's background
     * shows through.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundResource(android.R.color.transparent)
        return view
    }

    companion object {

        /**
         * Only "type" is stored, so initVariables reads sortType as -1 and leaves the model's sort
         * untouched.
         */
        @JvmStatic
        fun newInstance(type: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Passing -1 as sortType behaves exactly like the single-argument factory.
         */
        @JvmStatic
        fun newInstance(type: Int, sortType: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("sortType", sortType)
            fragment.arguments = bundle
            return fragment
        }


        /**
         * Also sets whiteRefreshHeader, which makes initVariables replace the refresh header with
         * OrderRefreshHeader.
         */
        @JvmStatic
        fun newWhiteRefreshInstance(type: Int, sortType: Int = -1): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("sortType", sortType)
            bundle.putBoolean("whiteRefreshHeader", true)
            fragment.arguments = bundle
            return fragment
        }

    }

    private val refreshLayout by FindViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private val pageStateLayout by FindViewById<PageStateLayout>(R.id.pageStateLayout)
    private val recyclerView by FindViewById<RecyclerView>(R.id.recyclerView)
    private val personalOrderTipStub by FindViewById<ViewStub>(R.id.personalOrderTip)
    /**
     * Stays null until the first "order_personal" broadcast inflates the stub; its generated id is
     * kept in personalOrderTipStubId, which is 0 until then, so onClick can recognise the tip.
     */
    private var personalOrderTipStubView: View? = null
    private var personalOrderTipStubId: Int = 0

    val model: OrderModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(OrderModel::class.java)
    }

    override fun getResId(): Int {
        return R.layout.fragment_order_list
    }

    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        // Throws if the fragment was built without arguments; a missing "type" falls back to 1.
        val type = arguments!!.getInt("type", 1)
        model.setLoadStatus(type)

        val sortType = arguments!!.getInt("sortType", -1)
        if (sortType != -1) {
            model.setSortType(sortType)
        }

        if (arguments!!.getBoolean("whiteRefreshHeader", false)) {
            refreshLayout.setRefreshHeader(OrderRefreshHeader(requireContext()))
        }

        // The adapter reads model.orderList directly, so a click at index i opens the detail for
        // orderList[i]. The model is the load listener, so refresh and load-more on refreshLayout
        // call back into it.
        creator = FastListCreator
            .createCommonAdapter(requireContext())
            .addAdapter(OrderAdapter(requireActivity() as AppCompatActivity, model.orderList, model, { index, _, _ ->
                val orderItem = model.orderList[index]
                routeDetail(orderItem.id, orderItem.orderNo)
            }))
            .hasConsistItemType()
            .setOnLoadListener(model)
            .bind(recyclerView, refreshLayout)

        // Called after creator is assigned, because the broadcast handlers registered here call
        // withoutPullDownRefresh, which reads creator.
        subscribeOnUI()
    }

    private fun subscribeOnUI() {
        // The pair's first value picks the direct-transform dialog or the normal one, and the
        // second is handed to it. The dialog's boolean result maps true to operate_type 6 and
        // false to 7, and the type-1 handler below reloads on either value.
        model.orderTransform.observe(this, Observer {
            if (it != null) {
                val transformOrderFragment = if (it.first) {
                    TransformOrderDialogFragment.newDirectTransformOrder(it.second) {
                        val operateType = if (it) 6 else 7
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to operateType)
                    }
                } else {
                    TransformOrderDialogFragment.newInstance(it.second) {
                        val operateType = if (it) 6 else 7
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to operateType)
                    }
                }
                transformOrderFragment.show(parentFragmentManager, TransformOrderDialogFragment::class.java.simpleName)
            }
        })

        model.selfDeliveryLiveData.observe(this, Observer {
            SelfDeliveryDialogFragment.newInstance(it.orderId, it.orderNo, it.list)
                .show(parentFragmentManager, SelfDeliveryDialogFragment::class.java.name)
        })

        // Each completed refresh asks listeners of refresh_order_count to update their order
        // counts.
        model.refreshCompleteLiveData.observe(this, Observer {
            RxBroadcast.sendBordCast("com.ellenia.chaomeng.refresh_order_count")

        })

        model.scrollTopLiveData.observe(this, Observer {
            recyclerView.scrollToPosition(0)
        })

        // The positive button opens the system app-details settings for this package with request
        // code 258. Unlike the other dialogs here, this one is shown with childFragmentManager.
        model.gpsDialogLiveData.observe(this, Observer {
            IOSStyleDialogFragment.newInstance("", "应用需要获取定位权限，请前往开启权限", "确定", onPositiveClickListener = { _, _ ->
                val uri = Uri.parse("package:${Fast4Android.CONTEXT.packageName}")
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)
                startActivityForResult(intent, 258)
            }).show(childFragmentManager, IOSStyleDialogFragment::class.java.name)
        })
        val orderType = arguments!!.getInt("type", 1)

        // One subscriber serves both registrations: an "order_personal" intent shows the tip,
        // inflating the stub only once, and any other action reloads the list quietly.
        val newOrderSubscriber = object : AndroidSubscriber<Intent>() {

            override fun onSuccess(resp: Intent) {
                if (resp.action == "com.ellenia.chaomeng.order_personal") {
                    // 如果不存在该view，创建它并给它添加点击逻辑
                    if (personalOrderTipStubView == null) {
                        personalOrderTipStubId = View.generateViewId()
                        personalOrderTipStubView = personalOrderTipStub.inflate()
                        personalOrderTipStubView!!.id = personalOrderTipStubId
                        personalOrderTipStubView!!.setOnClickListener(this@OrderListFragment)
                    }
                    personalOrderTipStubView!!.visibility = View.VISIBLE
                } else {
                    withoutPullDownRefresh()
                }
            }
        }

        // Type 5 listens only for new orders, and type 1 listens for accepted transfers and
        // personal orders. Every other type registers neither.
        if (orderType == 5) {
            RxBroadcast(this)
                .register("com.ellenia.chaomeng.new_order")
                .subscribe(newOrderSubscriber)
        } else if (orderType == 1) {
            RxBroadcast(this)
                .register("com.ellenia.chaomeng.transform_order_accept", "com.ellenia.chaomeng.order_personal")
                .subscribe(newOrderSubscriber)

        }


        RxBroadcast(this)
            .register("com.ellenia.chaomeng.operate_order")
            .subscribe(object : AndroidSubscriber<Intent>() {
                override fun onSuccess(resp: Intent) {
                    val operateType = resp.getIntExtra("operate_type", -1)
                    // Each list type reloads on its own set of operate types. Type 1 reloads on 1,
                    // 2, 3, 5, 6 and 7, type 2 on 3 and 4, and type 5 on 1. For example,
                    // operate_type 4 reloads only a type-2 list, and list types without a branch
                    // ignore the broadcast.
                    when (orderType) {
                        1 -> {
                            if (operateType == 1
                                || operateType == 2 || operateType == 3
                                || operateType == 5 || operateType == 6 || operateType == 7
                            ) {
                                withoutPullDownRefresh()
                            }
                        }
                        2 -> {
                            if (operateType == 3 || operateType == 4) {
                                withoutPullDownRefresh()
                            }
                        }

                        5 -> {
                            if (operateType == 1) {
                                withoutPullDownRefresh()
                            }
                        }
                    }
                }

            })

        // Delivery address changes reload every list type.
        RxBroadcast(this)
            .register("com.ellenia.chaomeng.delivery_address_change")
            .subscribe(object : AndroidSubscriber<Intent>() {

                override fun onSuccess(resp: Intent) {
                    withoutPullDownRefresh()
                }

            })

    }

    override fun onClick(v: View) {
        when (v.id) {
            // The tip's id is matched against the stored generated id, since a view id generated
            // at runtime cannot be a when constant.
            personalOrderTipStubId -> {
                personalOrderTipStubView?.visibility = View.GONE
                refreshWithSort()
            }
        }
    }

    /**
     * The first load goes through autoRefresh, so it runs the refresh animation and the model's
     * load listener.
     */
    override fun lazyLoad(container: View) {
        super.lazyLoad(container)
        //init state
        refreshLayout.autoRefresh()
    }

    /**
     * Assigned in initVariables, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var creator: FastListCreator

    /**
     * A null sortType keeps the current sort. needScrollTop is set before the refresh so the model
     * sees it when loading, and the posted scroll runs after pending layout.
     */
    fun refreshWithSort(sortType: Int? = null) {
        if (sortType != null) {
            model.setSortType(sortType)
        }
        model.needScrollTop = true
        refreshLayout.autoRefresh()
        recyclerView.post {
            recyclerView.scrollToPosition(0)
        }
    }

    fun withoutPullDownRefresh() {
        // Resetting the pager first makes the direct onLoad call fetch the first page without
        // showing the pull-down header.
        creator.refreshLoadMoreAdapter.pager.reset()
        model.onLoad(creator.refreshLoadMoreAdapter, creator.refreshLoadMoreAdapter.pager)
    }
}
