/*
 * Shows a wallet's balance and the selected bank card, takes an amount and a six-digit pay
 * password, and asks the presenter to submit a withdrawal. On init it reads a Wallet stored under
 * KEY_CARDS, renders it, registers on the default EventBus, then asks the presenter for fresh
 * wallet data and whether a pay password exists. Results come back through the WithdrawView
 * callbacks. While the pay-password flag is 0, a phone verification dialog opens; its success
 * passes a ticket to a set-password dialog, and that dialog's success sets the flag to 1. Bus
 * events change the selected card or reload the wallet.
 */
package com.ellenia.chaomeng.withdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.addbankcard.AddBankCardFragment
import com.ellenia.chaomeng.bankcard.BankCardFragment
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.model.Bank
import com.ellenia.chaomeng.model.BankCard
import com.ellenia.chaomeng.model.Wallet
import com.ellenia.chaomeng.view.SetPaypwdDialog
import com.ellenia.chaomeng.view.VerificationDialog
import com.ellenia.chaomeng.view.widget.EditView
import com.ellenia.chaomeng.withdrawhistory.WithdrawHistoryFragment
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.model.Event
import me.foji.anko.clear
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * 提现
 */
@ToolbarSetting(title = "提现")
class WithdrawFragment : BaseQuickFragment<Contact.WithdrawView, Contact.WithdrawPresenter>(),
        Contact.WithdrawView {


    /**
     * Created on first use and reused on later showings. Dismissed in onDestroyView.
     */
    private var mSetPwdDialog: SetPaypwdDialog? = null
    /**
     * Replaced by each getWalletSuccess. Its card list decides whether the empty layout or the
     * withdraw layout is shown.
     */
    private var mWallet: Wallet? = null
    //当前选择银行卡
    private var mBankCard: BankCard? = null
    /**
     * 0 means no pay password is set. The flag stays 0 until queryPaypwdSuccess answers, so an
     * early withdraw click or password focus opens the verification dialog.
     */
    private var mHasPaypwd : Int? = 0
    /**
     * Holds the most recent verification dialog, which is replaced on every showVerificationDialog
     * call and dismissed in verifySuccess.
     */
    private var dialog : VerificationDialog? =null

    /**
     * The fragment acts as the presenter's view, so every presenter result arrives in the override
     * methods below.
     */
    override fun createPresenterView(): Contact.WithdrawView {
        return this
    }

    override fun onInitView() {

        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))

        data {
            mWallet = getParcelable(KEY_CARDS)
        }
        requireView().findViewById<TextView>(R.id.text_withdrawal).text = mWallet?.balance.toString()
        // A null wallet, a null card list or an empty list shows the empty state.
        if (mWallet?.cards.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.lin_empty).visibility =View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_withdraw).visibility =View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lin_empty).visibility =View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_withdraw).visibility =View.VISIBLE
            // The first card is the default selection. A code 1 bus event can replace it later.
            mBankCard = mWallet?.cards?.get(0)
            // Keeps only the last four digits. For example, "6222021234567890" is shown as "****
            // **** **** 7890".
            requireView().findViewById<TextView>(R.id.text_cardNo).text = "**** **** **** ${mBankCard?.cardNo?.substring(mBankCard?.cardNo!!.length-4)}"
            setBankData(mBankCard)
        }

        // EventBus throws if the same subscriber registers twice. The guard also allows
        // registering again after onDestroyView has unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        inflateMenu(R.menu.menu_withdraw_record)
        // Both requests answer asynchronously. Until getWalletSuccess runs, the screen shows the
        // wallet read from the stored data.
        mPresenter?.getWalletInfo()
        mPresenter?.queryPaypwd()
    }

    /**
     * Chooses the logo and label by matching cardName against Bank.bankArray, and adds a "中国"
     * prefix for some entries. If no entry matches, the old logo and label stay, but the masked
     * number is still updated.
     */
    private fun setBankData(bankcard: BankCard?) {
        when (bankcard?.cardName) {
            Bank.bankArray[0] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_gsbank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text = "中国"+ Bank.bankArray[0]
            }
            Bank.bankArray[1] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_jsbank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text = "中国"+ Bank.bankArray[1]
            }

            Bank.bankArray[2] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_zgbank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text = Bank.bankArray[2]
            }

            Bank.bankArray[3] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_nybank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text ="中国"+ Bank.bankArray[3]
            }
            Bank.bankArray[4] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_zsbank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text = Bank.bankArray[4]
            }
            Bank.bankArray[5] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_zxbank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text = Bank.bankArray[5]
            }
            Bank.bankArray[6] -> {
                requireView().findViewById<ImageView>(R.id.img_bank)?.setBackgroundResource(R.mipmap.ic_img_msbank_two)
                requireView().findViewById<TextView>(R.id.text_bank)?.text = Bank.bankArray[6]
            }
        }
        requireView().findViewById<TextView>(R.id.text_cardNo).text = "**** **** **** ${bankcard?.cardNo?.substring(bankcard?.cardNo!!.length-4)}"
    }


    override fun onMenuItemClick(menuItem: MenuItem): Boolean {

        // Every menu item opens the withdrawal history, whichever item was tapped.
        push(WithdrawHistoryFragment::class)
        return super.onMenuItemClick(menuItem)
    }

    override fun onInitListener() {

        requireView().findViewById<TextView>(R.id.text_change).onSingleClick {
            push(BankCardFragment::class)
        }

        requireView().findViewById<Button>(R.id.btn_withdraw).onSingleClick {
            // Opening the dialog does not stop the checks below. Only the first failed check shows
            // a toast.
            if (mHasPaypwd==0) showVerificationDialog()

            if (requireView().findViewById<EditView>(R.id.edit_money).text.isNullOrEmpty()){
                activity?.centerToast("请输入提现金额")
            }else if ((requireView().findViewById<EditView>(R.id.edit_money).text.toString().toDoubleOrNull() ?: 0.0) < 10){
                activity?.centerToast("提现金额最低10元起")
            }else if (requireView().findViewById<EditView>(R.id.edit_pwd).text.isNullOrEmpty()){
                activity?.centerToast("支付密码不能为空")
            }else if (requireView().findViewById<EditView>(R.id.edit_pwd).text.toString().length != 6){
                activity?.centerToast("请输入6位字符密码")
            }else{
                // With no card selected, an empty id is sent. The "2" argument is passed unchanged
                // on every call.
                mPresenter?.withdraw(UserRepository.getInstance().getUserId(), mBankCard?.id?:"", requireView().findViewById<EditView>(R.id.edit_money).text.toString(),"2",requireView().findViewById<EditView>(R.id.edit_pwd).text.toString())
            }
        }

        requireView().findViewById<Button>(R.id.btn_bind).onSingleClick {
            push(AddBankCardFragment::class)
        }
        // Focusing the password field prompts for pay-password setup while the flag is 0.
        requireView().findViewById<EditView>(R.id.edit_pwd).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                if (mHasPaypwd==0) showVerificationDialog()
            }
        }
    }

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_withdraw, container, false)
    }

    override fun verifySuccess(json: JSONObject) {
        // The ticket from the verification response authorises the later setPaypwd call. The
        // verification dialog closes once the set-password dialog is shown.
        showSetPwdDialog(json?.optString("ticket"))
        dialog?.dismiss()
    }

    override fun setPaypwdSuccess(json: JSONObject) {
        activity?.centerToast("支付密码设置成功")
        mSetPwdDialog?.dismiss()
        // Setting the flag to 1 stops further verification prompts.
        mHasPaypwd = 1
    }

    override fun withdrawApplySuccess() {
        // Reloads the balance, clears both inputs and posts REFRESH_CODE for other subscribers.
        // This fragment's own onEvent ignores code 1024.
        mPresenter?.getWalletInfo()
        requireView().findViewById<EditView>(R.id.edit_money).clear()
        requireView().findViewById<EditView>(R.id.edit_pwd).clear()
        activity?.centerToast("您的提现申请已提交，请等待系统审核")
        EventBus.getDefault().post(Event<Any>().apply { this.code = REFRESH_CODE })
    }

    override fun queryPaypwdSuccess(data: JSONObject) {
        // optInt returns 0 when the key is absent, so a missing field also triggers the
        // verification dialog.
        mHasPaypwd = data?.optInt("hasPayPassword")
        if (mHasPaypwd==0){
            showVerificationDialog()
        }
    }

    private fun showSetPwdDialog(ticket : String?) {
        // Showing a dialog on a missing or finishing activity is skipped.
        if (activity == null || activity!!.isFinishing) return

        if (null == mSetPwdDialog) {
            mSetPwdDialog = SetPaypwdDialog()
        }

        // The callback is bound again on every call, so a reused dialog sends the newest ticket.
        mSetPwdDialog?.onConfirmClick = {
            mPresenter?.setPaypwd(it,ticket)
        }

        mSetPwdDialog?.show(this.requireFragmentManager(), this.javaClass.simpleName)
    }

    private fun showVerificationDialog() {
        if (activity == null || activity!!.isFinishing) return
         // A new dialog is created on every call. Its two onNextClick values go straight to
         // verifyPhone.
         dialog = VerificationDialog()
        dialog!!.onNextClick = { it1, it2 ->
            mPresenter?.verifyPhone(it1,it2)
        }

        dialog!!.show(this.requireFragmentManager(), this.javaClass.simpleName)
    }

    /**
     * Renders the wallet the same way onInitView does, resetting the selection to the first card.
     */
    override fun getWalletSuccess(wallet: Wallet?) {
        mWallet = wallet
        requireView().findViewById<TextView>(R.id.text_withdrawal).text = mWallet?.balance.toString()
        if (mWallet?.cards.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.lin_empty).visibility =View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_withdraw).visibility =View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lin_empty).visibility =View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_withdraw).visibility =View.VISIBLE
            mBankCard = mWallet?.cards?.get(0)
            requireView().findViewById<TextView>(R.id.text_cardNo).text = "**** **** **** ${mBankCard?.cardNo?.substring(mBankCard?.cardNo!!.length-4)}"
            setBankData(mBankCard)
        }
    }

    override fun requestFailed(code: String?, msg: String?) {
        // Shows the message from the failed request unchanged.
        activity?.centerToast(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Matches the registration in onInitView, so events stop arriving once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        mSetPwdDialog?.dismiss()
    }

    /**
     * 接收事件
     */
    @Subscribe
    fun onEvent(event: Event<Any>?) {
        // Code 1 must carry a BankCard in data, because the cast throws otherwise. Code 3 reloads
        // the wallet. All other codes are ignored.
        when (event?.code) {
            // 选择了银行卡
            1 -> {
               mBankCard = event.data as BankCard
                setBankData(mBankCard)
            }
            // 刷新钱包信息
            3 -> {
                mPresenter?.getWalletInfo()
            }
        }
    }

    companion object {
        /**
         * The key under which onInitView looks up the starting Wallet.
         */
        const val KEY_CARDS = "cards"
        const val REFRESH_CODE = 1024
    }
}
