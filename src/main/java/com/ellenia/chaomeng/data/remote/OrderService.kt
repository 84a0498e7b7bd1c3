package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.order.RespOrderCenter
import com.ellenia.chaomeng.data.entity.order.RespOrderCount
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.entity.order.RespOrderList
import com.ellenia.chaomeng.data.entity.order.RespUserOrderTimes
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 配送网络请求接口
 */
interface OrderService {

    /** 手动接取订单转单 */
    @GET("order/getNewOrder")
    fun acceptTransferOrder(@Query("orderId") orderId: String)
    : Observable<BaseResponse<Any>>

    /**
     * 订单申请改派至公海池
     * @param orderId 订单 ID
     * @param extraFee 添加的小费
     */
    @GET("order/changeToOrderPool")
    fun applyOrderToPool(@Query("orderId") orderId: String, @Query("extraFee") extraFee: String)
    : Observable<BaseResponse<Any>>

    /** 取消转单申请 */
    @GET("order/delChangOrderInfo")
    fun cancelTransformOrder(@Query("orderId") orderId: String, @Query("userId") userId: String)
    : Observable<BaseResponse<Any>>

    /**
     * 管理员取消骑手订单
     * @param orderId 订单 ID
     * @param riderId 骑手 ID
     */
    @FormUrlEncoded
    @POST("v160/a/order/cancel")
    fun manageCancelOrder(@Field("orderId") orderId: String, @Field("riderId") riderId: String)
    : Observable<BaseResponse<Any>>

    /**
     * 管理员给骑手转单
     * @param orderId 订单 ID
     * @param userCode 骑手 ID
     */
    @FormUrlEncoded
    @POST("v160/a/order/transfer")
    fun manageTransformOrder(@Field("orderId") orderId: String, @Field("userCode") userCode: String)
    : Observable<BaseResponse<Any>>

    /**
     * 取餐、到店、到家、完成、发起物品补送、取消订单
     * @param lat 所在经纬度
     * @param lng 所在经纬度
     * @param orderId 订单ID
     * @param orderNo 订单号
     * @param operate 操作状态：1取餐，2到店，3到家，4完成，5发起物品补送，6发起改派
     * @param replenish 补送原因：1物品不齐，2物品有误 ，3物品损坏 只有5才传
     * @param remarks 取消订单备注
     * @param valid 申诉ID
     */
    @FormUrlEncoded
    @POST("order/operate")
    fun operateOrder(@Field("lat") lat: String, @Field("lng") lng: String, @Field("orderId") orderId: String,
                     @Field("orderNo") orderNo: String, @Field("operate") operate: Int,
                     @Field("replenish") replenish: Int = 0, @Field("remarks") remarks: String? = "",
                     @Field("valid") valid: String = ""): Observable<BaseResponse<Any>>

    /**
     * 获取订单列表
     * @param type 不传表示所有订单,waitGrade 待接单,process 进行中
     */
    @GET("order/list")
    fun orderList(@Query("type") type: String = "", @Query("lat") lat: Double,
                  @Query("lng") lng: Double, @Query("pageIndex") pageIndex: Int,
                  @Query("pageSize") pageSize: Int): Observable<BaseResponse<RespOrderList>>

    /**
     * 获取订单列表
     * @param type 不传表示所有订单,waitGrade 待接单,process 进行中
     * @param sort asc默认升序，降序按“desc”
     */
    @GET("order/list")
    fun orderList(@Query("type") type: String = "", @Query("lat") lat: Double,
                  @Query("lng") lng: Double, @Query("pageIndex") pageIndex: Int,
                  @Query("pageSize") pageSize: Int, @Query("sort") sort: String = ""): Observable<BaseResponse<RespOrderList>>

    /**
     * 获取订单详情
     * @param orderId 订单ID
     * @param orderNo 查询分单详情时，如果不传orderNo则只查询第一次分单的信息
     */
    @GET("order/detail")
    fun queryOrderDetail(@Query("orderNo") orderNo: String, @Query("orderId") orderId: String)
    : Observable<BaseResponse<RespOrderDetail>>

    /**
     * 获取订单详情
     * @param riderId 骑手 ID
     */
    @GET("order/detail")
    fun queryOrderDetail(@Query("orderNo") orderNo: String, @Query("orderId") orderId: String,
                         @Query("riderId") riderId: String): Observable<BaseResponse<RespOrderDetail>>

    /** 获取订单数量 */
    @GET("order/count")
    fun queryOrderCount(@Query("lat") lat: Double, @Query("lng") lng: Double)
    : Observable<BaseResponse<RespOrderCount>>

    /**
     * 获取订单大厅状态
     * @param orderId 订单 ID
     */
    @FormUrlEncoded
    @POST("v150/getStateAppeal")
    fun queryOrderCanReport(@Field("orderId") orderId: String): Observable<BaseResponse<Any>>

    /** 查询用户自己达标和完成的单量 */
    @GET("order/getUserOrderTimes")
    fun queryOrderTimes(@Query("orderId") orderId: String): Observable<BaseResponse<RespUserOrderTimes>>

    /** 查询所有异常申诉项 */
    @POST("v150/getAppeal")
    fun queryReportList(): Observable<BaseResponse<Any>>

    /**
     * 查询用户订单列表
     * @param scope 查看范围 0-自己，1-跟我相关（自己到店的订单，跟我发生转单的订单）
     * @param isCancel 0-查询全部订单，1-查询完成的订单，2-查询取消的订单
     * @param pageIndex 当前页码
     * @param pageSize 分页大小
     * @param keyword 关键词（搜索订单用）
     */
    @FormUrlEncoded
    @POST("order/userOrderList")
    fun queryUserOrderList(@Field("scope") scope: Int, @Field("isCancel") isCancel: Int,
                           @Field("keyword") keyword: String,
                           @Field("pageIndex") pageIndex: Int, @Field("pageSize") pageSize: Int)
    : Observable<BaseResponse<RespOrderCenter>>

    /**
     * 拒绝客服转单时跟新状态
     * @param orderId 订单ID
     * @param userCode 骑手ID
     */
    @GET("order/refuseChangOrder")
    fun refuseTransformOrder(@Query("orderId") orderId: String, @Query("userCode") userCode: String)
    : Observable<BaseResponse<Any>>

    /**
     * 保存异常申诉
     * @param mark 申诉内容
     * @param orderId 订单 ID
     * @param reportId 申诉 ID
     */
    @FormUrlEncoded
    @POST("v150/saveAppeal")
    fun requestSaveErrorReport(@Field("orderId") orderId: String, @Field("reportId") reportId: String,
                               @Field("mark") mark: String): Observable<BaseResponse<Any>>

    /**
     * 转单
     * @param userCode 骑手ID
     * @param orderId 订单ID
     * @param orderNo 订单号
     */
    @GET("order/changOrder")
    fun transformerOrder(@Query("userCode") userCode: String, @Query("orderId") orderId: String,
                         @Query("orderNo") orderNo: String): Observable<BaseResponse<Any>>

}
