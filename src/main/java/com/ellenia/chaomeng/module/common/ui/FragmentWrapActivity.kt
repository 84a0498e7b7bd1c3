/*
 * Hosts a single BaseFragment whose class name comes from an intent extra, with no toolbar. An
 * optional Bundle extra is turned into key-value pairs and passed to switchTo.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle

import com.ellenia.chaomeng.R
import com.zaldelor.architecture.annotation.Toolbar
import com.zaldelor.architecture.annotation.ToolbarMode
import com.zaldelor.architecture.ui.BaseFragment
import com.zaldelor.common.base.BaseQuickActivity

import kotlin.reflect.KClass

@Toolbar(mode = ToolbarMode.NONE)
@Deprecated(message = "")
class FragmentWrapActivity : BaseQuickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_wrap)
        // Class.forName fails when the name extra is missing or names no class on the classpath.
        val c = Class.forName(getIntent().getStringExtra("arg_route_string_fragment_name"))
        @Suppress("UNCHECKED_CAST")
        val kotlinClass = c.kotlin as KClass<out BaseFragment>
        if (getIntent().hasExtra("arg_route_bundle_fragment")) {
            val bundle = getIntent().getBundleExtra("arg_route_bundle_fragment")!!
            // Each bundle entry becomes a pair, so a bundle holding "id" = 5 becomes ("id" to 5)
            // for switchTo.
            val pairs: Array<Pair<String, Any?>> =
                    bundle.keySet().map { it to bundle.get(it) }.toTypedArray()
            switchTo(kotlinClass, params = *pairs)
        } else {
            switchTo(kotlinClass)
        }
    }
}
