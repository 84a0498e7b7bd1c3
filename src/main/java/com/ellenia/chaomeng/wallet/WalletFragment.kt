/*
 * Shows the wallet screen, with balance, deposit and bound-card summary from WalletPresenter, and
 * four IncomeBillFragment pages in a ViewPager kept in step with the rg_order radio group. The
 * wallet is fetched on resume, when the fragment is shown again, and on an EventBus event with
 * code 1024. Each success stores the wallet in mWallet, which the withdraw and card buttons read.
 * EventBus registration happens in onInitView and is undone in onDestroyView.
 */
package com.ellenia.chaomeng.wallet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.adapter.FragmentAdapter
import com.ellenia.chaomeng.addbankcard.AddBankCardFragment
import com.ellenia.chaomeng.bankcard.BankCardFragment
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.incomebill.IncomeBillFragment
import com.ellenia.chaomeng.model.Wallet
import com.ellenia.chaomeng.module.cash.CashPledgeActivity
import com.ellenia.chaomeng.wallet.Contact.WalletPresenter
import com.ellenia.chaomeng.wallet.Contact.WalletView
import com.ellenia.chaomeng.withdraw.WithdrawFragment
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.model.Event

import kotlinx.android.synthetic.main.fragment_wallet.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@ToolbarSetting(title = "钱包")
class WalletFragment : BaseQuickFragment<WalletView, WalletPresenter>(),WalletView {

    override fun onInitViewCompleted() {
        super.onInitViewCompleted()
    }

    override fun onInitViewStarted() {
        super.onInitViewStarted()
    }

    override fun createPresenterView(): WalletView {
        return this
    }

    /**
     * Last wallet passed to getWalletSuccess; it stays null until the first fetch succeeds, so the
     * withdraw button does nothing before then.
     */
    private var mWallet: Wallet? = null

    override fun onInitView() {
        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))
        // Clearing first keeps the list at exactly four pages if onInitView runs again for a new
        // view.
        fragmentList.clear()
        fragmentList.add(IncomeBillFragment.newInstance(1))
        fragmentList.add(IncomeBillFragment.newInstance(2))
        fragmentList.add(IncomeBillFragment.newInstance(3))
        fragmentList.add(IncomeBillFragment.newInstance(4))
        // A limit of 4 with four pages keeps every page alive instead of destroying it when it is
        // swiped away.
        view_pager.offscreenPageLimit = fragmentList.size
        view_pager.adapter = FragmentAdapter(fragmentList,childFragmentManager)

        if (UserRepository.getInstance().isTrimenUser()) {
            lin_deposit.visibility = View.GONE
        } else {
            lin_deposit.visibility = View.VISIBLE
        }

        // EventBus throws if the same subscriber registers twice, so this check guards repeated
        // onInitView calls.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }



    private val fragmentList = ArrayList<Fragment>()


    override fun onInitListener() {
        text_go_withdrawal.onSingleClick {
            if(mWallet != null){
                push(WithdrawFragment::class,"cards" to mWallet!!)
            }
        }
        text_go.onSingleClick {
            // AddBankCardFragment opens only when cards is a non-null empty list; a null mWallet
            // or null cards goes to BankCardFragment.
            if(mWallet?.cards != null && mWallet?.cards!!.isEmpty()){
                push(AddBankCardFragment::class)
            }else{
                push(BankCardFragment::class)
            }
        }
        // The index of the checked RadioButton becomes the page index, so every child of the group
        // must be a RadioButton, placed in page order.
        rg_order.setOnCheckedChangeListener { group, _ ->
            val childCount = group.childCount
            for (i in 0 until childCount) {
                val radioButton = group.getChildAt(i) as RadioButton
                if (radioButton.isChecked) {
                    //跳转页面
                    view_pager.currentItem = i
                }
            }
        }

        text_deposit.onSingleClick {
            val intent = Intent(activity, CashPledgeActivity::class.java)
            startActivity(intent)
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            // Mirrors the page onto the radio group: only the button at the selected position is
            // checked, e.g. swiping to page 2 checks the third button.
            override fun onPageSelected(position: Int) {
                val childCount = rg_order.childCount
                for (i in 0 until childCount) {
                    val radioButton = rg_order.getChildAt(i) as RadioButton
                    radioButton.isChecked = i == position
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

        })
    }

    override fun onBindView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_wallet, container, false)
    }



    override fun getWalletSuccess(wallet: Wallet?) {
        mWallet = wallet
        if(wallet != null){
            text_balance.text = wallet.balance


            text_deposit.text = wallet.deposit

            text_yue.text = "账上余额(元)  (尚有"+wallet.excludeBalance+"元凌晨6点后入账)"


            // When cards exist, the label shows their count (two cards gives 已绑定2张), and only the
            // first card's id, number and name are cached in SecondLevelCache.
            if(wallet.cards == null || wallet.cards!!.isEmpty()){
                text_go.text = "去绑定"
            }else{
                text_go.text = "已绑定${wallet.cards?.size}张"
                SecondLevelCache.get().put("key_bankid",wallet.cards?.get(0)?.id.toString())
                SecondLevelCache.get().put("key_bank_no",wallet.cards?.get(0)?.cardNo)
                SecondLevelCache.get().put("key_bankname",wallet.cards?.get(0)?.cardName)
            }

        }else{
            // A null wallet is treated like a wallet with no cards, and the balance and deposit
            // texts keep whatever they showed before.
            text_go.text = "去绑定"
        }
    }


    @Subscribe
    fun onEvent(event: Event<*>) {
        // Code 3 only changes the label and does not refetch, code 1024 reloads the wallet, and
        // other codes are ignored.
        when (event.code) {
            3 -> {
                text_go.text = "已绑定"
            }
            1024 -> {
                mPresenter?.getWalletInfo()
            }
        }
    }

    override fun onRequestStarted() {
        super.onRequestStarted()
        showLoading()
    }

    override fun onRequestCompleted() {
        super.onRequestCompleted()
        dismissLoading()
    }

    override fun requestFailed(code: String?, msg: String?) {
        // Only the message is shown; the error code is not used.
        activity?.centerToast(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume so that the balance reflects changes made elsewhere, e.g.
        // after returning from CashPledgeActivity.
        mPresenter?.getWalletInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment toggled with show/hide does not get onResume, so becoming visible again
        // triggers its own fetch.
        if(!hidden){
            mPresenter?.getWalletInfo()
        }
    }
}
