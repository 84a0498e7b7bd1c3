/*
 * Fetches one page of withdrawal history through a Retrofit-built ApiService and reports to the
 * view: success passes the page's items, and an error passes its code and message.
 */
package com.ellenia.chaomeng.withdrawhistory

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.model.WithdrawHistory
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.common.http.RetrofitFacatory
import com.zaldelor.common.http.data.HttpStandardResponse
import okhttp3.Request

interface Contact {
    class WithdrawHistoryPresenter : BasePresenter<WithdrawHistoryView>() {
        /**
         * Page defaults are 1 and 10, and the dates go through unchanged, nulls included.
         */
        fun getWithdrawHistory(pageIndex: Int? = 1, pageSize: Int? = 10, startDate: Long?, endDate: Long?) {
            // Both callbacks null-check the view, so results are dropped when no view is attached.
            RetrofitFacatory.create().create(ApiService::class.java)
                    .getWithdrawHistory(pageIndex, pageSize, startDate, endDate).bindView(view)
                    .onSuccess { _: Request, response: HttpStandardResponse<WithdrawHistory>? ->
                        view?.getWithdrawHistorySuccess(response?.data?.items)
                    }.onError { _: Request, _: HttpCode, code: String?, msg: String? ->
                        view?.requestFailed(code, msg)
                    }.doIt()
        }

        /**
         * The lifecycle hooks are empty because this presenter keeps no state.
         */
        override fun onStart() {
        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }
    }

    interface WithdrawHistoryView : BaseView {
        /**
         * Receives null when the response, its data or its items are null.
         */
        fun getWithdrawHistorySuccess(data: List<WithdrawHistory.History?>?)

        fun requestFailed(code: String?, msg: String?)
    }
}
