// Stand-in for vlayout's com.alibaba.android.vlayout.layout.SingleLayoutHelper (the vlayout served
// is built on the old support RecyclerView): one item across the whole width.
package com.alibaba.android.vlayout.layout

import com.alibaba.android.vlayout.LayoutHelper

open class SingleLayoutHelper : LayoutHelper() {

    /** At most one item. */
    override var itemCount: Int = 0
        set(value) {
            field = if (value > 0) 1 else 0
        }
}
