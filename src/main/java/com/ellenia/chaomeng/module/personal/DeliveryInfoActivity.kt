/*
 * Lists delivery stores fetched once from the delivery service and lets the user narrow the list
 * through a search field. initVariables wires the search box, gives the RecyclerView a vertical
 * layout manager and the adapter, then starts the request whose result replaces the adapter's
 * data. The input field stays hidden behind a label until the box is tapped. Pressing the
 * keyboard's search action passes the typed text to the adapter's filter and hides the keyboard.
 */
package com.ellenia.chaomeng.module.personal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryStore
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.vlayout.DeliveryInfoAdapter
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.view.widget.EditView
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class DeliveryInfoActivity : AbstractSwipeBackActivity<ViewDataBinding>() {
    override fun getResId(): Int {
        return resId
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        initInputLayout()
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is attached before loadStoreList runs, so the response always has a target
        // when it arrives.
        recyclerView.adapter = adapter
        loadStoreList()
    }

    private fun initInputLayout() {
        // Tapping the box swaps the label for the input field.
        inputLayout.setOnClickListener {
            tvSearchLabel.visibility = View.GONE
            inputSearchOrder.visibility = View.VISIBLE
            // Focus and the keyboard are requested in a posted runnable, so they run after the
            // field's switch to VISIBLE has been handled by the view hierarchy.
            inputSearchOrder.post {
                inputSearchOrder.isFocusable = true
                inputSearchOrder.isFocusableInTouchMode = true
                inputSearchOrder.requestFocus()

                commonUtil.openSoftInput(inputSearchOrder)
            }
        }

        inputSearchOrder.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled, and it returns true to consume the event. Any
                // other action returns false so the default behaviour still applies.
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // The text is passed as a String, which may be empty. How the list is
                        // narrowed is decided by DeliveryInfoAdapter.
                        adapter.filter("${inputSearchOrder.text}")
                        commonUtil.closeSoftInput(inputSearchOrder)
                        return true
                    }
                    else -> return false
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun loadStoreList() {
        deliveryService.queryStoreList()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<List<DeliveryStore>>>() {
                // Each success replaces the adapter's whole list with the response data.
                override fun onSuccess(resp: BaseResponse<List<DeliveryStore>>) {
                    adapter.update(resp.data)
                }
            })
    }

    private val inputLayout: FrameLayout by FindViewById(R.id.inputLayout)

    internal val inputSearchOrder: EditView by FindViewById(R.id.inputSearchOrder)

    internal val tvSearchLabel: TextView by FindViewById(R.id.tvSearchLabel)

    private val recyclerView: RecyclerView by FindViewById(R.id.recyclerView)

    private val deliveryService: DeliveryService by lazy {
        getComponentService(NetworkManager::class.java).getService(DeliveryService::class.java)
    }

    /**
     * Created along with the activity, so it exists before initVariables attaches it.
     */
    private val adapter = DeliveryInfoAdapter()

    /**
     * Lazy without synchronization. It is reached only from the click and editor-action callbacks
     * above, which run on the main thread.
     */
    internal val commonUtil: CommonUtil by lazy(LazyThreadSafetyMode.NONE) { CommonUtil(applicationContext) }

    /**
     * Layout id handed to the base class through getResId.
     */
    private val resId: Int = R.layout.activity_delivery_info
}
