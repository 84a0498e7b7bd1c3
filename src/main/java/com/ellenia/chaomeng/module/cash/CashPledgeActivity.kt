/*
 * Shows the user's deposit balance, lets them top it up to a 100.0 target and starts withdrawal
 * once a payment password exists. Every onResume refreshes deposit, recharge and bank card data
 * through the view model, and a user-info broadcast refreshes the first two. LiveData observers
 * redraw the amount, the withdraw button and the recharge panel. A withdraw tap with no known
 * password goes through a chain: password query, then phone verification, then a ticket, then
 * password setup. Each result comes back through its own observable. A pay tap checks recharge
 * status first and asks for confirmation when an order is already pending.
 */
package com.ellenia.chaomeng.module.cash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.home.CompleteInformationDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import com.ellenia.chaomeng.view.SetPaypwdDialog
import com.ellenia.chaomeng.view.VerificationDialog

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

/**
 * des: 保证金页面
 */
@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = true)
class CashPledgeActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    val tvDeposit by FindViewById<TextView>(R.id.tvDeposit)
    val tvRetreatDeposit by FindViewById<TextView>(R.id.tvRetreatDeposit)
    val tvCashPledgeContent by FindViewById<TextView>(R.id.tvCashPledgeContent)
    val tvPay by FindViewById<TextView>(R.id.tvPay)
    val rechargeLayout by FindViewById<FrameLayout>(R.id.rechargeLayout)
    /**
     * Created on first access, which happens in subscribeOnUI during initVariables, so all
     * observers bind to a single instance.
     */
    val model by lazy { ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(CashPledgeModel::class.java) }

    override fun getResId(): Int {
        return R.layout.activity_cash_pledge
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        // Observers and click listeners are registered once here, while onResume only triggers
        // fresh queries that feed them.
        subscribeOnUI()
    }

    override fun onResume() {
        super.onResume()
        model.queryCashPledge()
        model.queryRecharge()
        model.queryBankcard()
    }

    private var mSetPwdDialog: SetPaypwdDialog? = null
    /**
     * Starts at 0, so the first withdraw tap always queries the server; only the value 1 skips
     * that query.
     */
    private var mHasPaypwd: Int? = 0

    private fun subscribeOnUI() {

        // On the user-info broadcast, only the deposit and recharge data are refreshed, not the
        // bank card.
        RxBroadcast(this)
            .register("com.ellenia.chaomeng.update_user_info")
            .subscribe(object : AndroidToastSubscriber<Intent>() {
                override fun onSuccess(resp: Intent) {
                    model.queryCashPledge()
                    model.queryRecharge()
                }
            })

        model.cashPledgeUpload
            .observe(this, Observer {
                // The notice's confirm action opens MainActivity.
                CompleteInformationDialogFragment.newCashPledgeNoticeInstance {
                    startActivity(Intent(this, MainActivity::class.java))
                }.showAllowingStateLoss(supportFragmentManager, CompleteInformationDialogFragment::class.java.name)
            })


        model.orderDuplicate
            .observe(this, Observer {
                // Shown when the status check finds a pending order; recharge is only requested if
                // the user confirms.
                IOSStyleDialogFragment.newInstance("", "系统检测有一笔充值处理中，\n是否继续充值？",
                        "继续充值", onPositiveClickListener = { dialogFragment, _ ->
                    dialogFragment.dismissAllowingStateLoss()
                    //发起充值请求
                    model.recharge(this)
                }).show(supportFragmentManager, IOSStyleDialogFragment::class.java.simpleName)
            })

        model.cashPledgeObservable
            .observe(this, Observer {
                // Two fixed decimals, so 5 displays as "5.00".
                val df = DecimalFormat("0.00")
                tvDeposit.text = df.format(it)
                if (it > 0) {
                    tvRetreatDeposit.setTextColor(ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_ff3366))
                    tvRetreatDeposit.setBackgroundResource(R.drawable.shape_retreat_deposit_red)
                } else {
                    tvRetreatDeposit.setTextColor(ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_cccccc))
                    tvRetreatDeposit.setBackgroundResource(R.drawable.shape_retreat_deposit)
                }
                // A zero or negative balance greys out and disables withdrawal.
                tvRetreatDeposit.isEnabled = it > 0
                val cash = 100.0
                // With a balance of 30, the panel slides in and the text reads "还需充值 ¥70.00"; at
                // 100 or more the panel is hidden.
                if (it < cash) {
                    rechargeLayout.animate()
                            .translationY(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator?) {
                                    // The panel becomes visible as the slide to translationY 0
                                    // begins, over 500 ms.
                                    rechargeLayout.visibility = View.VISIBLE
                                }
                            })
                            .setDuration(500)
                            .start()
                } else {
                    // Cancelling stops a slide-in that is still in progress before the panel is
                    // hidden.
                    rechargeLayout.animate().cancel()
                    rechargeLayout.visibility = View.GONE
                }
                tvCashPledgeContent.text = "还需充值 ¥${df.format(cash - it)}"
            })

        model.hasPwdObservable
            .observe(this, Observer {
                mHasPaypwd = it?.optInt("hasPayPassword")
                // Only an explicit 0 sends the user to phone verification. Any other result,
                // including a missing response, opens the withdrawal dialog when a balance is
                // known.
                if (mHasPaypwd != null && mHasPaypwd == 0) {
                    showVerificationDialog()
                } else {
                    if (model.cashPledgeObservable.value != null) {
                        CashPledgeDialogFragment.newInstance(model.cashPledgeObservable.value!!)
                            .show(supportFragmentManager, CashPledgeDialogFragment::class.java.simpleName)
                    }
                }
            })

        model.verifyPhoneObservable
            .observe(this, Observer {
                // The ticket returned by phone verification authorises the password setup that
                // follows.
                val ticket = it?.optString("ticket")
                showSetPwdDialog(ticket)
            })

        model.setPaypwdObservable
            .observe(this, Observer {
                toast("支付密码设置成功")
                mSetPwdDialog?.dismiss()
                // Marks the password as set, so later withdraw taps go straight to the dialog.
                mHasPaypwd = 1
            })

        tvRetreatDeposit.setOnClickListener {
            if (mHasPaypwd == null || mHasPaypwd != 1) {
                model.queryPaypwd()
            } else {
                if (model.cashPledgeObservable.value != null) {
                    CashPledgeDialogFragment.newInstance(model.cashPledgeObservable.value!!)
                        .show(supportFragmentManager, CashPledgeDialogFragment::class.java.simpleName)
                }
            }
        }

        tvPay.setOnClickListener {
            model.rechargeCheckStatus(this)
        }
    }

    private fun showSetPwdDialog(ticket: String?) {
        val ft = supportFragmentManager.beginTransaction()
        // A single dialog instance is kept so that setPaypwdObservable can dismiss it. The confirm
        // callback is rebound on every call so it captures the latest ticket.
        if (mSetPwdDialog == null) {
            mSetPwdDialog = SetPaypwdDialog()
        } else {
            ft.remove(mSetPwdDialog!!)
        }
        mSetPwdDialog?.onConfirmClick = {
            model.setPaypwd(it, ticket)
        }
        mSetPwdDialog?.show(supportFragmentManager, javaClass.simpleName)
    }

    private fun showVerificationDialog() {
        // A fresh dialog is built on each call; its result arrives through verifyPhoneObservable,
        // not here.
        val dialog = VerificationDialog()
        dialog.onNextClick = { code, phone ->
            model.verifyPhone(code, phone)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
