/*
 * Turns a TextView into a countdown button. prepare builds a CountDownTimer and saves the current
 * text and color. start disables clicks and runs the timer. Finishing or reset brings the saved
 * text and color back and allows clicks again. prepare must come before start, since start leaves
 * the timer alone while none exists.
 */
package com.ellenia.chaomeng.view.widget

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * 倒计时控件
 */
class CountdownView(context: Context, attributeSet: AttributeSet) : TextView(context, attributeSet) {

    private var countDownTimer: CountDownTimer? = null

    var defaultText: String? = null
    var defaultColor = Color.BLACK

    /**
     * 准备工作
     * @param onTick: 每次间隔回调
     * @param onFinish: 结束
     * @param intervalTime: 倒计时间隔，默认一秒
     * @param totalTime: 倒计时总时间，默认一分钟
     */
    fun prepare(intervalTime: Long? = 1 * 1000, totalTime: Long? = 60 * 1000, onTick: ((sec: Long) -> Unit)? = null, onFinish: (() -> Unit)? = null) {
        intervalTime ?: return
        totalTime ?: return

        defaultText = text.toString()
        defaultColor = currentTextColor

        countDownTimer = object : CountDownTimer(totalTime, intervalTime) {
            override fun onFinish() {
                isClickable = true
                onFinish?.invoke()
                // Text is restored after the callback runs, so any text set inside onFinish is
                // overwritten.
                text = defaultText
                setTextColor(defaultColor)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Reports whole intervals left by integer division: with a 1000 ms interval, 59000
                // ms left gives 59 and 58999 ms gives 58.
                onTick?.invoke(millisUntilFinished / intervalTime)
            }
        }
    }

    /**
     * 开始倒计时
     */
    fun start(onStart: (() -> Unit)? = null) {
        onStart?.invoke()
        isClickable = false
        // Cancelling first makes a repeated start count again from the full total.
        countDownTimer?.cancel()
        countDownTimer?.start()
    }

    /**
     * 重置
     */
    fun reset() {
        isClickable = true
        text = defaultText
        setTextColor(defaultColor)
        countDownTimer?.cancel()
    }

    /**
     * 销毁
     */
    fun destory() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer once the view leaves the window; start then does nothing until prepare
        // is called again.
        destory()
    }
}
