/*
 * Shows the manager's pending reviews as one section of a list, backed by a diffing observable
 * list whose change callback forwards each change to this adapter, so calling update is all it
 * takes to refresh the rows. Each row is bound from one item, and tapping it opens the review
 * screen that matches the item's type.
 */
package com.ellenia.chaomeng.module.vlayout

import androidx.recyclerview.widget.DiffUtil
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.StorePendingReviewItem
import com.ellenia.chaomeng.module.manage.DeliveryPendingReviewActivity
import com.ellenia.chaomeng.module.manage.OrderPendingReviewActivity
import com.ellenia.chaomeng.utilities.route
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.collections.DiffObservableList
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

/**
 * Reviews waiting for the manager. An order review opens OrderPendingReviewActivity with the
 * approval id, order number and rider id; a rider review opens DeliveryPendingReviewActivity
 * with the approval id.
 */
class StorePendingReviewAdapter : AbstractSubAdapter() {

    /**
     * Rows are matched by approvalId. A row whose id is still present is kept and only rebound
     * when equals reports that its contents differ.
     */
    private val reviews = DiffObservableList<StorePendingReviewItem>(object : DiffUtil.ItemCallback<StorePendingReviewItem>() {

        override fun areItemsTheSame(oldItem: StorePendingReviewItem, newItem: StorePendingReviewItem): Boolean {
            return oldItem.approvalId == newItem.approvalId
        }

        override fun areContentsTheSame(oldItem: StorePendingReviewItem, newItem: StorePendingReviewItem): Boolean {
            return oldItem == newItem
        }
    })

    init {
        // Without this callback the list would change but the RecyclerView would never hear of it;
        // it is registered before any update can run.
        reviews.addOnListChangedCallback(RecyclerViewChangeAdapter<DiffObservableList<StorePendingReviewItem>>(this))
    }

    override fun getItemCount(): Int = reviews.size

    override fun getLayoutId(): Int = R.layout.item_store_pending_review

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = reviews[position]
        // Any type other than TYPE_ORDER is shown and routed as a rider review.
        val isOrderReview = item.type == StorePendingReviewItem.TYPE_ORDER

        holder.setText(R.id.tvReviewType, if (isOrderReview) "订单审核" else "骑手审核")
        holder.setText(R.id.tvDate, item.date)
        holder.setText(R.id.tvRiderName, item.riderName)
        holder.setText(R.id.tvRiderPhone, item.riderPhone)
        // Both kinds show orderNo; only the label in front of it differs.
        holder.setText(R.id.tvApprovalNo, if (isOrderReview) "订单编号：${item.orderNo}" else "申请编号：${item.orderNo}")

        // Each bind replaces the listener with one that holds this item, so a recycled row opens
        // its current review.
        holder.itemView.setOnClickListener {
            if (isOrderReview) {
                route(OrderPendingReviewActivity::class.java,
                        "approval_id" to item.approvalId.toString(),
                        "orderno" to item.orderNo,
                        "user_id" to item.riderId)
            } else {
                route(DeliveryPendingReviewActivity::class.java,
                        "approval_id" to item.approvalId.toString())
            }
        }
    }

    /**
     * With [append] the items follow the current ones; otherwise they replace them.
     */
    fun update(items: List<StorePendingReviewItem>, append: Boolean) {
        if (append) {
            // Copies the current items and adds the new ones, so the diff compares the old list
            // with the longer one; e.g. 10 shown plus 5 new gives 15 items.
            val temp = reviews.toMutableList()
            temp.addAll(items)
            reviews.update(temp)
        } else {
            reviews.update(items)
        }
    }
}
