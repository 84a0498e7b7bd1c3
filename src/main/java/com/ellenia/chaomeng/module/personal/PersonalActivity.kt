/*
 * Shows the rider's personal profile screen and adapts it to one of three account kinds reported
 * by UserRepository: self-delivery, isTrimenUser, or common user. initVariables first wires the
 * insets, the refresh broadcast, the LiveData observers and the shared click listeners. It then
 * applies the role-specific layout and listeners, and finally asks PersonalModel to load user info
 * and order info. The observers fill the views when results arrive, and they re-check the role in
 * the same order, self-delivery before isTrimenUser. Taps on the fixed header and statistic views
 * go to this activity's onClick, which opens other screens, copies the user code or logs out.
 */
package com.ellenia.chaomeng.module.personal

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.services.core.LatLonPoint
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.changephone.ChangePhoneFragment
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.manage.PersonalManageActivity
import com.ellenia.chaomeng.module.order.OrderCenterActivity
import com.ellenia.chaomeng.module.personal.improveinfo.CompleteRealNameActivity
import com.ellenia.chaomeng.module.personal.improveinfo.PersonalVerificationActivity
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.utilities.routeFragmentWrapPage
import com.ellenia.chaomeng.utilities.routeLevelCenter
import com.ellenia.chaomeng.wallet.WalletFragment
import com.ellenia.chaomeng.widget.UISettingView
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.AndroidSubscriber
import java.text.DecimalFormat

class PersonalActivity : AbstractSwipeBackActivity<ViewDataBinding>() , View.OnClickListener {

    private val settingUserID by FindViewById<UISettingView>(R.id.settingUserID)
    private val settingPhoneNumber by FindViewById<UISettingView>(R.id.settingPhoneNumber)
    private val settingRealNameComplete by FindViewById<UISettingView>(R.id.settingRealNameComplete)
    private val settingUserState by FindViewById<UISettingView>(R.id.settingUserState)
    private val settingTotalOnlineTime by FindViewById<UISettingView>(R.id.settingTotalOnlineTime)
    private val settingUserManage by FindViewById<UISettingView>(R.id.settingUserManage)
    private val settingUserAddress by FindViewById<UISettingView>(R.id.settingUserAddress)
    private val tvUserName by FindViewById<TextView>(R.id.tvUserName)
    private val tvOrderCount by FindViewById<TextView>(R.id.tvOrderCount)

    private val imageLevel by FindViewById<ImageView>(R.id.imageLevel)

    private val tvLevelName by FindViewById<TextView>(R.id.tvLevelName)

    private val tvOrderCountToday by FindViewById<TextView>(R.id.tvOrderCountToday)
    private val tvOrderLabel by FindViewById<TextView>(R.id.tvOrderLabel)
    private val tvIncomeToday by FindViewById<TextView>(R.id.tvIncomeToday)
    private val tvIncomeLabel by FindViewById<TextView>(R.id.tvIncomeLabel)

    private val tvPersonalStar by FindViewById<TextView>(R.id.tvPersonalStar)

    private val ivBack by FindViewById<View>(R.id.ivBack)
    private val ivSetting by FindViewById<View>(R.id.ivSetting)
    private val tvLogout by FindViewById<View>(R.id.tvLogout)
    private val ivCopy by FindViewById<ImageView>(R.id.ivCopy)

    /**
     * Built from Fast4Android.CONTEXT rather than from this activity, and used only for the
     * clipboard copy in onClick.
     */
    private val commonUtil = CommonUtil(Fast4Android.CONTEXT)

    override fun getResId(): Int = R.layout.activity_personal

    /**
     * Created on first access, which happens inside subscribeOnUI. ViewModelProviders keeps the
     * same PersonalModel for this activity across configuration changes.
     */
    val model : PersonalModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(PersonalModel::class.java)
    }

    override fun initVariables(saveInstanceState: Bundle?) {
        // This must run before the role setup below. onSelfDelivery clears the tvLevelName
        // listener that subscribeOnUI sets, and that only works if subscribeOnUI has already run.
        subscribeOnUI()

        // Self-delivery is checked first, so an account for which both flags are true gets the
        // self-delivery layout. The observers use the same precedence.
        if(UserRepository.getInstance().isSelfDelivery()){
            onSelfDelivery()
        }else if(UserRepository.getInstance().isTrimenUser()){
            onTrimenUser()
        }else{
            onCommonUser()
        }

        // The initial load passes true, while the broadcast refresh in subscribeOnUI calls
        // queryUserInfo with no argument.
        model.queryUserInfo(true)
        model.queryUserOrderInfo()
    }

    private fun onSelfDelivery(){
        tvLevelName.text = "门店自配送"
        tvLevelName.setOnClickListener(null)

        // The level icon, total order count and star score are hidden for self-delivery, so the
        // name label is re-anchored below.
        imageLevel.visibility = View.GONE
        tvOrderCount.visibility = View.GONE
        tvPersonalStar.visibility = View.GONE

        val params = tvLevelName.layoutParams as ConstraintLayout.LayoutParams
        //去掉一些控件后 重新布局 姓名及标签
        params.apply {
            topToTop = R.id.ivUserHead
            bottomToBottom = R.id.ivUserHead
            // -1 is ConstraintLayout's UNSET value and removes the left constraint. The label is
            // then centred vertically on ivUserHead and pinned to the right of
            // headerWhiteBackground.
            leftToLeft = -1
            rightToRight = R.id.headerWhiteBackground
            rightMargin = dp2px(24)
        }
        // The mutated params are assigned back and layout is requested so the new constraints take
        // effect.
        tvLevelName.layoutParams = params
        tvLevelName.requestLayout()

        settingUserState.setLeftText("自配送骑手")
        settingUserState.setOnClickListener {
            route(DeliveryInfoActivity::class.java)
        }
        // Looks up the arrow view inside the UISettingView row and shows it, because only
        // self-delivery makes this row open DeliveryInfoActivity.
        val ivRight = settingUserState.findViewById<ImageView>(R.id.ivRight)
        ivRight.setImageResource(R.drawable.ui_ic_right_arrow)
        ivRight.visibility = View.VISIBLE

        // Passing nulls removes any icons drawn beside these labels.
        tvOrderLabel.setCompoundDrawables(null,null,null,null)
        tvIncomeLabel.setCompoundDrawables(null,null,null,null)
        tvLevelName.setCompoundDrawables(null,null,null,null)

        // The phone row's arrow is hidden because subscribeOnUI attaches the phone-change click
        // only for non-self-delivery accounts.
        val ivRightPhone = settingPhoneNumber.findViewById<ImageView>(R.id.ivRight)
        ivRightPhone.visibility = View.GONE
    }

    private fun onCommonUser(){
        settingUserState.setLeftText("骑手认证")


        val listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.settingUserState -> {
                        route(PersonalVerificationActivity::class.java)
                    }
                    R.id.settingUserAddress -> {
                        // Does nothing until user info has loaded.
                        val historyAddressInfo = model.userInfo.value ?: return
                        // Coordinates are parsed only when both strings are non-empty; otherwise
                        // the dialog gets EMPTY_POINT. parseDouble throws NumberFormatException on
                        // non-numeric text.
                        val latLonPoint = if (historyAddressInfo.lat.isNotEmpty() && historyAddressInfo.lng.isNotEmpty()) {
                            LatLonPoint(java.lang.Double.parseDouble(historyAddressInfo.lat), java.lang.Double.parseDouble(historyAddressInfo.lng))
                        } else {
                            SelectAddressDialogFragment.EMPTY_POINT
                        }
                        SelectAddressDialogFragment.newInstance(historyAddressInfo.address, latLonPoint)
                                .show(supportFragmentManager, SelectAddressDialogFragment::class.java.name)
                    }
                }
            }
        }

        // The address row is made visible only for common users.
        settingUserAddress.visibility = View.VISIBLE
        settingUserAddress.setOnClickListener (listener)
        settingUserState.setOnClickListener (listener)
    }

    private fun onTrimenUser(){

        settingUserState.setLeftText("专送骑手")
        settingRealNameComplete.visibility = View.VISIBLE
        settingTotalOnlineTime.visibility = View.VISIBLE

        // A single listener serves three rows and dispatches on the clicked view's id.
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.settingUserManage -> {
                    route(PersonalManageActivity::class.java)
                }
                R.id.settingRealNameComplete -> {
                    // Compares against the display string returned by queryRealNameState. When it
                    // reads "已上传", the tap does nothing.
                    if (UserRepository.getInstance().queryRealNameState() != "已上传") {
                        route(CompleteRealNameActivity::class.java)
                    }
                }
                R.id.settingTotalOnlineTime -> {
                    route(OnlineTimeActivity::class.java)
                }
            }
        }

        settingRealNameComplete.setOnClickListener(listener)
        settingTotalOnlineTime.setOnClickListener(listener)
        // The manage row gets its listener here, but the userInfo observer decides whether it is
        // visible.
        settingUserManage.setOnClickListener(listener)

        // Turns the state text into a marquee. The 200dp width bounds it, and focusability plus
        // isSelected are what let the marquee scroll. marqueeRepeatLimit -1 repeats it
        // indefinitely. The layout params object is changed in place and is not reassigned.
        settingUserState.findViewById<TextView>(R.id.tvRightText).apply {
            val layoutParam = layoutParams
            layoutParam.width = dp2px(200)

            isFocusable = true
            gravity = Gravity.RIGHT or Gravity.CENTER
            ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
            marqueeRepeatLimit = -1
            setHorizontallyScrolling(true)
            isFocusableInTouchMode = true
            isSelected = true
            freezesText = true
        }
    }

    private fun subscribeOnUI() {
        // Pads topLayout by the top system inset so the header sits below the status bar. The
        // insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.topLayout)) { v, insets ->
            v.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        // Any broadcast with this action reloads user info, and the userInfo observer then redraws
        // the profile.
        RxBroadcast(this)
                .register("com.ellenia.chaomeng.update_user_info")
                .subscribe(object : AndroidSubscriber<Intent>() {
                    override fun onSuccess(resp: Intent) {
                        model.queryUserInfo()
                    }
                })

        model.userInfo.observe(this, Observer { user ->
            if (user != null) {
                // Falls back to a default display name when idName is empty.
                tvUserName.text = if (user.idName.isEmpty()) "蜜蜂速递用户" else user.idName
                tvPersonalStar.text = user.score
                settingUserID.setRightText(user.userCode)
                settingPhoneNumber.setRightText(user.phone)
                // Shown only when identity is "1" and the account is also an isTrimenUser account.
                settingUserManage.visibility = if(user.identity == "1" && UserRepository.getInstance().isTrimenUser()){
                    View.VISIBLE
                }else{
                    View.GONE
                }

                if(UserRepository.getInstance().isSelfDelivery()){
                    settingUserState.setRightText("查看详情")
                }else if(UserRepository.getInstance().isTrimenUser()){
                    settingUserState.setRightText(UserRepository.getInstance().queryUserState())
                    settingRealNameComplete.setRightText(UserRepository.getInstance().queryRealNameState())
                    settingTotalOnlineTime.setRightText("${user.totalHours} 小时")
                }else{
                    settingUserState.setRightText(UserRepository.getInstance().queryUserState())
                    // Addresses longer than ten characters are shortened. A 15-character address
                    // shows its first 10 characters plus "...", while a 10-character one is shown
                    // whole.
                    val address = if(user.address.length > 10){
                        user.address.subSequence(0,10).toString() + "..."
                    }else{
                        user.address
                    }
                    settingUserAddress.setRightText(address)
                }
            }
        })

        // For self-delivery, the income slot shows the total order count and is relabelled. For
        // other roles it shows today's income.
        model.userOrderInfo.observe(this , Observer {
            if(UserRepository.getInstance().isSelfDelivery()){
                tvOrderCountToday.text = it.todayOrderCount.toString()
                tvIncomeToday.text = it.totalOrderCount.toString()
                tvIncomeLabel.text = "订单总量（笔）"
            }else{
                tvOrderCountToday.text = it.todayOrderCount.toString()
                // The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50" and 3
                // becomes "3.00".
                tvIncomeToday.text = (DecimalFormat("0.00").format(it.todayIncome))
                tvOrderCount.text = "当前总订单数 ${it.totalOrderCount}"
                tvLevelName.text = it.gradeName
                // The drawable id comes from the model, based on the loaded level.
                imageLevel.setImageResource(model.queryImageByLevelId())
            }
        })

        ivCopy.setOnClickListener(this)
        tvLogout.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivSetting.setOnClickListener(this)
        // Self-delivery later removes this listener in onSelfDelivery.
        tvLevelName.setOnClickListener(this)

        // These targets respond only for non-self-delivery accounts. For self-delivery they have
        // no listener, so taps do nothing.
        if(!UserRepository.getInstance().isSelfDelivery()){
            imageLevel.setOnClickListener(this)
            tvOrderLabel.setOnClickListener(this)
            tvOrderCountToday.setOnClickListener(this)
            tvIncomeToday.setOnClickListener(this)
            tvIncomeLabel.setOnClickListener(this)
            settingPhoneNumber.setOnClickListener(this)
        }
    }

    override fun onClick(v : View){
        when(v.id){
            R.id.ivBack -> {
                finish()
            }
            R.id.tvLevelName,R.id.imageLevel -> {
                // The level center is told whether the account is an isTrimenUser account.
                routeLevelCenter(UserRepository.getInstance().isTrimenUser())
            }
            R.id.ivSetting -> {
                route(SettingActivity::class.java)
            }
            R.id.tvOrderCountToday,R.id.tvOrderLabel -> {
                route(OrderCenterActivity::class.java)
            }
            R.id.tvIncomeLabel,R.id.tvIncomeToday -> {
                routeFragmentWrapPage(WalletFragment::class.java.name)
            }
            R.id.settingPhoneNumber -> {
                routeFragmentWrapPage(ChangePhoneFragment::class.java.name)
            }
            R.id.ivCopy -> {
                // Before user info loads, an empty string is copied and the toast is still shown.
                val userCode = model.userInfo.value?.userCode ?: ""
                commonUtil.copyTextToClipboard("", userCode)
                ToastUtil.S("已复制到剪切板")
            }
            R.id.tvLogout -> {
                // Logout is delegated to the model, which receives this activity.
                model.logout(this)
            }
        }
    }
}
