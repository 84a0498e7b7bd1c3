/*
 * Declares the recharge endpoints: checking whether a user may recharge, starting a recharge for
 * an amount, channel and client IP, and reading back recharge info for a third-party order id. All
 * three are GETs, so amount and the other values travel in the query string.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.recharge.RespRecharge
import com.ellenia.chaomeng.data.entity.recharge.RespRechargeInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * queryRechargeStatus types its payload as Any, so its runtime type is whatever the configured
 * converter produces.
 */
interface RechargeService {

    /** 获取用户充值状态 */
    @GET("recharge/entranceState")
    fun queryRechargeStatus(@Query("userId") userId: String): Observable<BaseResponse<Any>>

    /** 充值信息回显 */
    @GET("recharge/info")
    fun queryRecharge(@Query("userId") userId: String, @Query("third_order_id") thirdOrderId: String,
                      @Query("amount") amount: String): Observable<BaseResponse<RespRechargeInfo>>

    /** 用户充值 */
    @GET("recharge/entrance")
    fun recharge(@Query("amount") amount: String, @Query("channel") channel: String,
                 @Query("ip") ip: String): Observable<BaseResponse<RespRecharge>>

}
