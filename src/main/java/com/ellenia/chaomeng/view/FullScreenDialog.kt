/*
 * A dialog in the fullscreen style that, every time it is shown, pins its window to the bottom
 * edge and stretches it to the full screen width.
 */
package com.ellenia.chaomeng.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager

import com.ellenia.chaomeng.R

class FullScreenDialog(context: Context) : Dialog(context, R.style.fullscreen_dialog) {

    override fun show() {
        super.show()
        this.window?.setGravity(Gravity.BOTTOM)
        val layoutParams = this.window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        this.window?.attributes = layoutParams
    }
}
