/*
 * Defines the wallet screen's view contract and a presenter that requests wallet data through
 * ApiService's getWallet call and reports each stage back to the view. The view gets start and
 * completion notices, and then either the response's data or the error code and message.
 */
package com.ellenia.chaomeng.wallet

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.model.Wallet
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory

interface Contact{

    interface WalletView : BaseView{
        fun getWalletSuccess(wallet: Wallet?)
        fun requestFailed(code: String?, msg: String?)
    }

    class WalletPresenter : BasePresenter<WalletView>(){
        override fun onStop() {}
        override fun onStart() {}
        override fun onDestroy() {}

        /**
         * Every callback goes through view?, so nothing is delivered while no view is attached,
         * and getWalletSuccess can receive null when the response or its data is null.
         */
        fun getWalletInfo(){
            val request = RetrofitFacatory.create().create(ApiService::class.java).getWallet()
            request.bindView(view)
                .onStart {
                    view?.onRequestStarted()
                }
                .onComplete {
                    view?.onRequestCompleted()
                }
                .onSuccess { _, response ->
                    view?.getWalletSuccess(response?.data)
                }
                .onError { _, _,code,msg ->
                    view?.requestFailed(code,msg)
                }.doIt()
        }
    }

}
