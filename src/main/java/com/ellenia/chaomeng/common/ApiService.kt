/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the app calls for orders and order
 * transfers, login and registration, user state and position, wallet and bank cards, notices,
 * version checks and file upload. Retrofit turns each method into a request. On GET methods,
 * @Query values are appended to the URL. On @FormUrlEncoded POST methods, @Field values form an
 * application/x-www-form-urlencoded body. uploadFile instead posts a caller-built RequestBody as
 * it is. Every method returns StandardTask wrapping HttpStandardResponse of a payload type, so the
 * Retrofit instance that creates this interface needs a call adapter able to produce StandardTask.
 * The interface holds no state between calls.
 */
package com.ellenia.chaomeng.common

import com.ellenia.chaomeng.data.entity.notice.RespNotice
import com.ellenia.chaomeng.model.AppInfo
import com.ellenia.chaomeng.model.Bank
import com.ellenia.chaomeng.model.BankCard
import com.ellenia.chaomeng.model.Notice
import com.ellenia.chaomeng.model.Order
import com.ellenia.chaomeng.model.OrderData
import com.ellenia.chaomeng.model.OrderInfo
import com.ellenia.chaomeng.model.OrderNum
import com.ellenia.chaomeng.model.UserInfo
import com.ellenia.chaomeng.model.Wallet
import com.ellenia.chaomeng.model.WalletOrder
import com.ellenia.chaomeng.model.WithdrawHistory
import com.zaldelor.common.http.adapter.StandardTask
import com.zaldelor.common.http.data.HttpStandardResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Kotlin's default deprecation level is WARNING, so existing callers still compile and only see
 * this message as a warning; raising the level to ERROR or HIDDEN would break every caller at
 * build time.
 */
@Deprecated(
    message = "1.6. will remove",
)
interface ApiService {


    // 查询订单列表
    @GET("order/list")
    fun queryOrder(
        @Query("type") type: Int,
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?,
        @Query("pageIndex") pageIndex: Int? = 1, // 当前页码
        @Query("pageSize") pageSize: Int? = 10, // 每页数量
        @Query("sort") sort: String? = null
    ): StandardTask<HttpStandardResponse<Order>>

    @FormUrlEncoded
    @POST("order/userOrderList")
    fun getOrderList(
        @Field("scope") scope: Int? = null, // 0进行中，1：已结束；
        @Field("pageIndex") pageIndex: Int? = 1,
        @Field("pageSize") pageSize: Int? = 10,
        @Field("orderNo") orderNo: String? = null,
        @Field("isCancel") isCancel: Int? = 0 // 1是已取消
    ): StandardTask<HttpStandardResponse<OrderData>>

    // 获取订单详情
    @FormUrlEncoded
    @POST("order/detail")
    fun getOrderDetail(
        @Field("orderNo") orderNo: String,
        @Field("orderId") orderId: String
    ): StandardTask<HttpStandardResponse<OrderInfo>>

    // 登录
    @FormUrlEncoded
    @POST("user/login")
    fun login(
        @Field("phone") phone: String,
        @Field("code") code: String? = null,
        @Field("password") pwd: String? = null
    ): StandardTask<HttpStandardResponse<UserInfo>>

    //获取用户钱包信息
    @GET("wallet/info")
    fun getWallet(): StandardTask<HttpStandardResponse<Wallet>>

    //获取订单收益信息
    @GET("wallet/order")
    fun getWalletOrders(
        @Query("scope") scope: Int? = 1,//1:今日收益，2：明天，3累计，4 时间段
        @Query("pageIndex") pageIndex: Int? = 1,
        @Query("pageSize") pageSize: Int? = 10
    ): StandardTask<HttpStandardResponse<WalletOrder>>

    //获取提现记录
    @GET("wallet/withdrawalhistory")
    fun getWithdrawHistory(
        @Query("pageIndex") pageIndex: Int? = 1,
        @Query("pageSize") pageSize: Int? = 10,
        @Query("from") startTime: Long?,
        @Query("to") endTime: Long?
    ): StandardTask<HttpStandardResponse<WithdrawHistory>>

    // 查询银行卡信息
    @FormUrlEncoded
    @POST("wallet/checkcard")
    fun queryBank(
        @Field("cardno") cardno: String?
    ): StandardTask<HttpStandardResponse<Any>>

    // 获取支持的银行列表
    @FormUrlEncoded
    @POST("bank/support")
    fun getBankList(
        @Field("userid") userId: String? = null
    ): StandardTask<HttpStandardResponse<List<Bank>>>

    // 绑定银行卡
    @FormUrlEncoded
    @POST("wallet/addcard")
    fun bindBank(
        @Field("userId") userId: String?,
        @Field("cardNo") cardNo: String?,
        @Field("cardName") cardName: String?,
        @Field("cardImage") cardImg: String?,
        @Field("idName") userName: String?
    ): StandardTask<HttpStandardResponse<BankCard>>

    // 提现申请
    @FormUrlEncoded
    @POST("wallet/withdrawal")
    fun withdrawApply(
        @Field("userId") userid: String,
        @Field("cardId") cardid: String,
        @Field("amount") amount: String,//提现金额
        @Field("type") type: String,//1：立即转账 2：财神转账 3：二维码
        @Field("payPassword") payPassword: String //交易密码
    ): StandardTask<HttpStandardResponse<Any>>

    // 查询支付密码状态
    @GET("user/state")
    fun queryPayPwd(
    ): StandardTask<HttpStandardResponse<Any>>

    // 设置支付密码
    @FormUrlEncoded
    @POST("user/setPayPassword")
    fun setPaypwd(
        @Field("payPassword") payPassword: String,
        @Field("ticket") ticket: String?
    ): StandardTask<HttpStandardResponse<Any>>


    // 更新用户状态
    @FormUrlEncoded
    @POST("user/updateUserState")
    fun updateStatus(
        @Field("state") state: Int?, //状态（0：离线；1：在线；2：接单中；6：小休）
        @Field("cityName") city: String
    ): StandardTask<HttpStandardResponse<Any>>

    // 更新用户位置
    @FormUrlEncoded
    @POST("user/updateUserPosition")
    fun updateLocation(
        @Field("lng") lng: Double?,
        @Field("lat") lat: Double?
    ): StandardTask<HttpStandardResponse<Any>>

    //获取手机通讯录绑定用户id
    @FormUrlEncoded
    @POST("user/findUserByPhone")
    fun getUserId(
        @Field("phone") phone: String
    ): StandardTask<HttpStandardResponse<UserInfo>>

    // 获取用户中心基本信息
    @FormUrlEncoded
    @POST("user/userCenterBaseInfo")
    fun getUserInfo(
        @Field("userId") userId: String
    ): StandardTask<HttpStandardResponse<UserInfo>>


    // 获取用户状态
    @GET("user/getState")
    fun getStatus(
    ): StandardTask<HttpStandardResponse<Any>>

    // 接转单操作
    @FormUrlEncoded
    @POST("order/operate")
    fun operateOrder(
        @Field("orderId") orderId: String,
        @Field("orderNo") orderNo: String,
        @Field("operate") operate: Int,
        @Field("lng") lng: String,
        @Field("lat") lat: String,
        @Field("replenish") replenish: Int? = 0
    ): StandardTask<HttpStandardResponse<Any>>

    //用户退出登录
    @FormUrlEncoded
    @POST("user/logout")
    fun logout(
        @Field("userId") userId: String
    ): StandardTask<HttpStandardResponse<Any>>

    //获取验证码
    @GET("user/sendsms")
    fun sendSms(
        @Query("phone") phone: String?,
        @Query("type") type: Int? = 1//1:注册 2：修改
    ): StandardTask<HttpStandardResponse<Any>>


    //校验验证码
    @GET("user/verify")
    fun verifyPhone(
        @Query("phone") phone: String?,
        @Query("code") code: String
    ): StandardTask<HttpStandardResponse<Any>>


    //设置新密码
    @FormUrlEncoded
    @POST("user/updateUserPassword")
    fun setNewPwd(
        @Field("newPwd") newpwd: String,
        @Field("code") code: String
    ): StandardTask<HttpStandardResponse<Any>>

    //检测注册信息是否符合条件
    @FormUrlEncoded
    @POST("user/check")
    fun checkRegisterData(
        @Field("phone") phone: String,
        @Field("idCard") idCard: String,
        @Field("code") code: String,
    ): StandardTask<HttpStandardResponse<Any>>

    //注册前提条件是否符合
    @FormUrlEncoded
    @POST("user/checkInfo")
    fun checkInfo(
        @Field("idName") idName: String?,
        @Field("idCard") idCard: String?,
        @Field("code") code: String?,
        @Field("phone") phone: String?
    ): StandardTask<HttpStandardResponse<Any>>

    //注册
    @FormUrlEncoded
    @POST("user/register")
    fun register(
        @Field("phone") phone: String,
        @Field("idName") idName: String,
        @Field("idCard") idCard: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("background") background: Int
    ): StandardTask<HttpStandardResponse<Any>>

    //无验证码注册
    @FormUrlEncoded
    @POST("user/enroll")
    fun noCodeRegister(
        @Field("phone") phone: String,
        @Field("idName") idname: String,
        @Field("idCard") idcard: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): StandardTask<HttpStandardResponse<Any>>

    //获取用户天收益
    @FormUrlEncoded
    @POST("user/userOrderInfo")
    fun getTodayIncome(
        @Field("userId") userId: String
    ): StandardTask<HttpStandardResponse<Any>>

    //获取默认验证码
    @FormUrlEncoded
    @POST("user/findPassword")
    fun getCode(
        @Field("phone") phone: String,
        @Field("code") code: String
    ): StandardTask<HttpStandardResponse<Any>>

    //获取订单数量
    @GET("order/count")
    fun getOrderNumber(
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): StandardTask<HttpStandardResponse<OrderNum>>

    //获取消息列表
    @GET("notice/noticeList")
    fun getMessageList(
        @Query("state") state: Int?,
        @Query("pageNo") pageNo: Int? = 1,
        @Query("pageSize") pageSize: Int? = 10,
    ): StandardTask<HttpStandardResponse<Notice>>


    /**
     * Calls the same notice/noticeList endpoint as getMessageList but parses the payload as
     * RespNotice instead of Notice. Here state and the page number are non-null Ints, so they are
     * always sent; the Kotlin parameter index maps to pageNo on the wire. Only pageSize has a
     * default. For example, queryMessageList(0, 2) requests
     * notice/noticeList?state=0&pageNo=2&pageSize=10.
     */
    @GET("notice/noticeList")
    fun queryMessageList(
        @Query("state") state: Int, @Query("pageNo") index: Int,
        @Query("pageSize") pageSize: Int = 10
    ): StandardTask<HttpStandardResponse<RespNotice>>

    //获取最新版本信息
    @GET("edition/getLatestEditionInfo")
    fun checkVersion(
        @Query("stateId") stateId: String = "1"
    ): StandardTask<HttpStandardResponse<AppInfo>>

    /**
     * 更换新手机
     */
    @FormUrlEncoded
    @POST("user/updateUserPhone")
    fun setNewPhone(
        @Field("userId") userId: Int?,
        @Field("phone") phone: String?,
        @Field("code") code: String?,
        @Field("newpwd") newpwd: String,
    ): StandardTask<HttpStandardResponse<Any>>

    //单条数据已读
    @GET("notice/oneRead")
    fun oneRead(): StandardTask<HttpStandardResponse<Any>>

    //加入订单池
    @GET("order/changeToOrderPool")
    fun addOrderPool(
        @Query("orderId") orderId: String,
        @Query("extraFee") extraFee: String
    ): StandardTask<HttpStandardResponse<Any>>

    // 转单操作
    @FormUrlEncoded
    @POST("order/changOrder")
    fun transferOrder(
        @Field("userCode") userCode: String,
        @Field("orderId") orderId: String,
        @Field("orderNo") orderNo: String,
        @Field("appId") appId: String?
    ): StandardTask<HttpStandardResponse<Any>>

    // 获取转单信息
    @FormUrlEncoded
    @POST("order/getChangOrderInfo")
    fun transferOrderInfo(
        @Field("orderId") orderId: String,
    ): StandardTask<HttpStandardResponse<Any>>

    // 接受转单
    @FormUrlEncoded
    @POST("order/getNewOrder")
    fun acceptTransferOrder(
        @Field("orderId") orderId: String,
    ): StandardTask<HttpStandardResponse<Any>>

    // 取消转单
    @FormUrlEncoded
    @POST("order/delChangOrderInfo")
    fun cancelTransferOrder(
        @Field("orderId") orderId: String? = null,
    ): StandardTask<HttpStandardResponse<Any>>

    // 拒绝转单
    @FormUrlEncoded
    @POST("order/refuseChangOrder")
    fun refuseTransferOrder(
        @Field("orderId") orderId: String,
        @Field("userCode") userCode: String
    ): StandardTask<HttpStandardResponse<Any>>

    // 获取转单剩余次数
    @GET("order/getUserOrderTimes")
    fun getTransferTimes(
        @Query("orderId") orderId: String,
    ): StandardTask<HttpStandardResponse<Any>>

    // 上传
    @POST("file/image")
    fun uploadFile(
        @Body body: RequestBody
    ): StandardTask<HttpStandardResponse<Any>>

}
