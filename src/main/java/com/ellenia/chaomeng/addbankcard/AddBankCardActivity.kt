/*
 * Hosts AddBankCardFragment, which the base class's switchTo displays once creation starts.
 */
package com.ellenia.chaomeng.addbankcard

import android.os.Bundle
import com.zaldelor.common.base.BaseQuickActivity

class AddBankCardActivity : BaseQuickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        switchTo(AddBankCardFragment::class)
    }
}
