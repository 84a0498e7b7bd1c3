// Stand-in for vlayout's com.alibaba.android.vlayout.layout.LinearLayoutHelper (the vlayout served
// is built on the old support RecyclerView): items one under another, [dividerHeight] px apart.
package com.alibaba.android.vlayout.layout

import com.alibaba.android.vlayout.LayoutHelper

open class LinearLayoutHelper @JvmOverloads constructor(var dividerHeight: Int = 0) : LayoutHelper()
