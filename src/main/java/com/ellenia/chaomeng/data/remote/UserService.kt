/*
 * Declares the user and store-management HTTP API as a Retrofit interface, with one method per
 * endpoint that returns a cold RxJava Observable of a BaseResponse wrapper. Each subscription
 * sends the request; the call does not run until then. Form-encoded POST methods send their @Field
 * arguments as key=value pairs in the body, and GET methods send @Query arguments in the URL.
 * Default arguments are filled in by Kotlin before Retrofit sees the call. For example,
 * queryOnlineTime reads UserRepository.getInstance().getUserId() at each call, so the repository
 * must already hold a user id. Methods typed BaseResponse<Any> give the caller no typed payload,
 * only the wrapper.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryRecommendItem
import com.ellenia.chaomeng.data.entity.user.OnlineTime
import com.ellenia.chaomeng.data.entity.user.RespDataStatistics
import com.ellenia.chaomeng.data.entity.user.RespOrderCount
import com.ellenia.chaomeng.data.entity.user.RespScroe
import com.ellenia.chaomeng.data.entity.user.RespStoreCommonUserApproval
import com.ellenia.chaomeng.data.entity.user.RespStoreOrderApproval
import com.ellenia.chaomeng.data.entity.user.RespStorePendingReview
import com.ellenia.chaomeng.data.entity.user.RespStoreRider
import com.ellenia.chaomeng.data.entity.user.RespStoreUnCompleteOrder
import com.ellenia.chaomeng.data.entity.user.RespUserCheckSource
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.entity.user.RespUserOrderInfo
import com.ellenia.chaomeng.data.entity.user.RespWorkTime
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.model.UserInfo

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {

    @GET("user/logout")
    fun logout(@Query("userId") userId: String): Observable<BaseResponse<Any>>

    /**
     * 验证 用戶手机号 以及 身份证姓名
     */
    @FormUrlEncoded
    @POST("v160/user/checkSource")
    fun checkSource(@Field("phone") phone: String,
                    @Field("idName") idName: String): Observable<BaseResponse<RespUserCheckSource>>


    /**
     * Uses the same path as loginByVerificationCode. The only difference on the wire is the second
     * field name: this method sends phone=…&password=…, while the other sends phone=…&code=…. The
     * parameter named pwd therefore carries different content in the two methods, so check the
     * field name rather than the parameter name when changing either one.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun loginByPassword(@Field("phone") phone: String, @Field("password") pwd: String): Observable<BaseResponse<UserInfo>>

    /**
     * The pwd parameter here holds the SMS code and is sent under the "code" key. This must be a
     * separate method, because one Retrofit method cannot switch its field name at runtime.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun loginByVerificationCode(@Field("phone") phone: String, @Field("code") pwd: String): Observable<BaseResponse<UserInfo>>


    @FormUrlEncoded
    @POST("user/register")
    fun register(@Field("phone") phone: String,
                 @Field("idName") idName: String,
                 @Field("idCard") idCard: String,
                 @Field("password") password: String,
                 @Field("code") code: String,
                 @Field("background") background: Int,
                 @Field("source") source: Int,
                 @Field("storeId") storeId: String? = null,
                 @Field("storeName") storeName: String? = null) : Observable<BaseResponse<Any>>

    /**
     * 切换商圈
     */
    @FormUrlEncoded
    @POST("user/active")
    fun requestActiveUser(@Field("storeName") storeName: String,
                          @Field("storeId") storeId: String): Observable<BaseResponse<Any>>



    /**
     * 查询 组织机构 是否 存在
     */
    @FormUrlEncoded
    @POST("user/storeInfo")
    fun queryStoreName(@Field("storeId") storeId: String): Observable<BaseResponse<Any>>

    /**
     * 发送验证码
     * type 默认 1
     */
    @FormUrlEncoded
    @POST("user/sendsms")
    fun queryVerificationCode(@Field("phone")
                              phone: String, @Field("type") type: Int = 1): Observable<BaseResponse<Any>>

    /**
     * 忘记密码 验证 接口
     */
    @FormUrlEncoded
    @POST("user/check")
    fun queryCheckUserInfo(@Field("phone") phone: String,
                           @Field("idCard") idCard: String,
                           @Field("code") code: String): Observable<BaseResponse<Any>>


    /**
     * 設置支付密碼 接口
     */
    @FormUrlEncoded
    @POST("user/setPayPassword")
    fun setPayPassword(@Field("payPassword") payPassword: String,
                       @Field("ticket") ticket: String?): Observable<BaseResponse<Any>>


    /**
     * 修改 用戶 狀態
     */
    @FormUrlEncoded
    @POST("user/updateUserState")
    fun updateUserState(@Field("state") state: Int, @Field("cityName") cityName: String): Observable<BaseResponse<Any>>


    /**
     * 刷新地址
     */
    @FormUrlEncoded
    @POST("user/saveAdd")
    fun updateAddress(@Field("lng") lng: String,
                      @Field("lat") lat: String, @Field("address") address: String): Observable<BaseResponse<Any>>

    /**
     * 查询 用户信息
     */
    @GET("user/userCenterBaseInfo")
    fun queryUserInfo(): Observable<BaseResponse<RespUserInfo>>


    /**
     * 查询 用戶 訂單 信息
     */
    @FormUrlEncoded
    @POST("user/userOrderInfo")
    fun queryUserOrderInfo(@Field("userId") userId: String): Observable<BaseResponse<RespUserOrderInfo>>

    /**
     * 修正身份证信息
     */
    @FormUrlEncoded
    @POST("user/updateIdCard")
    fun updateIdCard(@Field("idName") idName: String, @Field("idCard") idCard: String): Observable<BaseResponse<Any>>

    /**
     * 查询 用户账户 积分
     */
    @GET("v150/userScoreInfo")
    fun queryScore(): Observable<BaseResponse<RespScroe>>

    /**
     * 验证手机
     */
    @GET("user/verify")
    fun verifyPhone(@Query("phone") phone: String?, @Query("code") code: String): Observable<BaseResponse<Any>>


    /**
     * 查询 支付密码 设置
     */
    @GET("user/state")
    fun queryPayPwd(): Observable<BaseResponse<Any>>


    /**
     * 我的 时间
     */
    @FormUrlEncoded
    @POST("user/workTime")
    fun queryOnlineTime(@Field("date") date: Long,
                        @Field("pageIndex") pageIndex: Int,
                        @Field("pageSize") pageSize: Int,
                        @Field("scope") scope: Int,
                        @Field("userId") userId: String = UserRepository.getInstance().getUserId()
    ): Observable<BaseResponse<List<OnlineTime>>>


    /**
     * 查看 当前 用戶状态
     */
    @GET("user/getState")
    fun queryCurrentUserState(): Observable<BaseResponse<Double>>


    /**
     * 修正时间
     */
    @FormUrlEncoded
    @POST("user/correct")
    fun requestCorrect(@Field("startTime") startTime: String,
                       @Field("endTime") endTime: String): Observable<BaseResponse<Any>>


    /**
     * 获取 订单数据
     *
     * @datetime 結束 時間 戳
     */
    @FormUrlEncoded
    @POST("v160/a/rider/order/count")
    fun queryOrderCount(@Field("riderId") riderId: String,
                        @Field("datetime") datetime: Long,
                        @Field("pageIndex") pageIndex: Int,
                        @Field("pageSize") pageSize: Int): Observable<BaseResponse<RespOrderCount>>


    /**
     * 推荐 列表
     * 传参 orderId
     */
    @GET("v160/a/rider/recommend")
    fun queryTransformRecommendList(@Query("orderId") orderId: String): Observable<BaseResponse<List<DeliveryRecommendItem>>>


    /**
     * 待审核 列表
     */
    @FormUrlEncoded
    @POST("v160/a/approval/list")
    fun queryStoreApprovalList(@Field("search") keyword: String,
                               @Field("storeId") storeId: String, @Field("pageIndex") pageIndex: Int,
                               @Field("pageSize") pageSize: Int): Observable<BaseResponse<RespStorePendingReview>>


    /**
     * 操作 待审核 列表
     */
    @FormUrlEncoded
    @POST("v160/a/approval/normal")
    fun operateCommonUserApproval(@Field("approvalId") approvalId: String,
                                  @Field("op") operate: Int, @Field("explain") explain: String): Observable<BaseResponse<Any>>

    /**
     * 操作 订单 列表
     */
    @FormUrlEncoded
    @POST("v160/a/approval/appeal")
    fun operateOrderApproval(@Field("appealId") appealId: String,
                             @Field("op") operate: Int, @Field("explain") explain: String): Observable<BaseResponse<Any>>


    /**
     * #store Management
     * 待审核列表 详情
     * approvalType 取值 1 订单  2 骑手 or 企业用户
     */
    @FormUrlEncoded
    @POST("v160/a/approval/detail")
    fun queryStoreOrderApprovalDetail(@Field("approvalId") approvalId: String,
                                      @Field("approvalType") approvalType: Int = 1): Observable<BaseResponse<RespStoreOrderApproval>>

    /**
     * #store Management
     * 待审核列表 详情
     * approvalType 取值 1 订单  2 骑手 or 企业用户
     */
    @FormUrlEncoded
    @POST("v160/a/approval/detail")
    fun queryStoreApprovalDetail(@Field("approvalId") approvalId: String,
                                 @Field("approvalType") approvalType: Int = 2): Observable<BaseResponse<RespStoreCommonUserApproval>>


    /**
     * #store Management
     * 数据统计
     */
    @FormUrlEncoded
    @POST("v170/rider/report")
    fun queryDataStatistics(@Field("dateTime") dateTime: String,
                            @Field("dateType") dateType: Int,
                            @Field("storeId") storeId: String
    ): Observable<BaseResponse<RespDataStatistics>>


    /**
     * #store Management
     * 骑手 列表
     */
    @FormUrlEncoded
    @POST("v160/a/rider/list")
    fun queryRiders(@Field("search") keyword: String,
                    @Field("storeId") storeId: String,
                    @Field("pageIndex") pageIndex: Int,
                    @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<RespStoreRider>>


    /**
     * 未完成 订单 列表
     */
    @FormUrlEncoded
    @POST("v160/a/order/list")
    fun queryStoreUnCompleteOrders(@Field("search") keyword: String,
                                   @Field("storeId") storeId: String,
                                   @Field("pageIndex") pageIndex: Int,
                                   @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<RespStoreUnCompleteOrder>>


    /**
     * #更新常跑的商家
     * riderId
     * storeIds
     */
    @FormUrlEncoded
    @POST("v160/a/rider/store/update")
    fun updateSelectStores(@Field("riderId") riderId: String,
                           @Field("storeIds") storeIds: String
    ): Observable<BaseResponse<Any>>


    /**
     * 查询 工作时长
     * riderId
     */
    @FormUrlEncoded
    @POST("v160/user/workTime")
    fun queryWorkDuration(@Field("userId") userId: String,
                          @Field("riderId") riderId: String,
                          @Field("date") date: String,
                          @Field("pageIndex") pageIndex: Int,
                          @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<RespWorkTime>>
}
