/*
 * Detects whether the soft keyboard is up for one Window, either on demand or by reporting changes
 * to an OnKeyboardListener. get() keeps the Context for theme and resource lookups and the Window
 * whose views are measured. listen() judges by how much shorter the content view is than the root
 * view, while isKeyboardShowing() compares the window's visible frame with the root view's bottom.
 */
package com.zaldelor.architecture.util

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import me.foji.anko.statusBarHeight

class SoftKeyboardHelper {

    private var context: Context
    private var window: Window

    private constructor(context: Context, window: Window) {
        this.context = context
        this.window = window
    }

    companion object {

        /**
         * 构造键盘帮助者对象
         * @param context Context对象
         * @param window Window窗口
         */
        fun get(context: Context, window: Window): SoftKeyboardHelper {
            return SoftKeyboardHelper(context, window)
        }

    }

    interface OnKeyboardListener {

        /**
         * 键盘弹起时回调该方法
         */
        fun onKeyboardShow()

        /**
         * 键盘收起时回调该方法
         */
        fun onKeyboardHide()

    }

    /**
     * 监听键盘弹起/收起事件
     * @param onKeyboardListener 键盘弹起/收起回调监听
     */
    fun listen(onKeyboardListener: OnKeyboardListener) {
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        // The callback runs on every global layout pass, not only when the keyboard changes, so
        // the listener may get repeated show or hide calls in a row; each call to listen() adds
        // another observer.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // 判断键盘是否已经弹起
                var headerHeight = context.statusBarHeight() + actionBarHeight()
                val rootViewHeight = contentView.rootView.height
                val contentViewHeight = contentView.height
                val heightDiff = rootViewHeight - contentViewHeight
                Log.e("键盘弹起监听", "HeaderHeight: $headerHeight, HeightDiff: $heightDiff")
                // E.g. a root of 1920 and content of 1800 give a difference of 120, which with a
                // header of 200 counts as hidden, while content shrunk to 1000 gives 920 and
                // counts as shown.
                if (heightDiff > headerHeight) {
                    Log.e("键盘弹起监听", "键盘已弹起")
                    onKeyboardListener.onKeyboardShow()
                } else {
                    Log.e("键盘弹起监听", "键盘已经收起")
                    onKeyboardListener.onKeyboardHide()
                }
            }
        })
    }

    /**
     * 获取ActionBar的高度
     * @return action bar的高度
     */
    private fun actionBarHeight(): Int {
        // 获取actionBar的高度
        var actionBarHeight = 0
        val typedValue = TypedValue()
        // Yields 0 when the theme defines no actionBarSize.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.resources.displayMetrics)
        }
        return actionBarHeight
    }

    /**
     * 判断键盘是否已经弹出
     * @return true，键盘已经弹起；false，键盘已经被收起
     */
    fun isKeyboardShowing(): Boolean {
        val visibleDisplayFrame = Rect()
        val decorView = window.decorView
        decorView.rootView.getWindowVisibleDisplayFrame(visibleDisplayFrame)
        val screenHeight = decorView.rootView.resources.displayMetrics.density
        val heightDiff = decorView.rootView.bottom - visibleDisplayFrame.bottom
        // The threshold is 100 times the display density, about 100dp; at density 3.0 the bottom
        // gap must exceed 300 pixels.
        return heightDiff > 100 * screenHeight
    }

}
