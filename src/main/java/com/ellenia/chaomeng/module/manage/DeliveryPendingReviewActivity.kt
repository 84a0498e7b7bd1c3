/*
 * A screen that shows one pending rider approval and lets the reviewer pass or reject it.
 * initVariables registers a broadcast that finishes the screen, then loads the approval detail for
 * the "approval_id" intent extra. The rows and both action buttons are filled and wired only
 * inside onQuerySuccess, so the buttons do nothing until the query succeeds. Pass calls the model
 * directly. Not-pass opens the reason dialog for that same id.
 */
package com.ellenia.chaomeng.module.manage

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespStoreCommonUserApproval
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.databinding.ActivityDeliveryPendingReviewBinding
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.routeCompleteHealthCertificate
import com.ellenia.chaomeng.utilities.routeCompleteRealName
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager
import android.os.Bundle
import android.view.View

@StatusColor(
    isTrans = true,
    isDarkMode = true,
    isFitSystem = true
)
class DeliveryPendingReviewActivity :
    AbstractActivity<ActivityDeliveryPendingReviewBinding>(),
    View.OnClickListener {
    private val layoutResId =
        R.layout.activity_delivery_pending_review

    /**
     * An unsynchronized lazy property; it is read only from initVariables.
     */
    private val userService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java)
            .getService(UserService::class.java)
    }

    /**
     * Activity-scoped; the not-pass dialog uses its own fragment-scoped instance.
     */
    val model: DeliveryReviewModel by lazy {
        ViewModelProviders
            .of(this, LifecycleViewModelFactory(this))
            .get(DeliveryReviewModel::class.java)
    }

    override fun getResId(): Int = layoutResId

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        // Lets observable values in the layout follow this activity's lifecycle.
        dataBinding.lifecycleOwner = this

        // The not-pass dialog also listens for this action, so one broadcast closes both the
        // dialog and this screen.
        RxBroadcast(this).register("com.ellenia.chaomeng.delivery_user_state_change").subscribe {
            finish()
        }

        // Null if the extra is missing; it is passed on as is.
        val approvalId = intent.getStringExtra("approval_id")
        userService.queryStoreApprovalDetail(approvalId)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<RespStoreCommonUserApproval>>() {
                override fun onSuccess(resp: BaseResponse<RespStoreCommonUserApproval>) {
                    onQuerySuccess(resp.data)
                }
            })
    }

    fun onQuerySuccess(data: RespStoreCommonUserApproval) {
        dataBinding.settingRequestUser.setRightText(data.riderName)
        // The type label and its red color are fixed, whatever the response contains.
        dataBinding.settingRequestUserType.setRightText("众包骑手")
        dataBinding.settingRequestUserType.findViewById<TextView>(R.id.tvRightText)
            .setTextColor(ContextCompat.getColor(this, R.color.ui_undefined_color_e64f4e))
        dataBinding.settingHealthIDCard.setRightText("查看详情")
        dataBinding.settingIDCard.setRightText("查看详情")
        dataBinding.settingRequestDate.setRightText(data.date)

        // Both detail rows pass false with the whole response to their routing helpers.
        dataBinding.settingIDCard.setOnClickListener {
            routeCompleteRealName(false, data)
        }

        dataBinding.settingHealthIDCard.setOnClickListener {
            routeCompleteHealthCertificate(false, data)
        }

        // Listeners are attached only here, after data has loaded.
        dataBinding.tvPass.setOnClickListener(this)
        dataBinding.tvNotPass.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The extra is re-read on each click, so agree and the dialog use the same id as the
        // detail query.
        val approvalId = intent.getStringExtra("approval_id")
        when (v.id) {
            R.id.tvPass -> {
                model.agreeCommonUser(this, approvalId)
            }
            R.id.tvNotPass -> {
                // Allowing state loss lets the dialog be shown even if the activity has saved its
                // state. The class name serves as the fragment tag.
                DeliveryNotPassDialogFragment
                    .newCommonUserReviewInstance(approvalId)
                    .showAllowingStateLoss(
                        supportFragmentManager,
                        DeliveryNotPassDialogFragment::class.java.name
                    )
            }
        }
    }
}
