/*
 * Renders one row per entry of the shared comment list, showing its creation date and its written
 * text.
 */
package com.ellenia.chaomeng.module.personal.evaluate

import androidx.databinding.ObservableArrayList
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.ContentItem
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EvaluateContentAdapter(
    val evaluateContent: ObservableArrayList<ContentItem>
) : AbstractSubAdapter() {

    /**
     * Keeps rows in step with the activity's list, so additions to evaluateContent reach the
     * RecyclerView without a manual notify.
     */
    init {
        evaluateContent.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
    }

    /**
     * createTime is read as epoch milliseconds and printed as year-month-day in the device's
     * default time zone.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)

    override fun getLayoutId(): Int = R.layout.item_evaluate_content

    override fun getItemCount(): Int = evaluateContent.size

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = evaluateContent[position]

        val createTime = simpleDateFormat.format(Date(item.createTime))

        holder.setText(R.id.tvEvaluateDate, createTime)
        holder.setText(R.id.tvEvaluateContent, item.otherReason)
    }
}
