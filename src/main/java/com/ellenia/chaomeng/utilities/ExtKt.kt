/*
 * Helpers for order screens and common UI actions, compiled into the Java class ExtKt. They cover
 * right-side title-bar text, remaining-time text and colour against an arrival time in epoch
 * milliseconds, and order cancel-flag checks. Others format distances in metres or kilometres,
 * open the dialer, prompt for location permission and show a dialog fragment allowing state loss.
 * Most of them use the global Fast4Android.CONTEXT rather than a passed-in context.
 */
@file:JvmName("ExtKt")

package com.ellenia.chaomeng.utilities

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.widget.UITitleBar
import com.zaldelor.common.module.CommonModule
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.sp
import kotlin.math.abs

fun UITitleBar.setupRightView(
      text: String,
      @ColorRes textColor: Int? = null,
      clickListener: View.OnClickListener
) {

      // The title bar must contain a TextView with id tvRightText. The size is fixed at 15sp
      // converted to pixels, and the dark default colour applies only when textColor is null.
      this.findViewById<TextView>(R.id.tvRightText).apply {
            this.text = text
            setOnClickListener(clickListener)

            if (textColor != null) {
                  this.setTextColor(ContextCompat.getColor(Fast4Android.CONTEXT, textColor))
            }

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp(15))
            if (textColor == null) {
                  this.setTextColor(ContextCompat.getColor(Fast4Android.CONTEXT, R.color.ui_undefined_color_333333))
            }
      }
}

fun formatRemainingTime(
      arriveTime: Long
) = ((arriveTime - System.currentTimeMillis()) / 1000f / 60).let {
      // Minutes are truncated toward zero. For example, 90 s ahead is 1.5 and shows 1 minute
      // remaining. For overdue times, 1 is subtracted after truncating: 2.5 minutes late gives -2
      // - 1 = -3, which shows 3 minutes overdue.
      if (it < 0) "超时${abs(it.toInt() - 1)}分钟" else "剩余${it.toInt()}分钟"
}

/**
 * This uses the same arithmetic as formatRemainingTime but returns only the minute count, so
 * remaining and overdue results are both non-negative and cannot be told apart.
 */
fun formatRemainingTimeMin(arriveTime: Long) = ((arriveTime - System.currentTimeMillis()) / 1000f / 60).let {
      if (it < 0) abs(it.toInt() - 1) else it.toInt()
}



fun formatRemainingColor(orderCancelFlag: Int?, arriveTime: Long): ColorStateList {
      return when {
            // A pending cancellation takes priority over timing. Overdue orders have a negative
            // difference, so they also fall into the ten-minute warning branch.
            isOrderCanceling(orderCancelFlag) -> {
                  Fast4Android.CONTEXT.resources.getColorStateList(R.drawable.selector_text_color_ff951a_e64f4e)
            }
            // ten minutes or less until the arrival time
            (arriveTime - System.currentTimeMillis()) <= 600000 -> {
                  Fast4Android.CONTEXT.resources.getColorStateList(R.drawable.selector_text_color_ff951a_e64f4e)
            }
            else -> {
                  Fast4Android.CONTEXT.resources.getColorStateList(R.drawable.selector_text_color_ff951a_999999)
            }
      }
}

fun isOrderCanceling(orderCancelFlag: Int?): Boolean {
      // Only the value 2 counts; null and any other value give false.
      return orderCancelFlag != null && orderCancelFlag == 2
}

fun isOrderCanceled(orderCancelFlag: Int?): Boolean {
      // Only the value 1 counts; null and any other value give false.
      return orderCancelFlag != null && orderCancelFlag == 1
}

fun formatDistance(distance: Float) : String {
      // Below 1000 the metres are truncated, so 999.9 gives 999m. From 1000 up, kilometres get one
      // decimal, so 2340 gives 2.3km. format uses the default locale, so the separator may be a
      // comma.
      return if (distance < 1000) {
            "${distance.toInt()}m"
      } else {
            "${"%.1f".format(distance / 1000)}km"
      }
}

fun formatDistanceWithUnit(distance: Float) : Pair<String, String> {
      // The thresholds and rounding match formatDistance, but the number and unit come back
      // separately so the caller can style them differently.
      return if (distance < 1000) {
            "${distance.toInt()}" to "m"
      } else {
            "${"%.1f".format(distance / 1000)}" to "km"
      }
}

fun callPhone(phone: String) {
      try {
            val uri = Uri.parse("tel:" + phone);
            // ACTION_VIEW with a tel: URI opens the dialer with the number instead of placing the
            // call. NEW_TASK is needed because startActivity is called on a non-activity context.
            // Failures such as no dialer app are only printed.
            val intent = Intent(Intent.ACTION_VIEW);
            intent.data = uri;
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            Fast4Android.CONTEXT.startActivity(intent);
      } catch (e: Exception) {
            e.printStackTrace()
      }
}

fun openLocationDialog(activity: AppCompatActivity): Boolean {
      // Returns true when fine location is not granted and the prompt was shown, and false when
      // the permission is already held, so the caller can continue.
      if (PermissionChecker.checkSelfPermission(Fast4Android.CONTEXT, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            IOSStyleDialogFragment.newInstance(
                  "",
                  "应用需要获取定位权限，请前往开启权限",
                  "去开启",
                  null,
                  { dialogFragment, view ->
                        val intent = Intent(
                              Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                              Uri.parse("package:" + CommonModule.applicationContext.packageName)
                        )

                        // This opens this app's system settings page, and the result reaches the
                        // activity's onActivityResult with request code 258.
                        activity.startActivityForResult(intent,258)
                        dialogFragment.dismissAllowingStateLoss()
                  }
            ).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.simpleName)
            return true
      }
      return false
}

fun <T : DialogFragment> T.showAllowingStateLoss(manager : FragmentManager, tag : String) {
      // Adding through a transaction committed with commitAllowingStateLoss avoids the exception
      // that show throws after onSaveInstanceState, though the dialog may not survive state
      // restoration.
      val transaction = manager.beginTransaction()
      transaction.add(this,tag)
      transaction.commitAllowingStateLoss()
}
