/*
 * Shows a centered dialog that lists delivery users from its arguments and lets one of them take
 * over an order. newInstance packs orderId, orderNo and the user list into the arguments bundle.
 * initVariables reads the list back into a RecyclerView, and each row's button calls
 * onTransformOrderClick. That method reads orderNo and orderId from the same bundle and sends the
 * transfer request; on success it broadcasts an operate_order event and closes the dialog.
 */
package com.ellenia.chaomeng.module.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryUser
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.RxBroadcast
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode

class SelfDeliveryDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

  /**
   * LazyThreadSafetyMode.NONE skips locking, so the first access must happen on a single thread;
   * here that is the click handler.
   */
  private val deliveryService by lazy(LazyThreadSafetyMode.NONE) {
    getComponentService(NetworkManager::class.java).getService(DeliveryService::class.java)
  }

  override fun getResId(): Int = R.layout.dialog_fragment_self_delivery

  override fun initVariables(container: View) {
    // A missing bundle or "list" key gives an empty list, so the dialog shows no rows instead of
    // failing.
    val list = arguments?.getParcelableArrayList<DeliveryUser>("list") ?: emptyList()
    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
    recyclerView.layoutManager = LinearLayoutManager(requireContext().applicationContext)
    recyclerView.adapter = object : AbstractSubAdapter() {
      override fun getItemCount(): Int = list.size

      override fun getLayoutId(): Int = R.layout.item_layout_self_delivery

      override fun render(holder: RecyclerViewHolder, position: Int) {
        val user = list[position]
        holder.setText(R.id.tvUserName, user.idName)
        holder.setText(R.id.tvUserId, user.id.toString())
        holder.findViewById<View>(R.id.tvTransformOrder).setOnClickListener {
          onTransformOrderClick(user)
        }
      }
    }
  }

  override fun setWidthAndHeight(): Array<Int?> {
    // The width leaves a dp2px(55) margin on each side of the screen, and the height is fixed at
    // dp2px(280).
    return arrayOf(resources.displayMetrics.widthPixels - dp2px(55) * 2, dp2px(280))
  }

  private fun onTransformOrderClick(deliveryUser: DeliveryUser) {
    // Missing keys fall back to empty strings, which are still sent in the request.
    val orderNo = arguments?.getString("orderNo") ?: ""
    val orderId = arguments?.getString("orderId") ?: ""
    deliveryService
        .requestTransformOrder(
            orderNo,
            deliveryUser.id.toString(),
            orderId
        )
        .compose(bindObservableLifeCycle())
        .compose(RxTransUtil.rxObservableScheduler())
        .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
          override fun onSuccess(resp: BaseResponse<Any>) {
            // Listeners on the operate_order action receive operate_type 6 for this transfer.
            RxBroadcast.sendBordCast(
                "com.ellenia.chaomeng.operate_order",
                Pair("operate_type", 6)
            )
            // The response arrives asynchronously, possibly after state is saved, where a plain
            // dismiss would throw.
            dismissAllowingStateLoss()
          }
        })
  }

  override fun gravity(): Int = Gravity.CENTER

  companion object {
    fun newInstance(orderId: String, orderNo: String, list: List<DeliveryUser>): SelfDeliveryDialogFragment {
      return SelfDeliveryDialogFragment().apply {
        arguments = Bundle().apply {
          putString("orderId", orderId)
          putString("orderNo", orderNo)
          // putParcelableArrayList requires an ArrayList, so the list is copied into one.
          putParcelableArrayList("list", ArrayList(list))
        }
      }
    }
  }

}
