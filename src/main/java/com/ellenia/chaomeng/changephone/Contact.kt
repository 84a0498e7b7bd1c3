/*
 * Builds ApiService requests for this screen and turns their results into ChangePhoneView
 * callbacks. Each request is bound to the view, and its start and completion call onRequestStarted
 * and onRequestCompleted. Errors from both requests go to checkFailed.
 */
package com.ellenia.chaomeng.changephone

import com.ellenia.chaomeng.common.ApiService
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory
import org.json.JSONObject

class Contact {
    class ChangePhonePresenter : BasePresenter<ChangePhoneView>() {
        override fun onStart() {
        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }

        fun sendSms(phone: String) {
            RetrofitFacatory.create().create(ApiService::class.java)
                .sendSms(phone).bindView(view)
                .onStart { view?.onRequestStarted() }
                .onComplete { view?.onRequestCompleted() }
                .onSuccess { _, _ ->
                    view?.getSmsSuccess()
                }.onError { _, _, code, msg ->
                    view?.checkFailed(code, msg)
                }.doIt()
        }

        /**
         * On success, the response's data is read as JSON and its userId is handed to
         * checkSuccess.
         */
        fun checkInfo(idName: String?, idCard: String?, code: String?, phone: String?) {
            RetrofitFacatory.create().create(ApiService::class.java)
                .checkInfo(idName, idCard, code, phone).bindView(view)
                .onStart { view?.onRequestStarted() }
                .onComplete { view?.onRequestCompleted() }
                .onSuccess { request, data ->
                    try {
                        val json = data?.data?.toString()
                        // optInt yields 0 when userId is absent, so checkSuccess can receive 0
                        // instead of failing.
                        val userid = JSONObject(json).optInt("userId")
                        view?.checkSuccess(userid)
                    } catch (e: Exception) {
                        // Parse failures use the local code "-1" so they reach the same path as
                        // server errors.
                        view?.checkFailed("-1", "数据解析错误")
                    }
                }.onError { request, httpCode, code, msg ->
                    view?.checkFailed(code, msg)
                }.doIt()
        }
    }


    /**
     * The callbacks the presenter uses to report SMS and verification outcomes to the screen.
     */
    interface ChangePhoneView : BaseView {
        fun getSmsSuccess()
        fun checkSuccess(data: Int?)
        fun checkFailed(code: String?, msg: String?)
    }
}
