/*
 * A centered dialog that collects a written reason for rejecting a pending review and sends it
 * through the review model. One of the two factory methods must create it, because they store the
 * review type and approval id in the arguments. The click handler and initVariables then read
 * those arguments with !!. initVariables binds the input field and sets the title from the type.
 * It also subscribes to state-change broadcasts that close the dialog. On submit, the type chooses
 * which disagree call gets the id and the trimmed-free input text.
 */
package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModelProviders
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.databinding.DialogFragmentDeliveryNotPassBinding
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.utilities.ToastUtil

class DeliveryNotPassDialogFragment:
    AbstractDialogFragment<DialogFragmentDeliveryNotPassBinding>(),
    View.OnClickListener {

    /**
     * The layout binds to this in initVariables, and the submit handler reads it. A null or empty
     * value blocks submission, but whitespace-only text passes.
     */
    val input = ObservableField<String>()

    private val layoutResId = R.layout.dialog_fragment_delivery_not_pass

    /**
     * Scoped to this fragment, not the hosting activity, so it is a separate instance from the
     * activity's model. It is first created when Submit is clicked.
     */
    val model: DeliveryReviewModel by lazy {
        ViewModelProviders
            .of(this, LifecycleViewModelFactory(this))
            .get(DeliveryReviewModel::class.java)
    }

    companion object {
        /**
         * Stored under "type" in the arguments. This value picks both the title text and the model
         * call on submit.
         */
        private const val REVIEW_COMMON_USER = 0x0
        private const val REVIEW_ORDER = 0x1


        /**
         * Puts type and approvalId into the arguments bundle. A dialog shown without these
         * arguments crashes at the !! reads.
         */
        fun newCommonUserReviewInstance(approvalId: String): DeliveryNotPassDialogFragment {
            return DeliveryNotPassDialogFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", REVIEW_COMMON_USER)
                bundle.putString("approvalId", approvalId)
                arguments = bundle
            }
        }

        fun newOrderReviewInstance(approvalId: String): DeliveryNotPassDialogFragment {
            return DeliveryNotPassDialogFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", REVIEW_ORDER)
                bundle.putString("approvalId", approvalId)
                arguments = bundle
            }
        }
    }

    private val commonUtil by lazy {
        CommonUtil(requireContext())
    }

    override fun getResId(): Int {
        return layoutResId
    }

    override fun gravity(): Int {
        return  Gravity.CENTER
    }

    /**
     * Width is screen width minus 80dp, so a 1080px screen at density 3 gives 1080 - 240 = 840px.
     * Height wraps the content.
     */
    override fun setWidthAndHeight(): Array<Int?> {
        return arrayOf(resources.displayMetrics.widthPixels - dp2px(80), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onTouchOutside() {
        commonUtil.closeSoftInput(dataBinding.etInput)
    }

    override fun initVariables(container: View) {
        dataBinding.let {
            it.input = this.input
            it.tvCancel.setOnClickListener(this)
            it.tvSubmit.setOnClickListener(this)

            // An unrecognized type keeps the layout's default title, but submitting with that type
            // throws in onClick.
            when(arguments!!.getInt("type")) {
                REVIEW_COMMON_USER -> {
                    it.tvTitle.setText("不通过原因")
                }
                REVIEW_ORDER -> {
                    it.tvTitle.setText("有责原因")
                }
                else -> {}
            }
        }

        // Either broadcast closes the dialog. Allowing state loss avoids a crash if the event
        // arrives after the host has saved its state.
        RxBroadcast(this)
            .register("com.ellenia.chaomeng.delivery_order_state_change", "com.ellenia.chaomeng.delivery_user_state_change").subscribe {
                dismissAllowingStateLoss()
            }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tvCancel -> {
                commonUtil.closeSoftInput(dataBinding.etInput)
                dismiss()
            }
            R.id.tvSubmit -> {
                // The toast returns early, so the dialog stays open for another attempt.
                if (input.get().isNullOrEmpty()) {
                    ToastUtil.S("请输入原因")
                    return
                }
                // A missing approvalId becomes an empty string at the call, not an error.
                val identify = arguments!!.getString("approvalId")
                when(val type = arguments!!.getInt("type")) {
                    REVIEW_COMMON_USER -> {
                        model.disagreeCommonUser(requireActivity(), identify ?: "", input.get() ?: "")
                    }
                    REVIEW_ORDER -> {
                        model.disagreeOrder(requireActivity(), identify ?: "", input.get() ?: "")
                    }
                    else -> throw IllegalArgumentException("$type is not define.")
                }
            }
        }
    }
}
