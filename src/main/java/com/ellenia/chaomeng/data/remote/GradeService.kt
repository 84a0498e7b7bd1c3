/*
 * Declares the grade endpoints: the full level table, the rider's grade center, and evaluations
 * filtered by rating type. Each returns an Observable of BaseResponse that runs when subscribed.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.grade.RespGradeItem
import com.ellenia.chaomeng.data.entity.grade.RespQueryGradeCenter
import com.ellenia.chaomeng.data.entity.user.RespEvaluate
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * queryEvaluateScore sends type as a form field in the POST body rather than in the URL, using the
 * values 1, 2 or 3 listed in its doc.
 */
interface GradeService {

    /** 查询等级详情 */
    @GET("grade/findAll")
    fun queryAllGradeLevel(): Observable<BaseResponse<List<RespGradeItem>>>

    /** 等级中心 */
    @GET("grade/center")
    fun queryGradeCenter(): Observable<BaseResponse<RespQueryGradeCenter>>

    /**
     * 查询用户评价
     * @param type 1 差评 2 中评 3 好评
     */
    @FormUrlEncoded
    @POST("v150/userScorePraise")
    fun queryEvaluateScore(@Field("type") type: Int): Observable<BaseResponse<RespEvaluate>>

}
