/*
 * Defines the withdrawal screen's contract: a view interface of result callbacks and a presenter
 * that issues the matching network calls. Each presenter method sends one request and reports the
 * outcome to the attached view through a success callback or requestFailed, with null-safe view
 * access so a detached view is skipped. withdraw goes through an RxJava Observable from
 * WalletService; the other four use ApiService from RetrofitFacatory with bindView and chained
 * callbacks, then doIt to send. Passwords pass through the md5 extension and are lowercased before
 * leaving the presenter.
 */
package com.ellenia.chaomeng.withdraw

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.WalletService
import com.ellenia.chaomeng.lanuch.provider.md5
import com.ellenia.chaomeng.model.Wallet
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.common.http.RetrofitFacatory
import com.zaldelor.common.http.data.HttpStandardResponse

import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

import okhttp3.Request

import org.json.JSONObject

interface Contact {

    interface WithdrawView : BaseView {

        /**
         * 验证手机成功回调
         */
        fun verifySuccess(json: JSONObject)
        fun getWalletSuccess(wallet: Wallet?)
        fun queryPaypwdSuccess(data: JSONObject)
        fun setPaypwdSuccess(json: JSONObject)
        fun withdrawApplySuccess()
        /**
         * code is the server's error code for ApiService calls and the fixed string "-1" for
         * withdraw failures; msg may be null.
         */
        fun requestFailed(code: String?, msg: String?)
    }

    class WithdrawPresenter : BasePresenter<WithdrawView>() {

        /**
         * Resolved from the NetworkManager component on first use, so no lookup happens unless
         * withdraw runs.
         */
        private val walletService: WalletService by lazy {
            getComponentService(NetworkManager::class.java).getService(WalletService::class.java)
        }

        override fun onStart() {
        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }

        fun withdraw(
                userid: String,
                cardid: String,
                amount: String,
                type: String,
                payPassword: String
        ) {
            view?.onRequestStarted()
            // type must be a decimal integer string, since toInt throws NumberFormatException
            // otherwise; the response body is ignored and a success only triggers
            // withdrawApplySuccess.
            walletService.withdraw(userid, cardid, amount, payPassword.md5().toLowerCase(), type.toInt())
                    .compose(RxTransUtil.rxObservableScheduler())
                    .subscribe(object : AndroidSubscriber<BaseResponse<Any>>() {
                        override fun onSuccess(resp: BaseResponse<Any>) {
                            view?.onRequestCompleted()

                            view?.withdrawApplySuccess()
                        }

                        override fun onError(throwable: Throwable) {
                            // The base handler runs first, then the loading state is closed before
                            // the failure is reported with code "-1" and the throwable's message.
                            super.onError(throwable)
                            view?.onRequestCompleted()
                            view?.requestFailed("-1", throwable.message)

                        }
                    })

        }

        fun getWalletInfo() {
            // Unlike verifyPhone and setPaypwd, this query registers no onStart or onComplete
            // hooks, so the view's loading callbacks are not invoked.
            RetrofitFacatory.create().create(ApiService::class.java)
                    .getWallet()
                    .bindView(view)
                    .onSuccess { _: Request, response: HttpStandardResponse<Wallet>? ->
                        view?.getWalletSuccess(response?.data)

                    }
                    .onError { _: Request, _: HttpCode, code: String?, msg: String? ->
                        view?.requestFailed(code, msg)
                    }
                    .doIt()
        }

        fun queryPaypwd() {
            // data is turned into a JSONObject through its toString; null data yields an empty
            // object, and a string that is not JSON object text makes the constructor throw
            // JSONException.
            RetrofitFacatory.create().create(ApiService::class.java)
                    .queryPayPwd()
                    .bindView(view)
                    .onSuccess { _: Request, response: HttpStandardResponse<Any>? ->
                        view?.queryPaypwdSuccess(JSONObject(response?.data?.toString() ?: "{}"))

                    }
                    .onError { _: Request, _: HttpCode, code: String?, msg: String? ->
                        view?.requestFailed(code, msg)
                    }
                    .doIt()
        }

        /**
         * 验证手机号
         */
        fun verifyPhone(phone: String?, code: String) {
            RetrofitFacatory.create().create(ApiService::class.java)
                    .verifyPhone(phone, code)
                    .bindView(view)
                    .onStart { view?.onRequestStarted() }
                    .onComplete { view?.onRequestCompleted() }
                    .onSuccess { _: Request, response: HttpStandardResponse<Any>? ->
                        view?.verifySuccess(JSONObject(response?.data?.toString() ?: "{}"))

                    }
                    .onError { _: Request, _: HttpCode, code: String?, msg: String? ->
                        view?.requestFailed(code, msg)
                    }
                    .doIt()
        }

        fun setPaypwd(pwd: String?, ticket: String?) {
            RetrofitFacatory.create().create(ApiService::class.java)
                    .setPaypwd(pwd!!.md5().toLowerCase(), ticket)
                    .bindView(view)
                    .onStart { view?.onRequestStarted() }
                    .onComplete { view?.onRequestCompleted() }
                    .onSuccess { _: Request, response: HttpStandardResponse<Any>? ->
                        view?.setPaypwdSuccess(JSONObject(response?.data?.toString() ?: "{}"))

                    }
                    .onError { _: Request, _: HttpCode, code: String?, msg: String? ->
                        view?.requestFailed(code, msg)
                    }
                    .doIt()
        }


    }

}
