package com.ellenia.chaomeng.module.detail

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ellenia.chaomeng.data.entity.order.TransformOrder
import com.ellenia.chaomeng.module.order.TransformOrderDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast

/**
 * A rider's transfer of one order, opened from the order detail ("转单"). It has no layout of its
 * own: it shows TransformOrderDialogFragment for the TransformOrder in the extra "data" and closes
 * when that dialog goes away. The extras "order_id" and "order_no" name the same order.
 *
 * The result is broadcast like the order list does: operate_type 6 after a transfer to a rider
 * (the detail screen closes on it), 7 after the order went to the order pool.
 */
class NotifyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transformOrder = intent.getParcelableExtra<TransformOrder>("data")
        if (transformOrder == null) {
            finish()
            return
        }
        finishWhenDialogGone(TransformOrderDialogFragment::class.java)

        // After a recreation the dialog is restored by the fragment manager.
        if (savedInstanceState == null) {
            val onResult: (Boolean) -> Unit = { toRider ->
                RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to if (toRider) 6 else 7)
            }
            val dialog = if (intent.getBooleanExtra("direct_transform_order", true)) {
                TransformOrderDialogFragment.newDirectTransformOrder(transformOrder, onResult)
            } else {
                TransformOrderDialogFragment.newInstance(transformOrder, onResult)
            }
            dialog.show(supportFragmentManager, TransformOrderDialogFragment::class.java.simpleName)
        }
    }
}

/**
 * Finishes this host activity once a dialog of the given class is dismissed (a confirmed
 * transfer, cancel or an outside tap), but not when it is only torn down for a configuration
 * change.
 */
internal fun AppCompatActivity.finishWhenDialogGone(dialogClass: Class<out Fragment>) {
    supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (dialogClass.isInstance(f) && !isChangingConfigurations && !isFinishing) {
                finish()
            }
        }
    }, false)
}
