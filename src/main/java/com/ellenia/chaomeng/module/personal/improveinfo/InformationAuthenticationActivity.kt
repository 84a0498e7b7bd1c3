/*
 * Shows the user's verification state along with ID card, health certificate and cash pledge rows,
 * taking every displayed value from the local UserRepository. On start the screen is drawn from
 * cached repository data. It then fetches user info from UserService, stores it and redraws. The
 * same fetch runs again whenever the update_user_info broadcast arrives. Tapping a row opens the
 * matching page, and userName, filled by the fetch, is passed to the upload pages.
 */
package com.ellenia.chaomeng.module.personal.improveinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.cash.CashPledgeActivity
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.home.CompleteInformationDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.utilities.routeCompleteHealthCertificate
import com.ellenia.chaomeng.utilities.routeCompleteRealNamePage
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import com.ellenia.chaomeng.widget.UISettingView

import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

/**
 * 信息完成界面
 *
 */
class InformationAuthenticationActivity : AbstractActivity<ViewDataBinding>(), View.OnClickListener {
    private val tvUserState: TextView by FindViewById(R.id.tvUserState)

    private val settingIDCard: UISettingView by FindViewById(R.id.settingIDCard)
    private val settingHealthIDCard: UISettingView by FindViewById(R.id.settingHealthIDCard)
    private val settingCashPledge: UISettingView by FindViewById(R.id.settingCashPledge)

    override fun getResId(): Int = R.layout.activity_information_authentication

    /**
     * Resolved lazily through the NetworkManager component on first use, which is the first
     * queryUserState call.
     */
    private val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    /**
     * Holds idName from the most recent successful fetch and stays at its initial value until one
     * succeeds.
     */
    private var userName = ""

    override fun initVariables(savedInstanceState: Bundle?) {
        // Draws cached repository values right away, so the rows show something before the network
        // answers.
        refreshState()

        // Any sender of this broadcast causes a fresh server fetch and redraw.
        RxBroadcast(this).register("com.ellenia.chaomeng.update_user_info")
            .subscribe(object : AndroidSubscriber<Intent>() {
                override fun onSuccess(resp: Intent) {
                    queryUserState()
                }
            })

        settingHealthIDCard.setOnClickListener(this)
        settingIDCard.setOnClickListener(this)
        settingCashPledge.setOnClickListener(this)

        queryUserState()
    }

    private fun queryUserState() {
        userService.queryUserInfo()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserInfo>>() {
                override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                    // The response is saved before refreshState and the checks below because they
                    // read from the repository, not from resp.
                    UserRepository.getInstance().insertOrUpdateUserInfo(resp.data)
                    userName = resp.data.idName
                    refreshState()

                    val helthCartState = UserRepository.getInstance().queryHelthCardState()
                    val idCardState = UserRepository.getInstance().queryIdCardState()

                    // The dialog appears only when both documents read "审核中". Since this runs
                    // after every successful fetch, each update broadcast can show it again.
                    if ("审核中" == helthCartState && "审核中" == idCardState) {
                        CompleteInformationDialogFragment
                            .newCompleteUploadNoticeInstance()
                            .showAllowingStateLoss(supportFragmentManager, CompleteInformationDialogFragment::class.java.name)
                    }
                }
            })
    }

    private fun refreshState() {
        val userState = UserRepository.getInstance().queryUserState()
        tvUserState.text = userState
        //认证状态
        if ("已激活" == userState) {
            // This runs on every refreshState call while the state is "已激活", at start and after
            // each fetch, so receivers can get this broadcast more than once.
            RxBroadcast.sendBordCast("com.ellenia.chaomeng.delivery_common_user_register_successful")
        }

        settingIDCard.setRightText(UserRepository.getInstance().queryIdCardState())
        settingHealthIDCard.setRightText(UserRepository.getInstance().queryHelthCardState())
        settingCashPledge.setRightText(UserRepository.getInstance().queryCashPledgeState())

        // Visibility is recomputed after the texts so it follows the same repository states.
        setCashPledgeVisible()
    }

    /**
     * The health and ID rows do nothing once their state is "已上传". The cash pledge row always
     * routes, but it is only visible when setCashPledgeVisible allows it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.settingCashPledge -> {
                route(CashPledgeActivity::class.java)
            }
            R.id.settingHealthIDCard -> {
                if ("已上传" != UserRepository.getInstance().queryHelthCardState()) {
                    routeCompleteHealthCertificate(userName)
                }
            }
            R.id.settingIDCard -> {
                if ("已上传" != UserRepository.getInstance().queryIdCardState()) {
                    routeCompleteRealNamePage(userName)
                }
            }
        }
    }

    /**
     * The cash pledge row is VISIBLE only when both states equal "已上传". Any other pair, such as
     * "已上传" with "审核中", gives GONE.
     */
    private fun setCashPledgeVisible() {
        val helthCardState = UserRepository.getInstance().queryHelthCardState()
        val idCardState = UserRepository.getInstance().queryIdCardState()

        if ("已上传" == helthCardState && "已上传" == idCardState) {
            settingCashPledge.visibility = View.VISIBLE
        } else {
            settingCashPledge.visibility = View.GONE
        }
    }
}
