// Stand-in for vlayout's com.alibaba.android.vlayout.LayoutHelper (the vlayout served is built on
// the old support RecyclerView): says how one sub-adapter's range of the list is laid out.
package com.alibaba.android.vlayout

abstract class LayoutHelper {

    /** The positions of the whole list this helper lays out; empty until the DelegateAdapter sets it. */
    var range: IntRange = IntRange.EMPTY
        private set

    /** How many items this helper lays out. */
    open var itemCount: Int = 0

    fun setRange(start: Int, end: Int) {
        range = start..end
    }
}
