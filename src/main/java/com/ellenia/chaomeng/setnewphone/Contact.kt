/*
 * Defines the view and presenter contract for changing an account's phone number. The fragment
 * implements SetNewPhoneView and drives SetNewPhonePresenter, which issues ApiService calls built
 * through RetrofitFacatory. Each request is bound to the current view and reports its start and
 * completion to it. Success goes to getSmsSuccess or setNewPhoneSuccess, and errors go to
 * requestFailed. The lifecycle hooks are empty, so the presenter holds nothing beyond its view.
 */
package com.ellenia.chaomeng.setnewphone

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.lanuch.provider.md5
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory

interface Contact {

    /**
     * 在presenter中返回给fragment的消息
     */
    interface SetNewPhoneView : BaseView {
        /**
         * Shared by both requests, this receives the code and message that onError hands over, and
         * either one may be null.
         */
        fun requestFailed(code: String?, msg: String?)

        fun getSmsSuccess()

        fun setNewPhoneSuccess()
    }

    /**
     * fragment向presenter执行的操作
     */
    class SetNewPhonePresenter : BasePresenter<SetNewPhoneView>() {
        override fun onDestroy() {
        }

        override fun onStart() {
        }

        override fun onStop() {
        }

        /**
         *     请求短信验证码
         */
        fun sendSms(phone: String) {
            // Each callback reads view with ?., so a result that arrives after the view is gone is
            // dropped without effect.
            RetrofitFacatory.create()
                    .create(ApiService::class.java)
                    .sendSms(phone)
                    .bindView(view)
                    .onStart { view?.onRequestStarted() }
                    .onComplete { view?.onRequestCompleted() }
                    .onSuccess { _, _ -> view?.getSmsSuccess() }
                    .onError { _, _, code, msg -> view?.requestFailed(code, msg) }
                    .doIt()
        }


        /**
         * 设置新手机号
         */
        fun setNewPhone(userId:Int?,phone:String?,code:String?,newpwd: String?){
            // newpwd must be non-null because of the !!. It is sent as its md5() form in lowercase
            // rather than as typed, while the other arguments pass through unchanged, nulls
            // included.
            RetrofitFacatory.create()
                    .create(ApiService::class.java)
                    .setNewPhone(userId,phone,code,newpwd!!.md5().toLowerCase())
                    .bindView(view)
                    .onStart { view?.onRequestStarted() }
                    .onComplete { view?.onRequestCompleted() }
                    .onSuccess { _, _ -> view?.setNewPhoneSuccess() }
                    .onError { _, _, code, msg -> view?.requestFailed(code, msg) }
                    .doIt()
        }
    }
}
