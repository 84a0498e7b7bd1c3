/*
 * Opens the bank card screen by passing BankCardFragment to switchTo right after the base
 * onCreate.
 */
package com.ellenia.chaomeng.bankcard

import android.os.Bundle
import com.zaldelor.common.base.BaseQuickActivity

/**
 * <pre>
 *     desc   :银行卡主Activity
 * </pre>
 */
class BankCardActivity : BaseQuickActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        switchTo(BankCardFragment::class)
    }
}
