package com.ellenia.chaomeng.module.detail

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ellenia.chaomeng.data.entity.order.TransformOrder
import com.ellenia.chaomeng.module.manage.DeliveryManageTransformDialogFragment

/**
 * A store manager's transfer of one order (the manager's "转单" in the order detail). It has no
 * layout of its own: it shows DeliveryManageTransformDialogFragment, the list of recommended
 * riders, for the order in the extras ("order_id", or the TransformOrder in "data"), and closes
 * when that dialog goes away. A done transfer is broadcast by the dialog
 * ("delivery_manage_transform_order"), which also closes the detail screen.
 */
class BusinessTransformOrderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orderId = intent.getStringExtra("order_id")
                ?: intent.getParcelableExtra<TransformOrder>("data")?.orderId
        if (orderId.isNullOrEmpty()) {
            finish()
            return
        }
        finishWhenDialogGone(DeliveryManageTransformDialogFragment::class.java)

        if (savedInstanceState == null) {
            DeliveryManageTransformDialogFragment.newInstance(orderId)
                    .show(supportFragmentManager, DeliveryManageTransformDialogFragment::class.java.simpleName)
        }
    }
}
