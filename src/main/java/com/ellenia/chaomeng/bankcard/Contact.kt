/*
 * Declares the view and presenter contract for the bank card screen. getWalletInfo builds an
 * ApiService through RetrofitFacatory and calls getWallet. It passes the reply's inner data field
 * to getWalletSuccess, or the error code and message to requestFailed.
 */
package com.ellenia.chaomeng.bankcard

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.model.Wallet
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory

/**
 * <pre>
 *     desc: 银行卡
 * </pre>
 */
interface Contact {

  interface BankCardView : BaseView {

    /**
     * 获取钱包信息成功回调
     *
     * @param wallet
     */
    fun getWalletSuccess(wallet: Wallet?)

    /**
     * 失败
     * @param code
     * @param msg
     */
    fun requestFailed(code: String?, msg: String?)
  }

  class BankCardPresenter : BasePresenter<BankCardView>() {

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    /**
     * 获取钱包信息
     */
    fun getWalletInfo() {
      // The request starts only at doIt. view is read again inside each callback, so a null view
      // skips that callback.
      RetrofitFacatory.create().create(ApiService::class.java)
        .getWallet()
        .bindView(view)
        .onSuccess { call, data -> view?.getWalletSuccess(data?.data) }
        .onError { call, t, code, msg -> view?.requestFailed(code, msg) }
        .doIt()
    }

  }

}
