package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.error.ReportItem
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ErrorService {

    /** 查询历史申诉 */
    @GET("v150/getAppealList")
    fun queryHistoryErrorList(): Observable<BaseResponse<List<String>>>

    /** 查询申诉类型列表 */
    @GET("error/getErrorReport")
    fun queryErrorReportTypeList(): Observable<BaseResponse<List<ReportItem>>>

    /**
     * 上传异常申诉
     * @param orderId 订单 ID
     * @param reportId 申诉类型 ID
     * @param mark 申诉描述
     * @param reportUrl 图片地址
     * @param reportUrl2 图片地址
     * @param reportUrl3 图片地址
     */
    @FormUrlEncoded
    @POST("error/saveErrorReport")
    fun postErrorReport(@Field("mark") mark: String, @Field("orderId") orderId: String,
                        @Field("reportId") reportId: String, @Field("reportUrl") reportUrl: String = "",
                        @Field("reportUrl2") reportUrl2: String = "", @Field("reportUrl3") reportUrl3: String = "")
    : Observable<BaseResponse<Any>>

}
