/*
 * Shows a centered dialog for withdrawing the user's whole deposit balance to a cached bank card,
 * after a password is typed into a separated entry box. The balance comes from the fragment
 * arguments set by newInstance. The card id and name are read from SecondLevelCache in
 * initVariables and read again when an EventBus event with code 1 or 3 arrives. Confirming calls
 * refund, which sends the user id, card id, balance and completed password to
 * WalletService.withdraw, then broadcasts a user-info update and dismisses on success. EventBus
 * registration in onActivityCreated is paired with unregistering in onDestroyView.
 */
package com.ellenia.chaomeng.module.cash

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.addbankcard.AddBankCardActivity
import com.ellenia.chaomeng.bankcard.BankCardActivity
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.WalletService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.SpanUtils
import com.ellenia.chaomeng.view.SeparatedEditText
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.model.Event

import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.ext.sp
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CashPledgeDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

    /**
     * Resolved lazily, so the network service is looked up only on the first refund call.
     */
    private val walletService: WalletService by lazy {
        getComponentService(NetworkManager::class.java)
            .getService(WalletService::class.java)
    }

    private lateinit var mBankNameText: TextView

    /**
     * Holds the completed password or an empty string. It is nullable because textCompleted may
     * hand over null text.
     */
    private var password: String? = ""
    /**
     * Falls back to "0" when nothing is cached. An empty bankcardName means no card, which decides
     * the label text, the tap target and the confirm guard.
     */
    private var bankcardId = ""
    private var bankcardName: String = ""
    override fun getResId(): Int = R.layout.dialog_fragment_cash_pledge

    val commonUtil: CommonUtil by lazy {
        CommonUtil(requireContext())
    }

    companion object {
        @JvmStatic
        fun newInstance(currentCashPledge: Double): CashPledgeDialogFragment {
            val fragment = CashPledgeDialogFragment()
            val arguments = Bundle()
            arguments.putDouble("currentCashPledge", currentCashPledge)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initVariables(container: View) {
        val currentCashPledge = arguments!!.getDouble("currentCashPledge")

        // Always two decimals, so a balance of 12.5 is shown as ￥12.50.
        val formater = DecimalFormat("0.00")
        findViewById<View>(R.id.ivWindowClose).setOnClickListener {
            commonUtil.closeSoftInput(findViewById(R.id.edit_password))
            dismiss()
        }

        mBankNameText = findViewById(R.id.tvBlankTitle) as TextView
        this@CashPledgeDialogFragment.bankcardId = SecondLevelCache.get().get<String>("key_bankid") ?: "0"
        this@CashPledgeDialogFragment.bankcardName = SecondLevelCache.get().get<String>("key_bankname") ?: ""
        if (TextUtils.isEmpty(bankcardName)) {
            mBankNameText.text = "添加银行卡"
        } else {
            mBankNameText.text = formatBankNo(bankcardName)
        }

        findViewById<SeparatedEditText>(R.id.edit_password).setTextChangedListener(object : SeparatedEditText.TextChangedListener {
            override fun textCompleted(text: CharSequence?) {
                // Set only when every box is filled. Until then, or after any later edit, an empty
                // value is what refund sends.
                this@CashPledgeDialogFragment.password = text?.toString()
            }

            override fun textChanged(changeText: CharSequence?) {
                // For example, once "123456" is completed, deleting one digit gives "12345". That
                // differs from the stored value, so the password is cleared.
                if (changeText?.toString() != this@CashPledgeDialogFragment.password) {
                    this@CashPledgeDialogFragment.password = ""
                }
            }

        })

        findViewById<TextView>(R.id.tvCashPledgeContent).text = SpanUtils(requireContext().applicationContext)
            .append("当前押金余额：").setFontSize(16.sp().toInt())
            .append("￥${formater.format(currentCashPledge)}").setFontSize(24.sp().toInt())
            .create()
        // Opens the add-card screen when no card is cached, otherwise the card list. The label is
        // refreshed only by onEvent, not on return from either screen.
        mBankNameText.setOnClickListener {
            if (TextUtils.isEmpty(bankcardName)) {
                val intent = Intent(activity, AddBankCardActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(activity, BankCardActivity::class.java)
                startActivity(intent)
            }
        }
        findViewById<View>(R.id.tvConfirmWithDraw).setOnClickListener {
            if (TextUtils.isEmpty(bankcardName)) {
                ToastUtil.S("请先添加银行卡")
            } else {
                // Sends the raw Double text rather than the formatted one, so 12.5 goes out as
                // "12.5". The whole balance is always requested.
                refund(bankcardId, currentCashPledge.toString())
            }
        }

        // Opens the keyboard 300 ms after setup instead of immediately.
        container.postDelayed({
            commonUtil.openSoftInput(this@CashPledgeDialogFragment.findViewById(R.id.edit_password))
        }, 300L)
    }

    // Appends the last four digits of the cached card number to the bank name
    private fun formatBankNo(bankcardName: String): String {
        // Inside apply, this is the bank name. With a cached number "1234567890", the name becomes
        // "Name(7890)". A number of four or fewer characters leaves the name unchanged.
        bankcardName.apply {
            val bankNo = SecondLevelCache.get().get<String>("key_bank_no") ?: ""
            return if (bankNo.length > 4) {
                "$this(${bankNo.substring(bankNo.length - 4, bankNo.length)})"
            } else {
                this
            }
        }
    }

    private fun refund(cardId: String, amount: String) {
        walletService.withdraw(UserRepository.getInstance().getUserId(), cardId, amount, password, 1)
            .compose(bindObservableLifeCycle())
            .compose(RxTransUtil.rxObservableScheduler())
            .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                override fun onSuccess(resp: BaseResponse<Any>) {
                    ToastUtil.S("提现申请已提交，请等候审核")
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                    // The state-loss variant is used because the response may arrive after the
                    // host has saved its state.
                    this@CashPledgeDialogFragment.dismissAllowingStateLoss()
                }

                override fun onError(throwable: Throwable) {
                    // The base handling runs first, then the error is shown as a toast.
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    override fun onDismiss(dialog: DialogInterface?) {
        commonUtil.closeSoftInput(findViewById(R.id.edit_password))
        super.onDismiss(dialog)
    }

    override fun onTouchOutside() {
        super.onTouchOutside()
        commonUtil.closeSoftInput(this@CashPledgeDialogFragment.findViewById(R.id.edit_password))
    }

    @Subscribe
    fun onEvent(event: Event<Any>) {
        // Only codes 1 and 3 trigger a fresh read of the cached card; any other code is ignored.
        // The card is then reapplied to the label as in initVariables.
        if (event.code == 3 || event.code == 1) {
            bankcardId = SecondLevelCache.get().get<String>("key_bankid") ?: "0"
            bankcardName = SecondLevelCache.get().get<String>("key_bankname") ?: ""
            if (TextUtils.isEmpty(bankcardName)) {
                mBankNameText.text = "添加银行卡"
            } else {
                mBankNameText.text = formatBankNo(bankcardName)
            }
        }
    }

    /**
     * The dialog is the screen width minus a 12dp margin on each side, with wrap-content height.
     */
    override fun setWidthAndHeight(): Array<Int?> = arrayOf(resources.displayMetrics.widthPixels - dp2px(12) * 2, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onActivityCreated, so events stop reaching a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this)
    }

    override fun gravity(): Int = Gravity.CENTER
}
