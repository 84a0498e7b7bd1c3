/*
 * Defines the view/presenter contract for the income bill list. IncomeBillPresenter requests one
 * page of wallet orders through the ApiService Retrofit interface, bound to the attached
 * IncomeBillView. It passes the response data to getOrdersSuccess, or the error title and message
 * to getDataFailed. Its lifecycle hooks do nothing.
 */
package com.ellenia.chaomeng.incomebill

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.model.WalletOrder
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory

interface Contact {

    interface IncomeBillView : BaseView {
        fun getOrdersSuccess(walletOrder: WalletOrder?)
        fun getDataFailed(code: String?, msg: String?)
    }

    class IncomeBillPresenter : BasePresenter<IncomeBillView>() {

        /**
         * Arguments go to getWalletOrders unchanged: omitted ones default to 1, 1 and 10, while an
         * explicit null is sent as null. On error, the title arrives in the view's code parameter
         * and the error code itself is dropped.
         */
        fun getOrders(scope: Int? = 1, pageIndex: Int? = 1, pageSize: Int? = 10) {
            RetrofitFacatory.create().create(ApiService::class.java)
                .getWalletOrders(scope, pageIndex, pageSize)
                .bindView(view)
                .onSuccess { request, response ->
                    view?.getOrdersSuccess(response?.data)
                }
                .onError { request, code, title, message ->
                    view?.getDataFailed(title, message)
                }
                .doIt()
        }


        override fun onStart() {

        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }
    }
}
