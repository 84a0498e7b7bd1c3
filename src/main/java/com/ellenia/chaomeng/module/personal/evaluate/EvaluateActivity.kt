/*
 * Shows counts of good or bad evaluation reasons plus written comments, chosen by the "type"
 * intent extra. initVariables fills the tab list with zero counts for that type's fixed reasons.
 * It stacks a single summary block (EvaluateDetailAdapter) above a list of comments
 * (EvaluateContentAdapter) in one RecyclerView through a vlayout DelegateAdapter, then queries
 * GradeService. The response overwrites tab counts by matching reason text and appends comments.
 * Both are held in the ObservableArrayList fields shared with the sub-adapters.
 */
package com.ellenia.chaomeng.module.personal.evaluate

import android.os.Bundle
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.ContentItem
import com.ellenia.chaomeng.data.entity.user.RespEvaluate
import com.ellenia.chaomeng.data.entity.user.TabItem
import com.ellenia.chaomeng.data.remote.GradeService
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.widget.UITitleBar
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

@StatusColor(isDarkMode = true, isTrans = false, isFitSystem = true)
class EvaluateActivity : AbstractActivity<ViewDataBinding>() {

    /**
     * Both route helpers open this screen with the "type" extra that initVariables reads.
     * TYPE_GOOD and TYPE_BAD are also what the adapters compare against.
     */
    companion object {

        const val TYPE_GOOD = 0

        const val TYPE_BAD = 1

        fun routeGoodEvaluate() {
            route(EvaluateActivity::class.java, "type" to TYPE_GOOD)
        }

        fun routeBadEvaluate() {
            route(EvaluateActivity::class.java, "type" to TYPE_BAD)
        }
    }

    lateinit var detailAdapter: EvaluateDetailAdapter

    val tabs = ObservableArrayList<TabItem>()

    val evaluateContent = ObservableArrayList<ContentItem>()

    /**
     * Created on first use. NONE skips synchronization, so this must only be touched from one
     * thread, as it is here from initVariables.
     */
    private val gradeService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java).getService(GradeService::class.java)
    }

    override fun getResId(): Int = R.layout.activity_evaluate

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        // A missing extra falls back to TYPE_GOOD. Any value other than the two constants leaves
        // tabs empty and the title unchanged.
        val type = intent.getIntExtra("type", TYPE_GOOD)
        if (type == TYPE_GOOD) {
            findViewById<UITitleBar>(R.id.toolBar).setTitle("好评详情")

            // Every count starts at 0 and is only replaced by a server item whose reason text
            // equals one of these labels exactly.
            tabs.addAll(
                listOf(
                    TabItem(0, "快速准时"),
                    TabItem(0, "货品完好"),
                    TabItem(0, "风雨无阻"),
                    TabItem(0, "仪表整洁"),
                    TabItem(0, "热情礼貌"),
                    TabItem(0, "其他")
                )
            )
        } else if (type == TYPE_BAD) {
            findViewById<UITitleBar>(R.id.toolBar).setTitle("差评详情")

            tabs.addAll(
                listOf(
                    TabItem(0, "提前点送达"),
                    TabItem(0, "货品不完好"),
                    TabItem(0, "未到指定地点"),
                    TabItem(0, "态度差"),
                    TabItem(0, "配送慢"),
                    TabItem(0, "送错餐"),
                    TabItem(0, "骚扰威胁"),
                    TabItem(0, "要好评"),
                    TabItem(0, "送达不通知"),
                    TabItem(0, "仪表不整"),
                    TabItem(0, "路线不熟"),
                    TabItem(0, "联系沟通困难"),
                    TabItem(0, "其他")
                )
            )
        }

        val layout = VirtualLayoutManager(applicationContext)
        val delegateAdapter = DelegateAdapter(layout)

        detailAdapter = EvaluateDetailAdapter(tabs, type)
        delegateAdapter.addAdapter(EvaluateDetailAdapter(tabs, type))
        // Adapters render in the order added: the summary block first, then one row per comment.
        delegateAdapter.addAdapter(EvaluateContentAdapter(evaluateContent))

        findViewById<RecyclerView>(R.id.recyclerView).adapter = delegateAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layout

        gradeService
            .queryEvaluateScore(type)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidSubscriber<BaseResponse<RespEvaluate>>() {
                override fun onSuccess(resp: BaseResponse<RespEvaluate>) {

                    // A null tab list counts as empty. Server tabs with no matching label are
                    // dropped, and if two local tabs shared a label only the first would be
                    // updated. For example, a server item whose reason equals the third label with
                    // number 4 sets that tab to 4.
                    for (item in resp.data.tab ?: emptyList()) {
                        val findItem = tabs.firstOrNull { it.reason == item.reason }
                        if (findItem != null) {
                            findItem.number = item.number
                        }
                    }

                    // Comments with empty otherReason are skipped, so content rows only show
                    // written text. addAll fires the list callback registered by
                    // EvaluateContentAdapter.
                    evaluateContent.addAll(
                        (resp.data.content ?: emptyList()).filter { it.otherReason.isNotEmpty() }
                    )

                    // Needed because setting number on an existing TabItem does not change the
                    // list itself, so no list callback fires. This rebinds the summary block,
                    // which rebuilds the grid from the updated tabs.
                    delegateAdapter.notifyDataSetChanged()
                }

            })
    }
}
