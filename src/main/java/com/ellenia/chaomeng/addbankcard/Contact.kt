/*
 * Contract and presenter for adding a bank card: the view interface lists the callbacks, and the
 * presenter makes four independent network calls that feed them. The calls load the bank list,
 * look up a card's bank name, upload an image and bind a card. Each call builds an ApiService from
 * RetrofitFacatory, binds to the current view and routes success to one matching callback. Bank
 * list, upload and bind failures go to getDataFailed, while lookup failures are dropped.
 */
package com.ellenia.chaomeng.addbankcard

import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.model.Bank
import com.ellenia.chaomeng.model.BankCard
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.common.http.RetrofitFacatory
import com.zaldelor.common.http.data.HttpStandardResponse

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

interface  Contact {
    interface AddCardView : BaseView {
        fun getBankListSuccess(data: List<Bank>?)
        fun queryBankSuccess(bankName: String?)
        fun uploadSuccess(url: String?)
        fun bindSuccess(data: BankCard?)
        /**
         * Shared failure callback for three of the four requests, receiving the server's code and
         * message unchanged.
         */
        fun getDataFailed(code: String?, msg: String?)
    }

    /**
     * All three lifecycle hooks are empty, so the presenter keeps no state of its own beyond the
     * view held by BasePresenter.
     */
    class AddCardPresenter : BasePresenter<AddCardView>() {
        override fun onStop() {
        }

        override fun onStart() {
        }

        override fun onDestroy() {
        }

        fun getBankList() {
            RetrofitFacatory.create().create(ApiService::class.java)
                    .getBankList()
                    .bindView(view)
                    .onSuccess { _, response: HttpStandardResponse<List<Bank>>? ->
                        view?.getBankListSuccess(response?.data)
                    }
                    .onError { _, _, code, msg ->
                        view?.getDataFailed(code, msg)
                    }
                    .doIt()
        }

        fun uploadImage(file: File?) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("files", file?.name, RequestBody.create(MediaType.parse("image/*"), file))
                    .build()
            RetrofitFacatory.create().create(ApiService::class.java)
                    .uploadFile(body)
                    .bindView(view)
                    .onStart { view?.onRequestStarted() }
                    .onComplete { view?.onRequestCompleted() }
                    .onSuccess { _, response: HttpStandardResponse<Any>? ->
                        // the response data is a "key=value" list; the file URL follows the "=" of the fileUrl entry
                        response?.data?.toString()?.split(",")?.forEach {
                            // Every entry containing fileUrl fires uploadSuccess, so it may run
                            // zero or several times. For example, "name=a, fileUrl=/u/a" yields
                            // "/u/a".
                            if (it.contains("fileUrl"))
                            view?.uploadSuccess(it.substring(it.indexOf("=") +1))
                        }
                    }
                    .onError { _, _, code, msg ->
                        view?.getDataFailed(code, msg)
                    }
                    .doIt()
        }

        fun queryBank(cardno: String?) {
            RetrofitFacatory.create().create(ApiService::class.java)
                    .queryBank(cardno)
                    .bindView(view)
                    .onSuccess { _, response: HttpStandardResponse<Any>? ->
                        view?.queryBankSuccess(JSONObject(response?.data.toString()).getString("cardName"))
                    }
                    .onError { _, _, _, _ ->
                    }
                    .doIt()
        }

        fun bindBank(
                userid: String?,
                cardno: String?,
                cardName: String?,
                cardImage: String?,
                userName: String?
        ) {
            // The five values are passed positionally to ApiService.bindBank, so their order must
            // match that method's parameters.
            RetrofitFacatory.create().create(ApiService::class.java)
                    .bindBank(userid,cardno,cardName,cardImage,userName)
                    .bindView(view)
                    .onSuccess { _, response: HttpStandardResponse<BankCard>? ->

                        view?.bindSuccess(response?.data)
                    }
                    .onError { _, _, code, msg ->
                        view?.getDataFailed(code, msg)
                    }
                    .doIt()
        }
    }
}
