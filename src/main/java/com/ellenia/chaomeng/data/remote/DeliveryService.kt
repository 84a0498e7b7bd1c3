/*
 * Declares the Retrofit endpoints, under the v180 path prefix, for a rider's order flow. They list
 * and count orders near a coordinate, fetch order detail, move an order through its states with
 * operateOrder, and accept, request, refuse or cancel transfers. Each method returns an RxJava
 * Observable of BaseResponse, so the request goes out only when something subscribes, and the
 * wrapper's payload type is set per call. GET methods put their arguments in the query string,
 * while the form-encoded POSTs send them as body fields. The base URL and converters come from
 * whichever Retrofit instance builds this interface.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryStore
import com.ellenia.chaomeng.data.entity.delivery.DeliveryUser
import com.ellenia.chaomeng.data.entity.delivery.DeliveryUserInfo
import com.ellenia.chaomeng.data.entity.order.RespOrderCount
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.entity.order.RespOrderList
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit sends empty-string defaults as real parameters, such as type=, remarks= or valid=, and
 * leaves a parameter out only when its value is null, so passing null for remarks drops that
 * field. A five-argument orderList call resolves to the overload without sort, which omits sort
 * from the request entirely; queryOrderDetail without riderId behaves the same way. operateOrder
 * takes coordinates as strings, while orderList and queryOrderCount take doubles.
 */
interface DeliveryService {

    /** 接受平台派单 */
    @GET("v180/devliey/getNewOrder")
    fun acceptTransferOrder(@Query("orderId") orderId: String): Observable<BaseResponse<Any>>

    /** 取消客服转单 */
    @FormUrlEncoded
    @POST("v180/devliey/delChangOrderInfo")
    fun cancelTransformOrder(@Field("orderId") orderId: String): Observable<BaseResponse<Any>>

    /** 订单状态机 */
    @FormUrlEncoded
    @POST("v180/devliey/order/operate")
    fun operateOrder(@Field("lat") lat: String, @Field("lng") lng: String,
                     @Field("orderId") orderId: String, @Field("orderNo") orderNo: String,
                     @Field("operate") operate: Int, @Field("replenish") replenish: Int = 0,
                     @Field("remarks") remarks: String? = "", @Field("valid") valid: String = "")
    : Observable<BaseResponse<Any>>

    /**
     * 订单列表
     * @param type waitGrade 待接单
     */
    @GET("v180/devliey/order/list")
    fun orderList(@Query("type") type: String = "", @Query("lat") lat: Double,
                  @Query("lng") lng: Double, @Query("pageIndex") pageIndex: Int,
                  @Query("pageSize") pageSize: Int): Observable<BaseResponse<RespOrderList>>

    /**
     * 订单列表
     * @param type process 进行中
     * @param sort asc desc默认降序，升序按“asc”
     */
    @GET("v180/devliey/order/list")
    fun orderList(@Query("type") type: String = "", @Query("lat") lat: Double,
                  @Query("lng") lng: Double, @Query("pageIndex") pageIndex: Int,
                  @Query("pageSize") pageSize: Int,
                  @Query("sort") sort: String = ""): Observable<BaseResponse<RespOrderList>>

    /** 订单详情 */
    @GET("v180/devliey/order/detail")
    fun queryOrderDetail(@Query("orderNo") orderNo: String, @Query("orderId") orderId: String)
    : Observable<BaseResponse<RespOrderDetail>>

    /**
     * 订单详情
     * @param riderId 骑手 ID
     */
    @GET("v180/devliey/order/detail")
    fun queryOrderDetail(@Query("orderNo") orderNo: String, @Query("orderId") orderId: String,
                         @Query("riderId") riderId: String): Observable<BaseResponse<RespOrderDetail>>

    /** 订单数量 */
    @GET("v180/devliey/order/count")
    fun queryOrderCount(@Query("lat") lat: Double, @Query("lng") lng: Double)
    : Observable<BaseResponse<RespOrderCount>>

    /** 启用转单页面的信息，包括转单分组、转单上限 */
    @GET("v180/devliey/userInfo")
    fun queryDeliveryTransformUsers(@Query("busId") busId: String)
    : Observable<BaseResponse<List<DeliveryUser>>>

    /** 请求转单 */
    @FormUrlEncoded
    @POST("v180/devliey/changOrder")
    fun requestTransformOrder(@Field("orderNo") orderNo: String, @Field("newUserId") newUserId: String,
                              @Field("orderId") orderId: String): Observable<BaseResponse<Any>>

    /** 拒绝客服转单 */
    @GET("v180/devliey/order/refuseChangOrder")
    fun refuseTransformOrder(@Query("orderId") orderId: String,
                             @Query("userCode") userCode: String): Observable<BaseResponse<Any>>

    /** 骑手详细信息 */
    @GET("v180/user/rider/info")
    fun queryUserInfo(): Observable<BaseResponse<DeliveryUserInfo>>

    /** 查询门店信息 */
    @GET("v180/devliey/busInfo")
    fun queryStoreList(): Observable<BaseResponse<List<DeliveryStore>>>

}
