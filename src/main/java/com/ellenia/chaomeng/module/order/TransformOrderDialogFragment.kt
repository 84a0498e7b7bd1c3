/*
 * Shows a centered dialog for handing an order off, either to the order pool with an optional
 * extra fee or to a rider identified by ID. The TransformOrder passed in the arguments drives the
 * quota texts, the wait countdown and which controls are shown. The radio group switches between
 * the two forms, and confirm validates the input before the matching OrderService call starts.
 * Every request, whether it succeeds or fails, closes the keyboard and dismisses the dialog;
 * success also calls the caller's callback.
 */
package com.ellenia.chaomeng.module.order

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.order.TransformOrder
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.RingManager
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

class TransformOrderDialogFragment : AbstractDialogFragment<ViewDataBinding>(), View.OnClickListener {

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    companion object {

        /**
         * Only the order goes into the Bundle; the success callback is kept in an instance field
         * instead.
         */
        @JvmStatic
        fun newInstance(
            transformOrder: TransformOrder,
            onTransformSuccess: ((isNoRequestWebAPI: Boolean) -> Unit)? = null
        ): TransformOrderDialogFragment {
            val fragment = TransformOrderDialogFragment()
            val bundle = Bundle()
            fragment.onTransformSuccess = onTransformSuccess
            bundle.putParcelable("transformOrder", transformOrder)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * 直接转单：隐藏订单池选项，只能转给指定骑手
         */
        @JvmStatic
        fun newDirectTransformOrder(transformOrder: TransformOrder, onTransformSuccess: ((isNoRequestWebAPI: Boolean) -> Unit)? = null): TransformOrderDialogFragment {
            // Same as newInstance, plus the directTransformOrder flag, which initVariables reads
            // to lock the dialog to the rider form.
            val fragment = TransformOrderDialogFragment()
            val bundle = Bundle()
            fragment.onTransformSuccess = onTransformSuccess
            bundle.putParcelable("transformOrder", transformOrder)
            bundle.putBoolean("directTransformOrder", true)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var idEdit: EditText
    private lateinit var textView: TextView
    private lateinit var titleRg: RadioGroup
    private lateinit var checkbox: CheckBox
    lateinit var timeText: TextView
    private lateinit var moneyEdit: EditText
    private lateinit var cancelBtn: Button
    private lateinit var confirmBtn: Button
    private lateinit var contentText: TextView
    private lateinit var transferText: TextView
    private lateinit var initiateText: TextView
    private lateinit var transferLinear: LinearLayout
    private lateinit var orderPoolLinear: LinearLayout
    /**
     * Stays null unless the order reports a positive wait before the next submission, so every use
     * goes through ?.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Called with false after a pool submission and with true after either rider transfer.
     */
    private var onTransformSuccess: ((isNoRequestWebAPI: Boolean) -> Unit)? = null
    override fun getResId(): Int = R.layout.dialog_fragment_transform_order

    override fun initVariables(container: View) {
        idEdit = findViewById(R.id.edit_id)
        textView = findViewById(R.id.text)
        titleRg = findViewById(R.id.rg_title)
        checkbox = findViewById(R.id.checkbox)
        timeText = findViewById(R.id.tv_time)
        moneyEdit = findViewById(R.id.edit_money)
        cancelBtn = findViewById(R.id.btn_cancel)
        confirmBtn = findViewById(R.id.btn_confirm)
        contentText = findViewById(R.id.text_content)
        transferText = findViewById(R.id.tvTransformOrder)
        initiateText = findViewById(R.id.text_initiate)
        transferLinear = findViewById(R.id.lin_transfer)
        orderPoolLinear = findViewById(R.id.lin_order_pool)
        // The order argument is required; both !! throw if it is missing.
        val transformOrder = arguments!!.getParcelable<TransformOrder>("transformOrder")!!

        contentText.text = "注：\n" +
            "一.  3分钟内无人接单，订单自动撤回\n" +
            "二.  每天发起转单限6次。无论成功失败发起即扣1\n" +
            "三.  第三次发起转单必须离第二次发起间隔5分钟\n" +
            "四.  每天转单上限" + transformOrder.upperLimit + "次。成功" + transformOrder.upperLimit + "次后无法发起转单，若有紧急情况，请联系调度员或者发起异常订单处理"

        transferText.text = "剩余转单次数：" + transformOrder.remainingCount + "次"
        initiateText.text = "剩余发起次数：" + transformOrder.remainingPostCount + "次"
        // nextPostRemainingTime is in seconds. For example, 90 becomes a 90000 ms timer that ticks
        // each second, showing about 90s down to 1s, and onFinish then shows 0s.
        if (transformOrder.nextPostRemainingTime > 0) {
            countDownTimer = object : CountDownTimer(transformOrder.nextPostRemainingTime * 1000L, 1000L) {
                override fun onFinish() {
                    timeText.text = "距离下一次提交：0s"
                }

                override fun onTick(millisUntilFinished: Long) {
                    timeText.text = "距离下一次提交：" + millisUntilFinished / 1000 + "s"
                }
            }
            countDownTimer?.start()
        }

        // Listeners are attached before the direct-mode block below, so checking the rider button
        // there fires the radio listener, which shows the rider form and hides the initiate count.
        subscribeOnUI()

        if (arguments!!.getBoolean("directTransformOrder", false)) {
            val orderRadioButton = findViewById<RadioButton>(R.id.rbtn_transfer)
            val orderTransferView = findViewById<View>(R.id.vTransformOrder)
            val orderPoolRadioButton = findViewById<RadioButton>(R.id.rbtn_order_pool)
            orderRadioButton.isChecked = true
            orderPoolRadioButton.visibility = View.GONE
            orderTransferView.visibility = View.GONE
            timeText.visibility = View.GONE
        }

        // Runs after the direct-mode block, so manage transfers hide the quota texts and notes in
        // either mode.
        if (transformOrder.isManageTransform) {
            initiateText.visibility = View.GONE
            transferText.visibility = View.GONE
            contentText.visibility = View.GONE
        }
    }

    /**
     * 初始化UI事件
     */
    private fun subscribeOnUI() {
        // The fee field is editable only while the extra-fee box is checked.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            moneyEdit.isEnabled = isChecked
            textView.isSelected = isChecked
        }

        // Any checked ID other than the pool button shows the rider form. The initiate count is
        // visible only with the pool form.
        titleRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_order_pool -> {
                    orderPoolLinear.visibility = View.VISIBLE
                    transferLinear.visibility = View.GONE
                    initiateText.visibility = View.VISIBLE
                }
                else -> {
                    orderPoolLinear.visibility = View.GONE
                    transferLinear.visibility = View.VISIBLE
                    initiateText.visibility = View.GONE
                }
            }
        }

        cancelBtn.setOnClickListener(this)
        confirmBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_cancel -> {
                onTouchOutside()
                dismiss()
            }

            R.id.btn_confirm -> {
                // If the pool button is not checked, including when nothing is checked at all, the
                // rider branch runs.
                if (titleRg.checkedRadioButtonId == R.id.rbtn_order_pool) {
                    // A fee is required only when the box is checked. When it is unchecked, the
                    // field's current text, possibly empty, is sent unchanged.
                    if (checkbox.isChecked && TextUtils.isEmpty(moneyEdit.text.toString())) {
                        ToastUtil.S("请输入加价金额")
                        return
                    }
                    onApplyOrderToPool(moneyEdit.text.toString())
                } else {
                    if (TextUtils.isEmpty(idEdit.text)) {
                        ToastUtil.S("请输入对方骑手id")
                        return
                    }
                    onTransformOrderToSomeone(idEdit.text.toString())
                }
            }
        }
    }

    /**
     * 转单至订单池
     */
    private fun onApplyOrderToPool(extraFee: String) {
        // The order is read again from the arguments rather than held in a field.
        val transformOrder = arguments!!.getParcelable<TransformOrder>("transformOrder")!!
        orderService.applyOrderToPool(transformOrder.orderId, extraFee)
            .compose(bindObservableLifeCycle())
            .compose(RxTransUtil.rxObservableScheduler())
            .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                // The keyboard is closed before dismissing, so input focus does not outlive the
                // dialog. The callback receives false for the pool path.
                override fun onSuccess(resp: BaseResponse<Any>) {
                    onTouchOutside()
                    dismissAllowingStateLoss()
                    onTransformSuccess?.invoke(false)
                    RingManager.getInstance().playPostTransformOrderRequestSuccessful()
                }

                // The superclass handler runs first. The dialog is then dismissed and the error is
                // shown as a toast.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    onTouchOutside()
                    dismissAllowingStateLoss()
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    /**
     * 转单至指定骑手
     */
    private fun onTransformOrderToSomeone(userCode: String) {
        val transformOrder = arguments!!.getParcelable<TransformOrder>("transformOrder")!!

        // Manage transfers use a separate endpoint that takes the order ID and rider code. Other
        // transfers also pass the order number.
        if (transformOrder.isManageTransform) {
            orderService.manageTransformOrder(transformOrder.orderId, userCode)
                .compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        onTouchOutside()
                        dismissAllowingStateLoss()
                        onTransformSuccess?.invoke(true)
                        if (!transformOrder.isManageTransform) {
                            RingManager.getInstance().playPostTransformOrderRequestSuccessful()
                        } else {
                            // When a manage transfer succeeds, this broadcast is sent instead of
                            // the success sound.
                            RxBroadcast.sendBordCast("com.ellenia.chaomeng.delivery_manage_transform_order")
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        onTouchOutside()
                        dismissAllowingStateLoss()
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
        } else {
            // The rider code comes first here, unlike manageTransformOrder, where the order ID
            // leads.
            orderService.transformerOrder(userCode, transformOrder.orderId, transformOrder.orderNo)
                .compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        onTouchOutside()
                        dismissAllowingStateLoss()
                        onTransformSuccess?.invoke(true)
                        RingManager.getInstance().playPostTransformOrderRequestSuccessful()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        onTouchOutside()
                        dismissAllowingStateLoss()
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
        }
    }

    /**
     * Hides the soft keyboard for both inputs. Cancel and every request outcome call this before
     * dismissing.
     */
    override fun onTouchOutside() {
        commonUtil.closeSoftInput(idEdit)
        commonUtil.closeSoftInput(moneyEdit)
    }

    /**
     * The width is the screen width minus 32dp in total, and the height wraps the content.
     */
    override fun setWidthAndHeight(): Array<Int> {
        val screenWidth = resources.displayMetrics.widthPixels

        val horizontalPadding = 32.dp2px()
        return arrayOf(screenWidth - horizontalPadding, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroy() {
        // Cancelling here stops the ticks from writing to timeText after the fragment is
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Resolved lazily, so the network service is looked up only on the first request.
     */
    private val orderService: OrderService by lazy {
        getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
    }

    /**
     * Built with the application context held by Fast4Android rather than the fragment's context.
     */
    private val commonUtil = CommonUtil(Fast4Android.getCONTEXT())
}
