/*
 * Pairs a view contract with a presenter for the main screen. MainView lists the callbacks through
 * which results and failures reach the screen, and MainPresenter is typed to that view through
 * BasePresenter. All three lifecycle hooks are empty.
 */
package com.ellenia.chaomeng.main

import com.ellenia.chaomeng.model.AppInfo
import com.ellenia.chaomeng.model.OrderNum
import com.ellenia.chaomeng.model.UserInfo
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView

public interface Contact {

    interface MainView: BaseView {

        public fun getAppInfoSuccess(info: AppInfo)

        public fun getUserInfoSuccess(info: UserInfo)

        public fun updateStatusSuccess()

        public fun submitLocationSuccess()

        /**
         * Single failure path shared by every request, with both code and message passed as
         * strings.
         */
        public fun getDataFailed(code: String, msg: String)

        public fun getOrderNumber(orderNum: OrderNum)

        public fun onQueryUnreadMessage(unReadMessageCount: Int)

        public fun getStatus(status: Int)
    }

    class MainPresenter: BasePresenter<MainView>() {
        override fun onStart() {

        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }

    }
}
