package com.zaldelor.architecture.ui

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zaldelor.architecture.R

/**
 * An activity whose whole content, below the toolbar if it has one, is a fragment container, so
 * push, switchTo and the other fragment methods of BaseActivity work in it.
 */
open class FragmentContainerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A resource id stays the same when the activity is recreated, so restored fragments
        // find their container again.
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        setContentView(container, LinearLayout.LayoutParams(-1, -1))
    }

    override fun containerId(): Int = R.id.fragment_container
}
