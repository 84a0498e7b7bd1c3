/*
 * One page of the online-time screen, showing daily or weekly records depending on the "type"
 * argument set by a factory method. The adapter setup binds the list to the refresh layout and
 * calls onLoad with a pager that starts at 1. onLoad requests ten records for that page, for the
 * month the host activity holds, and then either replaces or extends the observable list. The
 * fragment only works inside OnlineTimeActivity, because onLoad casts its activity to read the
 * month. Loading starts on lazyLoad and whenever the activity calls refresh.
 */
package com.ellenia.chaomeng.module.personal

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.OnlineTime
import com.ellenia.chaomeng.data.remote.UserService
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

class OnlineTimeFragment : AbstractFragment<ViewDataBinding>(), RefreshLoadListener {

    private val refreshLayout by FindViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private val recyclerView by FindViewById<RecyclerView>(R.id.recyclerView)

    private val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    override fun getResId(): Int = R.layout.fragment_online_time

    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        // Throws if the fragment was built without a factory method, because arguments is then
        // null.
        val type = arguments!!.getInt("type")
        FastListCreator.createCommonAdapter(applicationContext)
            .addAdapter(WorkDurationAdapter(data, type))
            .hasConsistItemType()
            .setOnLoadListener(this)
            .bind(recyclerView, refreshLayout)
    }

    override fun onLoad(adapters: RefreshWithLoadMoreAdapter, pager: Pager) {
        // The pager value is assumed to be an Int, which matches defaultValue returning 1.
        val page = pager.value as Int

        val type = arguments!!.getInt("type")
        // Requests pages of 10 records for the month start supplied by the host activity.
        userService.queryOnlineTime(
            (requireActivity() as OnlineTimeActivity).getCurrentTime(),
            page,
            10,
            type
        ).compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<List<OnlineTime>>>(
                adapters
            ) {

                override fun testRespEmpty(resp: BaseResponse<List<OnlineTime>>): Boolean {
                    // A null or empty list is reported to the base subscriber as an empty
                    // response.
                    return resp.data.isNullOrEmpty()
                }

                override fun doOnSuccess(
                    resp: BaseResponse<List<OnlineTime>>,
                    pager: Pager
                ) {
                    super.doOnSuccess(resp, pager)
                    // the first page replaces the list, later pages are appended
                    if (pager.defaultValue !is Int || page != pager.defaultValue) {
                        // Copies the shown items and appends the new page. For example, 10 shown
                        // items plus a second page of 10 gives an update with 20 items.
                        val old = data.toMutableList()
                        old.addAll(resp.data)
                        data.update(old)
                    } else {
                        data.update(resp.data)
                    }
                }
            })
    }

    /**
     * Both callbacks use equality, so two equal records count as the same unchanged item.
     */
    val data = DiffObservableList<OnlineTime>(object : DiffUtil.ItemCallback<OnlineTime>() {
        override fun areItemsTheSame(preItem: OnlineTime, curItem: OnlineTime): Boolean {
            return preItem == curItem
        }

        override fun areContentsTheSame(preItem: OnlineTime, curItem: OnlineTime): Boolean {
            return preItem == curItem
        }
    })

    /**
     * Called by the activity after a month change, so the reload uses the new month.
     */
    fun refresh() {
        refreshLayout.autoRefresh()
    }

    override fun lazyLoad(container: View) {
        refreshLayout.autoRefresh()
    }

    /**
     * The first page number, which doOnSuccess compares against to choose between replacing and
     * appending.
     */
    override fun defaultValue(): Any {
        return 1
    }

    companion object {

        /**
         * Sent to the server as the type and also passed to WorkDurationAdapter.
         */
        const val DAY = 1

        fun newDayInstance(): OnlineTimeFragment {
            val fragment = OnlineTimeFragment()
            val bundle = Bundle()
            bundle.putInt("type", DAY)
            fragment.arguments = bundle
            return fragment
        }

        const val WEEK = 2

        fun newWeekInstance(): OnlineTimeFragment {
            val fragment = OnlineTimeFragment()
            val bundle = Bundle()
            bundle.putInt("type", WEEK)
            fragment.arguments = bundle
            return fragment
        }
    }
}
