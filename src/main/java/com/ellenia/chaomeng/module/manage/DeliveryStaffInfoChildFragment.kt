/*
 * Shows one delivery staff member's order counts or online-time records, depending on the "type"
 * argument set by the companion factories. initVariables binds the matching adapter to the
 * recycler and refresh layout, with this fragment as the load listener. Each refresh or load-more
 * calls onLoad, which queries UserService with the pager's page and the hosting
 * DeliveryStaffInfoActivity's current time. On success it stores the response total for total(),
 * asks the activity to update its label while this fragment is visible, and replaces or extends
 * the backing list. The arguments must be set before initVariables or onLoad runs.
 */
package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.OnlineTime
import com.ellenia.chaomeng.data.entity.user.OrderCount
import com.ellenia.chaomeng.data.entity.user.RespOrderCount
import com.ellenia.chaomeng.data.entity.user.RespWorkTime
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.vlayout.OrderCountAdapter
import com.ellenia.chaomeng.module.vlayout.WorkDurationAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.github.evnevan.android.adapter.FastListCreator
import io.github.evnevan.android.collections.DiffObservableList
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.load.Pager
import io.github.evnevan.android.load.RefreshLoadListener
import io.github.evnevan.android.load.RefreshWithLoadMoreAdapter
import io.github.evnevan.pomelo.NetworkManager
import kotlin.LazyThreadSafetyMode

class DeliveryStaffInfoChildFragment : AbstractFragment<ViewDataBinding>(),
  RefreshLoadListener {

  private val refreshLayout: SmartRefreshLayout by FindViewById(
    id = R.id.refreshLayout
  )
  private val recyclerView: RecyclerView by FindViewById(
    id = R.id.recyclerView
  )

  private val userService: UserService by lazy {
    getComponentService<NetworkManager>().getService(UserService::class.java)
  }

  override fun getResId() = R.layout.fragment_delivery_staff_info_child

  /**
   * Latest total from the most recent successful response, as a string; it stays empty until the
   * first load succeeds.
   */
  var total: String = ""

  override fun initVariables(container: View, savedInstanceState: Bundle?) {
    // arguments!! throws if the fragment was not built by a factory. A type other than the two
    // constants binds no adapter, so nothing loads.
    when (arguments!!.getInt("type")) {
      TYPE_ORDER_COUNT -> {
        // The adapter is given the orderCountDate list itself, so later update calls on that list
        // change what the recycler shows.
        FastListCreator.createCommonAdapter(getApplicationContext())
          .addAdapter(OrderCountAdapter(orderCountDate))
          .hasConsistItemType()
          .setOnLoadListener(this)
          .bind(recyclerView, refreshLayout)
      }
      TYPE_ONLINE_TIME -> {
        FastListCreator.createCommonAdapter(getApplicationContext())
          .addAdapter(WorkDurationAdapter(onlineData, 1))
          .hasConsistItemType()
          .setOnLoadListener(this)
          .bind(recyclerView, refreshLayout)
      }
    }
  }

  override fun onLoad(adapters: RefreshWithLoadMoreAdapter, pager: Pager) {
    // Falls back to an empty userId when the argument is absent.
    val userIdArg = arguments!!.getString("userId", "")
    when (arguments!!.getInt("type")) {
      TYPE_ORDER_COUNT -> {
        // The page number is cast from the pager value; it starts at 1 from defaultValue, and each
        // request asks for 10 items.
        val page = pager.value as Int
        val activity = requireActivity() as DeliveryStaffInfoActivity
        val currentTime = activity.getCurrentTime()
        userService.queryOrderCount(userIdArg, currentTime, page, 10)
          .compose(observableBindLifecycleWithSwitchSchedule())
          .subscribe(object : RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespOrderCount>>(adapters) {
            override fun testRespEmpty(resp: BaseResponse<RespOrderCount>): Boolean {
              return resp.data.items.isNullOrEmpty()
            }

            override fun doOnSuccess(resp: BaseResponse<RespOrderCount>, pager: Pager) {
              total = resp.data.total.toString()
              // Only a fragment that is currently shown to the user pushes its new total to the
              // activity label, so a finished load in a hidden sibling does not call setLabel.
              if (isVisible && userVisibleHint) {
                val activity = requireActivity() as DeliveryStaffInfoActivity
                activity.setLabel()
              }
              // The first page (value 1) replaces the list; any later page appends to a copy. For
              // example, 10 shown rows plus 10 new rows on page 2 give 20. A null items list
              // counts as empty here and as an empty response in testRespEmpty.
              if (page != (pager.getDefaultValue() as? Int)) {
                orderCountDate.update(orderCountDate.toMutableList()
                  .apply {
                    addAll(resp.data.items ?: emptyList())
                  })
              } else {
                orderCountDate.update(resp.data.items ?: emptyList())
              }
              super.doOnSuccess(resp, pager)
            }
          })
      }
      TYPE_ONLINE_TIME -> {
        val page = pager.value as Int
        val activity = requireActivity() as DeliveryStaffInfoActivity
        val currentTime = (activity.getCurrentTime())
        // Unlike the order-count query, this one also passes the logged-in user's id from
        // UserRepository, and sends the time as a string.
        userService.queryWorkDuration(UserRepository.getInstance().getUserId(), userIdArg,currentTime.toString(),page, 10)
          .compose(observableBindLifecycleWithSwitchSchedule())
          .subscribe(object : RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespWorkTime>>(adapters) {
            override fun testRespEmpty(resp: BaseResponse<RespWorkTime>): Boolean {
              return resp.data.workData.isNullOrEmpty()
            }

            override fun doOnSuccess(resp: BaseResponse<RespWorkTime>, pager: Pager) {
              // totalHours is stored as it comes, while the order total goes through toString.
              total = resp.data.totalHours
              if (isVisible && userVisibleHint) {
                val activity = requireActivity() as DeliveryStaffInfoActivity
                activity.setLabel()
              }
              // Same replace-or-append rule as the order list: page 1 replaces onlineData, later
              // pages add to a copy of it.
              if (page != (pager.getDefaultValue() as? Int)) {
                onlineData.update(onlineData.toMutableList()
                  .apply {
                    addAll(resp.data.workData ?: emptyList())
                  })
              } else {
                onlineData.update(resp.data.workData ?: emptyList())
              }
              super.doOnSuccess(resp, pager)
            }
          })
      }
    }
  }

  /**
   * Supplies the first page value; onLoad compares against it to tell a fresh load from a
   * load-more.
   */
  override fun defaultValue(): Any = 1

  override fun lazyLoad(container: View) {
    // Starts a refresh through the refresh layout bound in initVariables, which leads to onLoad.
    refresh()
  }

  /**
   * 刷新数据
   */
  fun refresh() {
    refreshLayout.autoRefresh()
  }

  /**
   * 返回当前统计项的合计值
   */
  fun total(): String {
    return total
  }

  companion object {
    /**
     * Values stored under "type" and read back in initVariables and onLoad.
     */
    private const val TYPE_ORDER_COUNT = 0x1
    private const val TYPE_ONLINE_TIME = 0x2

    fun newOrderCountFragment(userId: String): DeliveryStaffInfoChildFragment {
      val fragment = DeliveryStaffInfoChildFragment()
      val bundle = Bundle()
      bundle.putInt("type", TYPE_ORDER_COUNT)
      bundle.putString("userId", userId)
      fragment.arguments = bundle
      return fragment
    }

    fun newOnlineTimeFragment(userId: String): DeliveryStaffInfoChildFragment {
      val fragment = DeliveryStaffInfoChildFragment()
      val bundle = Bundle()
      bundle.putInt("type", TYPE_ONLINE_TIME)
      bundle.putString("userId", userId)
      fragment.arguments = bundle
      return fragment

    }
  }

  /**
   * Items count as the same only when fully equal, so a record whose fields change is diffed as a
   * removal plus an insertion rather than as an update. The lazy is unsynchronized.
   */
  val onlineData: DiffObservableList<OnlineTime> by lazy(LazyThreadSafetyMode.NONE) {
    DiffObservableList<OnlineTime>(object : DiffUtil.ItemCallback<OnlineTime>() {
      override fun areItemsTheSame(preItem: OnlineTime, curItem: OnlineTime): Boolean = preItem == curItem

      override fun areContentsTheSame(preItem: OnlineTime, curItem: OnlineTime): Boolean = preItem == curItem
    })
  }
  val orderCountDate: DiffObservableList<OrderCount> by lazy(LazyThreadSafetyMode.NONE) {
    DiffObservableList<OrderCount>(object : DiffUtil.ItemCallback<OrderCount>() {
      override fun areItemsTheSame(preItem: OrderCount, curItem: OrderCount): Boolean {
        // Rows are matched by riderId and compared by full equality, so the same rider with new
        // counts is diffed as a content change.
        return preItem.riderId == curItem.riderId
      }

      override fun areContentsTheSame(preItem: OrderCount, curItem: OrderCount): Boolean {
        return preItem == curItem
      }
    })
  }

}
