/*
 * Shows one store order approval request, loaded by the "approval_id" intent extra, and lets the
 * user open the related order, reject it through a dialog or approve it through the view model.
 * The fetched record goes through onQuerySuccess into the labeled rows and into model.reviewData,
 * which the order-detail click later reads. Click handlers are attached only after that query
 * succeeds. A "delivery_order_state_change" broadcast closes the screen.
 */
package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespStoreOrderApproval
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.databinding.ActivityOrderPendingReviewBinding
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.routeManageDetail
import com.ellenia.chaomeng.utilities.showAllowingStateLoss

import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager
import io.reactivex.functions.Consumer

import kotlin.LazyThreadSafetyMode

@StatusColor(isDarkMode = true, isTrans = true, isFitSystem = true)
class OrderPendingReviewActivity : AbstractActivity<ActivityOrderPendingReviewBinding>(), View.OnClickListener {

    override fun getResId(): Int = R.layout.activity_order_pending_review

    private val userService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    /**
     * Scoped to this activity; its reviewData is the shared state between the query result and the
     * click handlers.
     */
    val model by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(DeliveryReviewModel::class.java)
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        dataBinding.lifecycleOwner = this

        // Any event on this action finishes the activity, whatever its payload.
        RxBroadcast(this).register("com.ellenia.chaomeng.delivery_order_state_change")
                .subscribe(Consumer {
                    finish()
                })
        val approvalId = intent.getStringExtra("approval_id")
        // The response body reaches the screen only through onSuccess, which hands resp.data to
        // onQuerySuccess.
        userService.queryStoreOrderApprovalDetail(approvalId).compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespStoreOrderApproval>>() {
                    override fun onSuccess(resp: BaseResponse<RespStoreOrderApproval>) {
                        onQuerySuccess(resp.data)
                    }
                })
    }

    /**
     * Listeners are set here rather than in initVariables, so the three buttons do nothing until
     * the approval record has loaded.
     */
    fun onQuerySuccess(data: RespStoreOrderApproval) {
        dataBinding.settingOrderNo.setRightText(data.orderNo)
        dataBinding.settingRequestType.setRightText(data.reportType)
        // Reaches into the row's inner tvRightText view to recolor only the request-type value.
        dataBinding.settingRequestType.findViewById<TextView>(R.id.tvRightText).setTextColor(ContextCompat.getColor(this, R.color.ui_undefined_color_e64f4e))
        dataBinding.settingRequestUserNaame.setRightText(data.riderName)
        dataBinding.tvReason.setText(data.reason)
        dataBinding.settingRequestOrderDetail.setOnClickListener(this)
        dataBinding.tvPass.setOnClickListener(this)
        dataBinding.tvNotPass.setOnClickListener(this)
        model.reviewData.value = data
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.settingRequestOrderDetail -> {
                // If no record has been stored yet, the click is ignored.
                val data = model.reviewData.value ?: return
                // The order id comes from the fetched record, while the order number and user id
                // come from intent extras.
                val orderNo = intent.getStringExtra("orderno")
                val userId = intent.getStringExtra("user_id")
                routeManageDetail(data.orderId.toString(), orderNo, userId)
            }
            R.id.tvNotPass -> {
                val approvalId = intent.getStringExtra("approval_id")
                // Rejection is delegated to the dialog with the same approval id; the class name
                // serves as the fragment tag.
                DeliveryNotPassDialogFragment.newOrderReviewInstance(approvalId)
                        .showAllowingStateLoss(supportFragmentManager, DeliveryNotPassDialogFragment::class.java.name)
            }
            R.id.tvPass -> {
                val approvalId = intent.getStringExtra("approval_id")
                // Approval passes the intent's approval id straight to the view model.
                model.agreeOrder(this, approvalId)
            }
        }
    }
}
