/*
 * Holds the view contracts and presenters for the forgot-password flow. SendSmsPresenter sends the
 * SMS, looks up a user by phone and checks a code, each through ApiService. SetPwdPresenter
 * submits the new password. Every request is bound to the presenter's view, and results reach the
 * view only through `view?.`, so callbacks are skipped whenever view is null.
 */
package com.ellenia.chaomeng.forgetpwd

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.lanuch.provider.md5
import com.ellenia.chaomeng.model.UserInfo
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory
import org.json.JSONObject
import java.util.Locale

interface Contact{


    interface SendSmsView : BaseView {

        fun sendSmsSuccess()

        /**
         * Shared failure callback: getUserId and getCode report their errors here too, not only
         * sendSms.
         */
        fun sendSmsFailed(code: String?, msg: String?)
        fun getUser(userInfo: UserInfo?)
        fun getCodeSuccess(code: String)

    }

    class SendSmsPresenter : BasePresenter<Contact.SendSmsView>(){
        /**
         * The lifecycle hooks are empty because the presenter keeps no state between requests.
         */
        override fun onStop() {
        }

        override fun onDestroy() {
        }

        override fun onStart() {

        }

        /**
         * In each onError, the framework's third and fourth arguments become code and msg, and the
         * second argument is dropped.
         */
        fun sendSms(phone: String){
            RetrofitFacatory.create().create(ApiService::class.java)
                    .sendSms(phone)
                    .bindView(view)
                    .onSuccess { request, response ->
                        view?.sendSmsSuccess()
                    }
                    .onError { request, code, s, s3 ->
                        view?.sendSmsFailed(s, s3);
                    }
                    .doIt()
        }
        /**
         * The user passed to getUser is response data, which is null when the response has none.
         */
        fun getUserId(phone: String){

            RetrofitFacatory.create().create(ApiService::class.java)
                    .getUserId(phone)
                    .bindView(view)
                    .onSuccess { request, response ->
                        view?.getUser(response?.data)
                    }
                    .onError { request, code, s, s3 ->
                        view?.sendSmsFailed(s, s3);
                    }
                    .doIt()
        }

        fun getCode(phone: String,code:String){
            RetrofitFacatory.create().create(ApiService::class.java)
                    .getCode(phone,code)
                    .bindView(view)
                    .onSuccess { request, response ->
                        val id = JSONObject(response?.data?.toString() ?: "{}")
                        // The data is turned into text and parsed again as JSON. For
                        // {"userId":42}, the view gets "42". If data is null, the "{}" fallback
                        // makes optInt return 0, so the view gets "0".
                        view?.getCodeSuccess(id.optInt("userId").toString())
                    }
                    .onError { request, code, s, s3 ->
                        view?.sendSmsFailed(s, s3);
                    }
                    .doIt()
        }
    }



    interface SetPwdView : BaseView {

        fun setPwdSuccess()

        fun setPwdFailed(code: String?, msg: String?)

    }
    /**
     * Unlike SendSmsPresenter, this presenter also tells the view when its request starts and
     * completes.
     */
    class SetPwdPresenter : BasePresenter<Contact.SetPwdView>(){
        override fun onStop() {
        }

        override fun onDestroy() {
        }

        override fun onStart() {

        }

        /**
         * pwd must not be null, because `!!` throws on null. It is run through md5() and
         * lowercased, then sent before code, which is the reverse of this method's parameter
         * order.
         */
        fun setNewPwd(code:String,pwd: String?){
            RetrofitFacatory.create().create(ApiService::class.java)
                    .setNewPwd(pwd!!.md5().lowercase(Locale.getDefault()), code)
                    .bindView(view)
                    .onStart { request -> view?.onRequestStarted() }
                    .onComplete{request -> view?.onRequestCompleted() }
                    .onSuccess { request, response ->
                        view?.setPwdSuccess()
                    }
                    .onError { request, httpCode, s, s3 ->
                        view?.setPwdFailed(s, s3)
                    }

                    .doIt()
        }


    }


}
