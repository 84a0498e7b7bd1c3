/*
 * Lets the user change which stores a rider belongs to. On start it fetches the user info and
 * passes that store list to the adapter, along with the stores the caller marked as selected. The
 * search box narrows the adapter's list by the typed text. Confirm reads the adapter's selection
 * and asks for confirmation in a dialog. On approval it sends the comma-joined store ids with the
 * rider's user id, broadcasts the new selection on success and closes.
 */
package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.vlayout.DeliveryStoreManagerAdapter
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import com.ellenia.chaomeng.view.widget.EditView
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager

/**
 * 修改骑手所属门店
 */
@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class DeliveryStoreManageActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    /**
     * Tapping this frame hides the label and shows the edit field in its place.
     */
    private val inputLayout by FindViewById<FrameLayout>(R.id.inputLayout)

    internal val inputSearchOrder by FindViewById<EditView>(R.id.inputSearchOrder)

    internal val tvSearchLabel by FindViewById<TextView>(R.id.tvSearchLabel)

    private val recyclerView by FindViewById<RecyclerView>(R.id.recyclerView)

    private val tvConfirm by FindViewById<TextView>(R.id.tvConfirm)

    /**
     * Looked up on first use, which here is the store query in initVariables.
     */
    private val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    internal val adapter = DeliveryStoreManagerAdapter()

    override fun getResId(): Int = R.layout.activity_delivery_store_manage

    /**
     * Built without synchronization on first access, which happens from the search box's click and
     * editor-action listeners.
     */
    internal val commonUtil: CommonUtil by lazy(LazyThreadSafetyMode.NONE) {
        CommonUtil(applicationContext)
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        initInputLayout()

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Stores the caller already assigned to the rider. The broadcast sent after a successful
        // update reuses this same key.
        val selectStores = intent.getParcelableArrayListExtra<StoreInfo>("list_select_store_info")
        loadStoreList(selectStores)

        tvConfirm.setOnClickListener {
            val selectStores = adapter.getSelectStores()
            // A null or empty selection only shows a toast, so updateStores is never reached with
            // an empty list.
            if (selectStores == null || selectStores.isEmpty()) {
                ToastUtil.S("您未选择任何门店")
                return@setOnClickListener
            }

            // The update request runs only from the dialog's positive button. Cancelling leaves
            // everything unchanged.
            val fragment =  IOSStyleDialogFragment.newInstance("所属门店", "是否确认更改骑手所属门店", "确认", "取消",
                    onPositiveClickListener = { _, _ ->
                        updateStores(selectStores)
                    })
            fragment.showAllowingStateLoss(supportFragmentManager, IOSStyleDialogFragment::class.java.name)
        }
    }

    /**
     * 初始化搜索框
     */
    private fun initInputLayout() {
        inputLayout.setOnClickListener {
            tvSearchLabel.visibility = View.GONE
            inputSearchOrder.visibility = View.VISIBLE
            // Posted so the focus request and keyboard opening run after the visibility change has
            // been queued and handled.
            inputSearchOrder.post {
                inputSearchOrder.isFocusable = true
                inputSearchOrder.isFocusableInTouchMode = true
                inputSearchOrder.requestFocus()
                commonUtil.openSoftInput(inputSearchOrder)
            }
        }
        // Only the search action filters and closes the keyboard. Returning true marks it handled,
        // while other actions return false and keep their default behaviour.
        inputSearchOrder.setOnEditorActionListener { _, actionId, _ ->
            if (actionId  == EditorInfo.IME_ACTION_SEARCH) {
                adapter.filter(inputSearchOrder.getText().toString())
                commonUtil.closeSoftInput(inputSearchOrder)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun loadStoreList(selectStores: ArrayList<StoreInfo>) {
        // Failures go to AndroidToastSubscriber, so only the success path is written here.
        userService.queryUserInfo().compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserInfo>>() {
                    override fun onSuccess(t: BaseResponse<RespUserInfo>) {
                        // A null store list becomes an empty list, so the adapter always gets a
                        // non-null list.
                        adapter.update(t.data.userStore ?: emptyList(), selectStores)
                    }
                })
    }

    /**
     * 更新门店信息
     *
     * @param selectStores 门店信息
     */
    internal fun updateStores(selectStores: ArrayList<StoreInfo>) {
        val userId = intent.getStringExtra("user_id")
        val stringBuilder = StringBuilder()
        // Each id gets a leading comma, and substring(1) then drops the first one. For ids 3 and 7
        // this gives ",3,7" and then "3,7". An empty list would leave the builder empty, and
        // substring(1, 0) would throw.
        selectStores.map {
            stringBuilder.append(",")
                    .append(it.storeId)
        }
        val sStores = stringBuilder.substring(1, stringBuilder.length)

        userService.updateSelectStores(userId, sStores)
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(t: BaseResponse<Any>) {
                        // Sent only after the server accepts the change, so listeners receive the
                        // confirmed selection before the screen finishes.
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.delivery_user_store_chage",
                                "list_select_store_info" to selectStores
                        )
                        finish()
                    }
                })
    }
}
