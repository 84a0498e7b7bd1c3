/*
 * An activity with no toolbar that shows a fragment named by a class name in its intent. It passes
 * the intent's data bundle to switchTo as key/value pairs.
 */
package com.zaldelor.architecture.ui

import android.os.Bundle
import android.util.Log
import com.zaldelor.architecture.annotation.Toolbar
import com.zaldelor.architecture.annotation.ToolbarMode
import kotlin.reflect.KClass

@Toolbar(mode = ToolbarMode.NONE)
class RouterActivity: FragmentContainerActivity() {

    companion object {

        val KEY_FRAGMENT_CLASS_NAME = "fragment_class"

        val KEY_DATA = "data"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val clsName = intent.getStringExtra(KEY_FRAGMENT_CLASS_NAME)
        if (clsName != null) {
            try {
                // The cast is unchecked. A bad name or a failing switch is caught below and only
                // logged, which leaves the activity empty.
                val kotlinClz = Class.forName(clsName).kotlin as KClass<out BaseFragment>
                val data = intent.getBundleExtra(KEY_DATA)

                // The switch happens only on first creation. After recreation from saved state, no
                // new switch is made.
                if (savedInstanceState == null) {
                    val pairs = bundle2Arr(data)
                    switchTo(kotlinClz, false, *pairs)
                }
            }catch (e: Exception) {
                Log.e("RouterActivity", "Cannot open fragment class $clsName", e)
            }
        }
    }

    /**
     * Turns each bundle key into a (key, value) pair. A null bundle gives an empty array.
     */
    private fun bundle2Arr(bundle: Bundle?): Array<Pair<String, Any?>> {
        val list = mutableListOf<Pair<String, Any?>>()

        if(bundle != null) {
            bundle.keySet()?.forEach {
                list += Pair(it, bundle[it])
            }
        }

        return list.toTypedArray()
    }
}
