/*
 * Small popup with one label for switching the working state: when working is true it shows the
 * rest icon, otherwise the work icon, each with its own text. Tapping it closes the popup, then
 * passes the tapped view to onClick.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.ellenia.chaomeng.R
import io.github.evnevan.android.ext.dp2px

/**
 * Work/rest switch popup built from window_state_switch.
 */
class StatusWindow(val context: Context,working:Boolean,onClick: (View) -> Unit) : PopupWindow(context,null,R.style.transparent_dialog) {

    private val statusText: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_state_switch, null)
        statusText = view.findViewById<TextView>(R.id.tvStatus)
        contentView = view

        isOutsideTouchable = true

        val drawable = if(working) context.resources.getDrawable(R.mipmap.ic_home_rest) else context.resources.getDrawable(R.mipmap.ic_home_work)
        // setCompoundDrawables draws using the drawable's bounds, so they are set to 26dp square
        // here.
        drawable?.setBounds(0, 0, 26.dp2px(), 26.dp2px())

        statusText.setCompoundDrawables(drawable, null, null, null)

        statusText.text = if(working) "休息" else "开工"

        contentView.setOnClickListener{
            dismiss()

            onClick.invoke(it)
        }

        width = 120.dp2px()
        height = 50.dp2px()
    }

    override fun showAsDropDown(anchor: View) {
        // Centres the popup under the anchor: with width 360px and anchor 200px the x offset is
        // (360-200)/-2 = -80.
        super.showAsDropDown(anchor, (width - anchor.width) / -2, 0)
    }
}
