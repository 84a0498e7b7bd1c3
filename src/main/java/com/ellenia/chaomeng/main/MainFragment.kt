/*
 * Fragment for the main screen. It is marked to show no toolbar, and every override returns null
 * or does nothing. Its real content is the companion's table of integer event codes.
 */
package com.ellenia.chaomeng.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zaldelor.architecture.annotation.Toolbar
import com.zaldelor.architecture.annotation.ToolbarMode
import com.zaldelor.common.base.BaseQuickFragment

@Toolbar(mode = ToolbarMode.NONE)
class MainFragment : BaseQuickFragment<Contact.MainView, Contact.MainPresenter>() {
    override fun createPresenterView(): Contact.MainView? {
        return null
    }

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun onInitView() {
    }

    override fun onInitListener() {
    }

    /**
     * Order events use 256–265. The other codes use the low values 17–20 and 24.
     */
    companion object {
        /**
         * All fifteen codes are distinct Ints, so any one `when` can tell them apart. They do not
         * reuse Message type numbers: CODE_ORDERCANCEL is 259, while Message.TYPE_ORDERCANCEL is
         * 7.
         */
        const val CODE_NEWORDER = 256
        const val CODE_ORDERNUM = 257
        const val CODE_LOCATION = 258
        const val CODE_ORDERCANCEL = 259
        const val CODE_TRANSFER = 260
        const val CODE_TRANSFER_TIMEOUT = 261
        const val CODE_TRANSFER_SUCCESS = 262
        const val CODE_TRANSFER_REFUSE = 263
        const val CODE_BROADCAST = 264
        const val CODE_REFRESH_ORDER = 265
        /**
         * CODE_HIDEPOINT and the CODE_UPDATE_ codes sit apart from the 256–265 event range.
         */
        const val CODE_HIDEPOINT = 20
        const val CODE_UPDATE_DEPOSIT = 17
        const val CODE_UPDATE_IDCARD = 18
        const val CODE_UPDATE_HEALTHCARD = 19
        /**
         * This is the one code equal to its Message counterpart, since
         * Message.TYPE_TRANSFORM_ORDER_TIME_OUT is also 24.
         */
        const val CODE_TRANSFORM_ORDER_TIME_OUT = 24
    }

}
