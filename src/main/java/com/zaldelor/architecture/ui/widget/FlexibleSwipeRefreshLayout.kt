/*
 * Extends the swipe-to-refresh layout so that several refresh listeners can be registered and the
 * spinner turns itself off after a number of seconds. The constructor registers one internal
 * listener with the base class. On each refresh it calls every stored listener in order, then, if
 * auto cancel is on, posts mAutoCancelAction on mHandler after the interval. Detaching from the
 * window drops pending callbacks and clears the action, and reattaching recreates it.
 */
package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zaldelor.architecture.R

import java.util.ArrayList

/**
 * 下拉刷新控件
 *
 * 功能点：
 * 1. 可添加多个刷新监听器。
 * 2. 具备自动取消刷新功能。
 */
class FlexibleSwipeRefreshLayout : SwipeRefreshLayout {
    /**
     * Holds every listener called on refresh; null entries may be stored and are skipped by the
     * safe call.
     */
    private var mRefreshListeners = ArrayList<OnRefreshListener?>()

    // 是否开启自动取消刷新动画功能，默认开启
    private var mAutoCancel = true

    // 自动取消刷新动画的间隔时间，默认10秒
    private var mAutoCancelInterval = 10

    private var mAutoCancelAction: (() -> Unit)? = {
        isRefreshing = false
    }

    /**
     * Created on first access, so it uses the looper of the thread that first touches it.
     */
    private val mHandler: Handler by lazy { Handler() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.FlexibleSwipeRefreshLayout, 0, 0)

            mAutoCancel = array.getBoolean(R.styleable.FlexibleSwipeRefreshLayout_yjlc_auto_cancel, true)
            // When attributes are given but this one is absent, the interval becomes 30 seconds,
            // replacing the field's initial 10.
            mAutoCancelInterval = array.getInt(R.styleable.FlexibleSwipeRefreshLayout_yjlc_auto_cancel_interval, 30)

            array?.recycle()
        }

        // Goes through super because the override below only stores listeners in the list and does
        // not register them.
        super.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                mRefreshListeners.forEach { it?.onRefresh() }

                // 自动取消刷新
                if(mAutoCancel) {
                    autoCancel()
                }
            }
        })
    }

    /**
     * 启动自动取消动画机制
     */
    private fun autoCancel() {
        // 移除上一次尚未执行的自动取消任务
        mHandler.removeCallbacksAndMessages(null)

        // The interval is in seconds, so 10 becomes 10000 ms.
        mHandler.postDelayed(mAutoCancelAction?.let { Runnable(it) }, mAutoCancelInterval * 1000L)
    }

    /**
     * Replaces all previously added listeners with this single one.
     */
    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        mRefreshListeners.clear()
        mRefreshListeners.add(listener)
    }

    /**
     * 添加刷新监听器
     */
    fun addOnRefreshListener(listener: OnRefreshListener?) {
        mRefreshListeners.add(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 重新挂载时恢复自动取消任务
        if (mAutoCancelAction == null) {
            mAutoCancelAction = {
                isRefreshing = false
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // 取消自动取消动画
        mHandler.removeCallbacksAndMessages(null)
        mAutoCancelAction = null
    }
}
