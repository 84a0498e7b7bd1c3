/*
 * Lists work durations from an observable list the caller owns, and subscribes to its changes at
 * construction. type picks the time label: 2 shows a start–end date range, 1 shows only the start
 * day, and any other value sets no time text. Hours are shown for every row.
 */
package com.ellenia.chaomeng.module.vlayout

import androidx.databinding.ObservableList
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.OnlineTime
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WorkDurationAdapter(
    val data: ObservableList<OnlineTime>,
    val type: Int
) : AbstractSubAdapter() {

  private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

  init {
    data.addOnListChangedCallback(RecyclerViewChangeAdapter<ObservableList<OnlineTime>>(this))
    // Days are formatted in the Asia/Shanghai zone, so day boundaries do not move with the device
    // zone; startDay and endDay are read as epoch milliseconds.
    dayFormat.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
  }

  override fun getItemCount(): Int = data.size

  override fun getLayoutId(): Int = R.layout.item_work_duration

  override fun render(holder: RecyclerViewHolder, position: Int) {
    when (type) {
      // date range
      2 ->
        holder.setText(R.id.tvTime, "${dayFormat.format(Date(data[position].startDay.toLong()))} - ${dayFormat.format(Date(data[position].endDay.toLong()))}")
      // single day
      1 ->
        holder.setText(R.id.tvTime, "${dayFormat.format(Date(data[position].startDay.toLong()))}")
    }
    // The text is workHour's toString followed by " 小时".
    holder.setText(R.id.tvDuration, "${data[position].workHour.toString()} 小时")
  }
}
