/*
 * Screen for filing exception reports on an order. The order arrives as a parcelable intent extra
 * and goes to OrderReportModel, whose LiveData flags the activity observes. Location fixes are
 * posted into the model and trigger checkCondition. Each flag change marks its indicator as
 * selected and re-evaluates whether the two report rows are enabled. Taps on those rows confirm
 * through a dialog and call reportCommon, while the two location links route to
 * ReportLocationNotAllowedActivity. A broadcast on a fixed action closes the screen.
 */
package com.ellenia.chaomeng.module.detail

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.widget.TextViewPlus
import io.reactivex.functions.Consumer

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class OrderReportActivity : AbstractActivity<ViewDataBinding>(), View.OnClickListener {

  /**
   * Created lazily on first access, which happens in initVariables. It is scoped to this activity
   * through LifecycleViewModelFactory.
   */
  private val model by lazy { ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(OrderReportModel::class.java) }

  override fun getResId() = R.layout.activity_order_report

  private val layoutDiningOutSlow by FindViewById<ConstraintLayout>(R.id.layoutDiningOutSlow)
  private val tvDiningTime by FindViewById<TextViewPlus>(R.id.tvDiningTime)
  private val tvNearTheMerchant by FindViewById<TextViewPlus>(R.id.tvNearTheMerchant)
  private val tvDiningSlowRequest by FindViewById<TextViewPlus>(R.id.tvDiningSlowRequest)
  private val layoutContractMerchantNotAllow by FindViewById<ConstraintLayout>(R.id.layoutContractMerchantNotAllow)
  private val tvContractMerchant by FindViewById<TextViewPlus>(R.id.tvContractMerchant)
  private val tvContractRequestLabel by FindViewById<TextViewPlus>(R.id.tvContractRequestLabel)
  private val tvNearTheUser by FindViewById<TextViewPlus>(R.id.tvNearTheUser)
  private val tvPickedUpFood by FindViewById<TextViewPlus>(R.id.tvPickedUpFood)
  private val tvBusinessLocationNotAllowed by FindViewById<TextViewPlus>(R.id.tvBusinessLocationNotAllowed)
  private val tvUserLocationNotAllowed by FindViewById<TextViewPlus>(R.id.tvUserLocationNotAllowed)

  override fun initVariables(savedInstanceState: Bundle?) {
    setStatusColor(R.color.ui_undefined_color_ededed)

    // The order is handed to the model before productFoodTime or checkCondition read anything from
    // it.
    val orderDetail = intent.getParcelableExtra<RespOrderDetail>("order_detail")
    model.setOrder(orderDetail)
    tvDiningTime.text = model.productFoodTime

    val locationManager = LocationManager.getInstance()
    // postValue delivers the pair to observers later on the main thread. checkCondition runs right
    // after the post, so it may not yet see this pair in location.value.
    locationManager.attachLifeCycleOwner(this) { lat, lon ->
      model.location.postValue(Pair(lat, lon))
      model.checkCondition()
    }
    locationManager.startLocation()
    // Runs once without waiting for a location fix, so the flags get initial values before the
    // first update arrives.
    model.checkCondition()

    subscribeOnUI()
  }

  private fun subscribeOnUI() {
    // Called before the observers are attached, so the row starts in the right state even if no
    // flag has a value yet.
    checkMerchantProductFoodSlow()
    model.merchantNotProductFood.observe(this, Observer {
      tvDiningTime.isSelected = it
      checkMerchantProductFoodSlow()
    })
    model.nearMerchant.observe(this, Observer {
      tvNearTheMerchant.isSelected = it
      checkMerchantProductFoodSlow()
    })

    checkCanNotContractMerchant()
    model.callMerchant.observe(this, Observer {
      tvContractMerchant.isSelected = it
      checkCanNotContractMerchant()
    })
    model.nearUser.observe(this, Observer {
      tvNearTheUser.isSelected = it
      checkCanNotContractMerchant()
    })
    model.pickUp.observe(this, Observer {
      tvPickedUpFood.isSelected = it
      checkCanNotContractMerchant()
    })

    layoutDiningOutSlow.setOnClickListener(this)
    layoutContractMerchantNotAllow.setOnClickListener(this)

    tvBusinessLocationNotAllowed.setOnClickListener(this)
    tvUserLocationNotAllowed.setOnClickListener(this)

    // Receiving this action finishes the activity.
    RxBroadcast(this)
        .register("com.ellenia.chaomeng.report_order")
        .subscribe(Consumer {
          finish()
        })
  }

  /**
   * The dining-slow row is enabled only when merchantNotProductFood and nearMerchant are both true
   * and the order state is 1 or 2. A flag with no value counts as false. For example, both flags
   * true with state 3 leaves the row disabled and shows the second label.
   */
  fun checkMerchantProductFoodSlow() {
    val merchantNotProductFood = model.merchantNotProductFood.value ?: false
    val nearMerchant = model.nearMerchant.value ?: false

    layoutDiningOutSlow.isEnabled = merchantNotProductFood && nearMerchant
        && (model.orderDetail.state == 1 || model.orderDetail.state == 2)
    tvDiningSlowRequest.text = if (merchantNotProductFood && nearMerchant
        && (model.orderDetail.state == 1 || model.orderDetail.state == 2)) {
      "可申请"
    } else {
      "不可报备"
    }
  }

  /**
   * The row is enabled only when callMerchant, nearUser and pickUp are all true. A flag with no
   * value counts as false, so one unset flag keeps the row disabled.
   */
  fun checkCanNotContractMerchant() {
    val callMerchant = model.callMerchant.value ?: false
    val nearUser = model.nearUser.value ?: false
    val pickUp = model.pickUp.value ?: false

    layoutContractMerchantNotAllow.isEnabled = callMerchant && nearUser && pickUp
    tvContractRequestLabel.text = if (callMerchant && nearUser && pickUp) {
      "可申请"
    } else {
      "不可报备"
    }
  }

  /**
   * The clicked view's id is the key into reportTypeId for every branch, so each clickable view
   * needs an entry there.
   */
  override fun onClick(v: View) {
    when (v.id) {
      // The report is only sent once the user confirms in the dialog. The dialog is passed to
      // reportCommon along with the type id converted to Int.
      R.id.layoutDiningOutSlow -> {
        IOSStyleDialogFragment.newInstance(
            "是否确认报备异常",
            "是否确认报备异常",
            "是",
            "否",
            { dialogFragment, _ ->
              model.reportCommon(this, dialogFragment, model.reportTypeId.getValue(v.id).toInt())
            })
            .show(supportFragmentManager, IOSStyleDialogFragment::class.java.name)
      }
      R.id.layoutContractMerchantNotAllow -> {
        IOSStyleDialogFragment.newInstance(
            "是否确认报备异常",
            "是否确认报备异常",
            "是",
            "否",
            { dialogFragment, _ ->
              model.reportCommon(this, dialogFragment, model.reportTypeId.getValue(v.id).toInt())
            })
            .show(supportFragmentManager, IOSStyleDialogFragment::class.java.name)
      }
      // Sends the order's shopName as user_name.
      R.id.tvBusinessLocationNotAllowed -> {
        route(ReportLocationNotAllowedActivity::class.java,
            "error_type" to model.reportTypeId.getValue(v.id), "orderid" to model.orderDetail.id.toString(), "user_name" to model.orderDetail.shopName)
      }
      // Same route as above, but sends receiverName as user_name.
      R.id.tvUserLocationNotAllowed -> {
        route(ReportLocationNotAllowedActivity::class.java,
            "error_type" to model.reportTypeId.getValue(v.id), "orderid" to model.orderDetail.id.toString(), "user_name" to model.orderDetail.receiverName)
      }
    }
  }
}
