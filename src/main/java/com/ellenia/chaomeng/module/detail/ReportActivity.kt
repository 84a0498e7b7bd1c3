/*
 * Screen for reporting a problem with an order. It reads the order and report details from the
 * launching intent and shows the order number and error type. It then hands the ids to
 * ReportModel, asks it for history entries, and shows those entries as toggleable chips in a flow
 * layout. Tapping a chip adds or removes its text, wrapped in '#', in model.errorTypeContent. The
 * commit button delegates to model.submit, and finish hides the soft keyboard before closing.
 */
package com.ellenia.chaomeng.module.detail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.databinding.ActivityReportBinding
import com.ellenia.chaomeng.module.vlayout.manager.FlowLayoutManager
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.widget.UISettingView
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class ReportActivity : AbstractActivity<ActivityReportBinding>() {

    override fun getResId(): Int = R.layout.activity_report

    private val recyclerView: RecyclerView by FindViewById(R.id.recyclerView)

    private val settingOrderNo: UISettingView by FindViewById(R.id.settingOrderNo)
    private val settingOrderErrorType: UISettingView by FindViewById(R.id.settingOrderErrorType)
    private val etReportInput: EditText by FindViewById(R.id.etReportInput)
    private val tvCommit: TextView by FindViewById(R.id.tvCommit)

    /**
     * Created on first access through the lifecycle-aware factory; the data binding and the
     * adapter below both use this same instance.
     */
    val model: ReportModel by lazy {
        ViewModelProviders.of(
            this@ReportActivity, LifecycleViewModelFactory(this@ReportActivity)
        )[ReportModel::class.java]
    }

    private val commonUtil: CommonUtil by lazy { CommonUtil(applicationContext) }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        immersionBar.keyboardEnable(true).init()
        //bind data
        dataBinding.model = model

        val orderId = intent.getStringExtra("orderid")
        val reportId = intent.getStringExtra("report_id")
        val reportName = intent.getStringExtra("report_name")

        settingOrderErrorType.setRightText(reportName)
        settingOrderErrorType.findViewById<TextView>(R.id.tvRightText)
            .setTextColor(ContextCompat.getColor(this, R.color.ui_undefined_color_e64f4e))
        val orderNo = intent.getStringExtra("orderno")
        settingOrderNo.setRightText(orderNo)
        // The ids reach the model before the history query is requested.
        model.init(orderId, reportId)
        model.queryHistoryErrorList()

        // The adapter listens to errorHistoryList from its constructor, so entries that arrive
        // after the query are still rendered.
        initReportHistoryList()
        subscribeOnUI()
    }

    private fun initReportHistoryList() {
        recyclerView.layoutManager = FlowLayoutManager()
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Converts 8 dp to pixels, rounding to nearest: at density 2.0, 8 * 2.0 + 0.5 =
                // 16.5, which truncates to 16 px.
                val space =
                    (8 * resources.displayMetrics.density + 0.5f).toInt()
                // Only right and bottom offsets are set, spacing chips horizontally and wrapped
                // rows vertically.
                outRect.set(0, 0, space, space)
            }
        })
        recyclerView.adapter = object : AbstractSubAdapter() {

            init {
                // Forwards change events from the observable list to this adapter, so the list
                // re-renders when the model changes it.
                model.errorHistoryList.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
            }

            override fun render(holder: RecyclerViewHolder, position: Int) {
                val textView = holder.itemView as TextView
                // Any '#' is stripped because '#' marks the start and end of a chip's text inside
                // errorTypeContent.
                val errorContent = model.errorHistoryList[position].replace("#", "")
                // long history entries are shortened to 30 characters
                textView.text = if (errorContent.length > 30) {
                    // A 40-character entry shows its first 30 characters followed by six dots.
                    errorContent.substring(0, 30) + "......"
                } else {
                    errorContent
                }
                // Selection is stored in a parallel list indexed by position, so it must stay the
                // same length as errorHistoryList.
                textView.isSelected = model.errorHistorySelectedList[position]
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A null content is treated as empty text.
                        val inputText = model.errorTypeContent.get() ?: ""
                        if (v.isSelected.not()) {
                            // Selecting "late" turns "abc" into "abc #late#".
                            model.errorTypeContent.set("$inputText #$errorContent#")
                        } else {
                            // String.replace removes every "#late#" occurrence but keeps the space
                            // that was added before it.
                            model.errorTypeContent.set(inputText.replace("#$errorContent#", ""))
                        }
                        v.isSelected = v.isSelected.not()
                        // The new state is saved in the model, so rebinding this position restores
                        // the highlight.
                        model.errorHistorySelectedList[position] = v.isSelected
                    }
                })
            }

            override fun getItemCount(): Int = model.errorHistoryList.size

            override fun getLayoutId(): Int = R.layout.item_report_history
        }
    }

    private fun subscribeOnUI() {
        tvCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                model.submit(this@ReportActivity)
            }
        })
    }

    override fun finish() {
        // The keyboard is closed before super.finish while the input view is still attached.
        commonUtil.closeSoftInput(etReportInput)
        super.finish()
    }
}
