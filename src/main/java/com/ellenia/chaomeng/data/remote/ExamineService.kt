package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.examine.RespRealNameComplete
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ExamineService {

    /** 加载考核信息 */
    @FormUrlEncoded
    @POST("examine/getExamineInfo")
    fun loadExamineInfo(@Field("userId") userId: String)
    : Observable<BaseResponse<RespRealNameComplete>>

    /**
     * 录入或编辑会员健康证
     * @param userId 用户 ID
     * @param idName 证件姓名
     * @param healthIDdCardPositive 健康证身份证地址（正面）
     * @param healthIDCardHandOn 健康证身份证手持（正面）
     * @param healthCardNo 健康证号
     * @param cityName 城市
     * @param issueTime 签发时间
     * @param lng 经度
     * @param lat 纬度
     */
    @FormUrlEncoded
    @POST("v160/examine/addHealthCard")
    fun insertOrUpdateHealthIdCard(@Field("userId") userId: String, @Field("idName") idName: String,
                                   @Field("healthCardUrl1") healthIDdCardPositive: String,
                                   @Field("healthCardUrl2") healthIDCardHandOn: String,
                                   @Field("healthCardNo") healthCardNo: String, @Field("cityName") cityName: String,
                                   @Field("issueTime") issueTime: String, @Field("lng") lng: String,
                                   @Field("lat") lat: String)
    : Observable<BaseResponse<Any>>

    /**
     * 上传并编辑会员的身份证信息
     * @param userId 用户 ID
     * @param idName 证件姓名
     * @param gender 性别
     * @param birthday 生日
     * @param validStartDay 证件有效期开始时间
     * @param validEndDay 证件有效期结束时间
     * @param idCardPositiveUrl 身份证人脸面
     * @param idCardNegativeUrl 身份证国徽面
     * @param idCardHandHeldOnUrl 身份证手持
     * @param lng 经度
     * @param lat 纬度
     */
    @FormUrlEncoded
    @POST("v160/examine/addIdCard")
    fun insertOrUpdateIdCard(@Field("userId") userId: String, @Field("idName") idName: String,
                             @Field("gender") gender: String, @Field("birthday") birthday: String,
                             @Field("validStartDay") validStartDay: String,
                             @Field("validEndDay") validEndDay: String, @Field("idCardUrl1") idCardPositiveUrl: String,
                             @Field("idCardUrl2") idCardNegativeUrl: String,
                             @Field("idCardUrl3") idCardHandHeldOnUrl: String, @Field("lng") lng: String,
                             @Field("lat") lat: String): Observable<BaseResponse<Any>>

}
