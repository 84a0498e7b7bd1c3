/*
 * Shows one metric of the shared statistics as a list, with the metric fixed by the "type"
 * argument that newInstance stores. The model is taken from the activity's scope, so fragments of
 * different types share one DataStatisticsModel and one statistics LiveData. Each statistics value
 * rebuilds the observable list, and the adapter follows those list changes.
 */
package com.ellenia.chaomeng.module.personal.statistics

import android.os.Bundle
import android.view.View

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.RespDataStatistics
import com.ellenia.chaomeng.data.entity.user.UserItem

import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.LifecycleViewModelFactory

class DataStatisticsFragment : AbstractFragment<ViewDataBinding>() {

    companion object {

        const val TYPE_WORK_DURATION = 0

        const val TYPE_ORDER_COUNT = 1

        const val TYPE_DELIVERY_DURATION = 2

        const val TYPE_GOOD_RATE = 3

        /**
         * The type should be one of the four constants above, because updateList adds nothing for
         * any other value and the list stays empty.
         */
        fun newInstance(type: Int): DataStatisticsFragment {
            val fragment = DataStatisticsFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy and activity-scoped, so it must first be read while the fragment is attached, since
     * requireActivity throws otherwise.
     */
    val model: DataStatisticsModel by lazy {
        ViewModelProviders.of(requireActivity(), LifecycleViewModelFactory(this))[DataStatisticsModel::class.java]
    }

    val list = ObservableArrayList<UserItem>()

    override fun getResId(): Int = R.layout.fragment_data_statistics

    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        // Throws when the fragment has no arguments bundle; a bundle without "type" yields 0,
        // which is TYPE_WORK_DURATION.
        val type = arguments!!.getInt("type")

        container.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = DataStatisticsAdapter(type, list)
        }

        model.statistics.observe(this, Observer {
            updateList(type, it)
        })
        // Fills the list at once from data already loaded; the observer may deliver the same value
        // again, which only rebuilds the same list.
        model.statistics.value?.let {
            updateList(type, it)
        }
    }

    private fun updateList(
        type: Int,
        it: RespDataStatistics
    ) {
        // Clearing first makes each update replace the rows rather than append; a null list in the
        // response leaves the list empty.
        list.clear()
        when (type) {
            TYPE_WORK_DURATION -> {
                list.addAll(it.workTimes ?: listOf())
            }
            TYPE_ORDER_COUNT -> {
                list.addAll(it.signAmounts ?: listOf())
            }
            TYPE_DELIVERY_DURATION -> {
                list.addAll(it.theDeliveryTimes ?: listOf())
            }
            TYPE_GOOD_RATE -> {
                list.addAll(it.feedbackRates ?: listOf())
            }
        }
    }
}
