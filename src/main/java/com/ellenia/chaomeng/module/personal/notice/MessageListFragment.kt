package com.ellenia.chaomeng.module.personal.notice

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.notice.ListItem
import com.ellenia.chaomeng.data.entity.notice.RespNotice
import com.ellenia.chaomeng.data.remote.NoticeService
import com.ellenia.chaomeng.module.vlayout.NoticeAdapter
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.routeNotiiceDetail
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

class MessageListFragment : AbstractFragment<ViewDataBinding>(), RefreshLoadListener {
    private lateinit var creator: FastListCreator
    internal lateinit var pageState: PageStateObservable
    override fun getResId(): Int = R.layout.include_refresh_layout

    companion object {
        const val TYPE_SYSTEM_NOTICE = 0
        const val TYPE_IMPORTANT_NOTICE = 1
        const val TYPE_ACTIVITY_NOTICE = 2
        const val TYPE_ALL_NOTICE = 99

        fun newInstance(type: Int): MessageListFragment =
            MessageListFragment().apply {
                arguments = Bundle().apply { putInt("type", type) }
            }
    }

    private val refreshLayout: SmartRefreshLayout by FindViewById(R.id.refreshLayout)
    private val pageStateLayout: PageStateLayout by FindViewById(R.id.pageStateLayout)
    private val recyclerView: RecyclerView by FindViewById(R.id.recycler_view)
    private val noticeService by lazy {
        getComponentService(NetworkManager::class.java).getService(NoticeService::class.java)
    }

    /**
     * Items are matched by id and redrawn when equals reports any change.
     */
    private val list = DiffObservableList<ListItem>(object : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(preItem: ListItem, curItem: ListItem): Boolean =
            curItem.id == preItem.id

        override fun areContentsTheSame(preItem: ListItem, curItem: ListItem): Boolean =
            curItem == preItem

    })

    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        container.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.ui_undefined_color_ededed))
        creator = FastListCreator.createCommonAdapter(applicationContext)
            .useWrapperLayoutManager()
            .hasConsistItemType()
            .setOnLoadListener(this)
            .addAdapter(NoticeAdapter(list) { i, _ ->
                routeNotiiceDetail(list[i].id.toString())
            })
            .bind(recyclerView, refreshLayout)

        pageState = PageStateObservable(pageStateLayout, PageState.ORIGIN)

        // On a "onMessageNotice" broadcast, the pager is reset to the first page so the reload
        // replaces the list instead of appending to it.
        RxBroadcast(this).register("onMessageNotice").subscribe {
            creator.refreshLoadMoreAdapter.pager.reset()
            request(creator.refreshLoadMoreAdapter, creator.refreshLoadMoreAdapter.pager)
        }
    }

    fun request(adapters: RefreshWithLoadMoreAdapter, pager: Pager, onlyRefreshCount: Boolean = false) {
        // Requires creation through newInstance. A missing "type" key reads as 0, which is
        // TYPE_SYSTEM_NOTICE.
        val type = arguments!!.getInt("type")
        // The cast relies on defaultValue returning an Int, so pages are numbered from 1.
        noticeService.queryMessageList(type, pager.value as Int)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : RefreshWithLoadMoreAdapter.Subscriber<BaseResponse<RespNotice>>(adapters) {
                // fewer than 10 items means there is no further page
                override fun testRespEmpty(resp: BaseResponse<RespNotice>): Boolean {
                    // A null list counts as zero items, so it is also treated as the last page.
                    return resp.data.list?.size ?: 0 < 10
                }

                override fun doOnSuccess(resp: BaseResponse<RespNotice>, pager: Pager) {
                    // The host activity must be a MessageActivity, or this cast throws.
                    with(requireActivity() as MessageActivity) {
                        // All four counts go to the activity on every response, whichever tab made
                        // the request.
                        updateTabCount(type, mutableMapOf<Int, Int?>().also {
                            it[MessageListFragment.TYPE_ALL_NOTICE] = resp.data.countAll
                            it[MessageListFragment.TYPE_SYSTEM_NOTICE] = resp.data.countSys
                            it[MessageListFragment.TYPE_IMPORTANT_NOTICE] = resp.data.countIm
                            it[MessageListFragment.TYPE_ACTIVITY_NOTICE] = resp.data.countAct
                        })
                    }

                    // When onlyRefreshCount is set, only the tab counts are updated and the method
                    // returns before super.doOnSuccess.
                    if (onlyRefreshCount) {
                        return
                    }

                    // The first page replaces the list. An empty first page shows NO_DATA and
                    // leaves the current items as they are.
                    if (pager.value == pager.defaultValue) {
                        if (resp.data.list.isNullOrEmpty()) {
                            pageState.setPageState(PageState.NO_DATA)
                        } else {
                            list.update(resp.data.list!!)
                        }
                    } else {
                        // Later pages are appended to a copy, so the diff runs against the full
                        // combined list. An empty page changes nothing.
                        val newList = list.toMutableList()
                        if (!resp.data.list.isNullOrEmpty()) {
                            newList.addAll(resp.data.list!!)
                            list.update(newList)
                        }
                    }

                    super.doOnSuccess(resp, pager)
                }
            })
    }

    override fun onLoad(adapters: RefreshWithLoadMoreAdapter, pager: Pager) {
        request(adapters, pager)
    }

    override fun lazyLoad(container: View) {
        refreshLayout.autoRefresh()
    }

    override fun defaultValue(): Any {
        return 1
    }

    var willRefresh: Boolean = false
    /**
     * A hidden tab only sets a flag. The refresh runs when it next becomes visible.
     */
    fun onReadMessage() {
        if (isVisible) {
            refreshLayout.autoRefresh()
        } else {
            willRefresh = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // isAdded is checked because the visibility hint can arrive before the fragment is
        // attached.
        if(isVisibleToUser && isAdded && willRefresh) {
            refreshLayout.autoRefresh()
            willRefresh = false
        }
    }

}
