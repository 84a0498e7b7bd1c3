package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.wallet.RespWalletInfo

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * In withdraw, payPassword defaults to null, so Retrofit leaves that key out. Because the
 * parameter after it, type, has no default, a caller that skips payPassword must pass type by
 * name. amount is sent exactly as the given string.
 */
interface WalletService {

    /**
     * 提现申请
     * @param userId 用戶 id
     * @param cardId 选中的 银行卡id
     * @param amount 提现 总金额
     * @param payPassword 提现 使用的支付密码
     * @param type  提现的类型
     */
    @FormUrlEncoded
    @POST("wallet/withdrawal")
    fun withdraw(@Field("userId") userId: String, @Field("cardId") cardId: String, @Field("amount") amount: String,
             @Field("payPassword") payPassword: String? = null, @Field("type") type: Int): Observable<BaseResponse<Any>>


    /**
     * 查看账户 基本信息
     */
    @GET("wallet/info")
    fun queryWallet(): Observable<BaseResponse<RespWalletInfo>>

}
