/*
 * Shows a settings screen with four switches and an about link. It loads the current notice
 * settings from the server and sends order-notification and auto-dispatch changes back to it. For
 * those two switches the listener briefly writes the new value into shared state, the change
 * method reads it at once to build the request, and the old value is then put back. Only a
 * successful response stores the new value and flips the switch. Voice and vibration are stored
 * locally right away, and queryNoticeState, run at the end of initVariables, overwrites the order
 * switch and auto-dispatch flag with server values.
 */
package com.ellenia.chaomeng.module.personal

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.notice.RespNoticeState
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.NoticeService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.socket.WebSocketManager
import com.ellenia.chaomeng.thirdparty.XGPush
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.widget.UISettingView
import com.ellenia.chaomeng.widget.UISwitchView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.functions.Consumer
import java.io.Serializable

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = true)
class SettingActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    /**
     * Layout handed to the base activity through getResId.
     */
    private val resId: Int = R.layout.activity_setting

    private val settingOrder: UISettingView by FindViewById(R.id.settingOrder)
    private val settingNotificationVoice: UISettingView by FindViewById(R.id.settingNotificationVoice)
    private val settingShock: UISettingView by FindViewById(R.id.settingShock)

    private val settingAutoDispatch: UISettingView by FindViewById(R.id.settingAutoDispatch)
    private val tvAboutUs: TextView by FindViewById(R.id.tvAboutUs)
    private val tvAutoDispatchLabel: TextView by FindViewById(R.id.tvAutoDispatchLabel)
    /**
     * Mirrors the server's dispatch setting: set by queryNoticeState and by a successful
     * changeDispatchState, and sent with every changeNoticeState request, including
     * order-notification ones.
     */
    private var autoDispatch = false

    override fun getResId(): Int {
        return resId
    }

    internal var settingShockSwitchView: UISwitchView? = null

    @SuppressLint("CheckResult")
    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        val userRepository = UserRepository.getInstance()
        // These local values are shown first; the order switch is replaced once queryNoticeState
        // gets a response.
        settingOrder.setSwitch(userRepository.orderNotificationEnabled)
        settingNotificationVoice.setSwitch(userRepository.orderNotificationVoiceEnabled)
        settingShock.setSwitch(userRepository.shockEnabled)

        settingOrder.setSwitchListener(object : UISwitchView.OnStateChangedListener {
            override fun stateChange(view: UISwitchView, state: Boolean) {
                // The swap works because changePushState reads orderNotificationEnabled and builds
                // the request before returning, while onSuccess runs later. For example, if the
                // value is false and the user turns it on, the request carries 1, the repository
                // goes back to false, and only onSuccess sets it to true.
                val previous = UserRepository.getInstance().orderNotificationEnabled
                UserRepository.getInstance().orderNotificationEnabled = state
                changePushState(userRepository, view)
                // Kept at the confirmed value until the server accepts the change.
                UserRepository.getInstance().orderNotificationEnabled = previous
            }
        })

        tvAboutUs.onSingleClick {
            route(AboutActivity::class.java)
        }

        settingNotificationVoice.setSwitchListener(object : UISwitchView.OnStateChangedListener {
            override fun stateChange(view: UISwitchView, state: Boolean) {
                userRepository.orderNotificationVoiceEnabled = state
                // Voice needs no server call, so the repository, the switch and the cache key are
                // all updated immediately.
                view.toggleSwitch(state)
                SecondLevelCache.get().put("key_beep", state as Serializable?)

            }
        })

        settingAutoDispatch.setSwitchListener(object : UISwitchView.OnStateChangedListener {
            override fun stateChange(view: UISwitchView, state: Boolean) {
                val previous = autoDispatch
                autoDispatch = state
                changeDispatchState(view)
                // Kept at the confirmed value until the server accepts the change.
                autoDispatch = previous
            }
        })

        settingShock.setSwitchListener(object : UISwitchView.OnStateChangedListener {
            override fun stateChange(view: UISwitchView, state: Boolean) {
                // When turning vibration on, nothing is stored or toggled unless the permission
                // result is true; a denial leaves the switch and stored value unchanged.
                if (state) {
                    // vibration is only enabled once the permission has been granted
                    RxPermissions(this@SettingActivity).request(Manifest.permission.VIBRATE)
                            .subscribe(Consumer { aBoolean ->
                                if (aBoolean) {
                                    settingShockSwitchView?.toggleSwitch(true)
                                    userRepository.shockEnabled = true
                                    SecondLevelCache.get().put("key_vibration", true as Serializable?)
                                    view.toggleSwitch(state)
                                }
                            })
                } else {
                    // Turning vibration off needs no permission, so it is stored and shown at
                    // once.
                    userRepository.shockEnabled = false
                    SecondLevelCache.get().put("key_vibration", false as Serializable?)
                    view.toggleSwitch(state)
                }
            }
        })

        // The auto-dispatch row and its label are made visible only for users for whom
        // isTrimenUser returns true; otherwise they keep the visibility the layout gives them.
        if (UserRepository.getInstance().isTrimenUser()) {
            settingAutoDispatch.visibility = View.VISIBLE
            tvAutoDispatchLabel.visibility = View.VISIBLE
        }

        queryNoticeState()
    }

    private fun changePushState(userRepository: UserRepository, view: UISwitchView) {
        // Read when the method is called, before the listener restores the previous value, so it
        // holds the value the user just chose.
        var state = if (UserRepository.getInstance().orderNotificationEnabled) 1 else 0
        // Both settings always travel together, so an order-notification change also resends the
        // current autoDispatch value.
        noticeService.changeNoticeState(state, if (autoDispatch) 1 else 0)
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(this, DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        // On success, push registration and the WebSocket connection follow the
                        // new state: 1 registers and connects, 0 unregisters and disconnects.
                        if (state != 0) {
                            XGPush.getInstance().register()
                            WebSocketManager.getInstance().init()
                        } else {
                            XGPush.getInstance().unregister()
                            WebSocketManager.getInstance().disConnectWebSocket("")
                        }
                        userRepository.orderNotificationEnabled = state != 0
                        view.toggleSwitch(state != 0)
                    }

                })
    }

    private fun changeDispatchState(view: UISwitchView) {
        // Order-notification state is resent unchanged so that only dispatch differs in this
        // request.
        var state = if (UserRepository.getInstance().orderNotificationEnabled) 1 else 0

        // Captured now because the listener restores autoDispatch right after this method returns,
        // before onSuccess runs.
        val dispatch = autoDispatch
        noticeService.changeNoticeState(state, if (autoDispatch) 1 else 0)
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(this, DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        // Stored only once the server has accepted the change.
                        autoDispatch = dispatch
                        view.toggleSwitch(dispatch)
                    }

                })
    }

    fun queryNoticeState() {
        noticeService.queryNoticeSetting(UserRepository.getInstance().getUserId())
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespNoticeState>>() {
                    override fun onSuccess(resp: BaseResponse<RespNoticeState>) {
                        // A value of 1 means on; any other value from the server counts as off,
                        // for both state and dispatch.
                        settingOrder.setSwitch(resp.data.state == 1)
                        autoDispatch = resp.data.dispatch == 1
                        settingAutoDispatch.setSwitch(resp.data.dispatch == 1)
                        UserRepository.getInstance().orderNotificationEnabled = resp.data.state == 1
                    }
                })
    }

    /**
     * Resolved lazily on first use, which is the queryNoticeState call at the end of initVariables
     * unless a switch is changed first.
     */
    protected val noticeService: NoticeService by lazy {
        getComponentService(NetworkManager::class.java).getService(NoticeService::class.java)
    }

}
