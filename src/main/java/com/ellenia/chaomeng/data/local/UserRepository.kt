/*
 * Keeps per-user account, review-status, recharge and shift data in two stores: the shared
 * SecondLevelCache (token, user id, source, card statuses, notification switches) and an SPUtils
 * store whose name ends with the current user id. Callers take the one instance from
 * getInstance(), save server responses through insertOrUpdateUserInfo, then read labels such as
 * queryUserState. userCache is looked up again on every access from getUserId(), so the user id
 * must be in the cache before any SPUtils read or write. Shift tracking saves a start timestamp
 * and resets it when the calendar day changes.
 */
package com.ellenia.chaomeng.data.local

import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.model.UserInfo
import com.ellenia.chaomeng.utilities.SPUtils
import com.zaldelor.common.manager.SecondLevelCache
import java.util.Calendar
import java.util.Date

class UserRepository {

  companion object {
    // 默认值
    const val DEFAULT_STATE = -1

    // 缓存 key 值
    const val PREF_BOOLEAN_IDENTITY = "identity"                        // 用户登陆身份识别
    const val PREF_BOOLEAN_SHOCK_ENABLED = "shockEnabled"               // 是否开启震动
    /**
     * Despite the BOOLEAN prefix, this key holds the deposit amount, which queryCashPledgeState
     * and queryUserState read back as a string.
     */
    const val PREF_BOOLEAN_CASH_PLEDGE_VALUE = "cash_pledge_value"      // 押金
    const val PREF_BOOLEAN_ORDER_NOTIFICATION_ENABLED = "orderNotificationEnabled"
    const val PREF_BOOLEAN_ORDER_NOTIFICATION_VOICE_ENABLED = "orderNotificationVoiceEnabled"
    const val PREF_STRING_STORE_NAME = "store_name"                     // 店铺名
    const val PREF_STRING_RECHARGE_ORDER = "rechargeOrder"              // 充值订单
    const val PREF_STRING_RECHARGE_AMOUNT = "rechargeAmount"            // 充值金额
    /**
     * Holds epoch milliseconds; -1 marks that no shift start is recorded.
     */
    const val PREF_LONG_WORKING_TIMESTAMP = "working_timestamp"         // 上班时间戳

    // 单例
    private val INSTANCE: UserRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserRepository() }

    /**
     * The instance is created lazily under a lock, so concurrent first calls share one object.
     */
    fun getInstance(): UserRepository = INSTANCE

  }


  // 审核状态
  val statusMap = mapOf(
      0 to "未上传",
      1 to "审核中",
      2 to "审核未通过",
      3 to "已上传"
  )
  // 实名审核状态
  val triumStatusMap = mapOf(
      0 to "未上传",
      1 to "已上传"
  )
  //用户id
  fun getUserId(): String =
    SecondLevelCache.get().get("userid") as String? ?: ""

  //用户token
  fun getToken(): String =
    SecondLevelCache.get().get("token") as String? ?: ""


  /**
   * Card statuses go into SecondLevelCache as given and are later read with an as String? cast
   * followed by toIntOrNull. A non-numeric source becomes 0. Identity "1" sets the merchant flag
   * that isManager reads. The store name comes from the first store, or is empty.
   */
  fun insertOrUpdateUserInfo(info: RespUserInfo) {
    SecondLevelCache.get().put("key_deposit", info.deposit)
    SecondLevelCache.get().put("key_idcard_status", info.idCardStatus)
    SecondLevelCache.get().put("key_healthcard_status", info.healthCardStatus)
    SecondLevelCache.get().put("source", info.source.toIntOrNull()?: 0)
    userCache.put(PREF_STRING_STORE_NAME, info.userStore?.firstOrNull()?.storeName ?: "")
    userCache.put(PREF_BOOLEAN_IDENTITY, info.identity == "1")
    userCache.put(PREF_BOOLEAN_CASH_PLEDGE_VALUE, info.deposit)
  }

  fun queryCashPledgeState() : String {
    val deposit = userCache.getString(PREF_BOOLEAN_CASH_PLEDGE_VALUE, "0.0")
    val value = deposit.toDouble()
    return if (value > 0) "已提交" else "未提交"
  }


  fun insertOrUpdateUserInfo(userInfo: UserInfo) {
    SecondLevelCache.get().put("source", userInfo.source)
    // The store name is only written when the list is non-empty, so an empty list keeps the
    // previous name. Statuses and identity are left unchanged.
    userInfo.userStore?.let { if (it.isNotEmpty()) userCache.put(PREF_STRING_STORE_NAME, it.firstOrNull()?.storeName ?: "") }
  }


  /**
   * 健康证状态
   */
  fun queryHelthCardState(): String {
    val healthcardStatus = (SecondLevelCache.get().get("key_healthcard_status") as String?)
        ?.toIntOrNull()
        ?: 0
    // A missing or non-numeric status becomes 0, and codes outside the map such as 5 also fall
    // back to 未上传.
    return statusMap[healthcardStatus] ?: "未上传"
  }


  /**
   * 身份证审核状态
   */
  fun queryIdCardState(): String {
    val idcardStatus = (SecondLevelCache.get().get("key_idcard_status") as String?)
        ?.toIntOrNull()
        ?: 0
    return statusMap[idcardStatus] ?: "未上传"
  }

  /**
   * 微信实名审核
   */
  fun queryRealNameState(): String {
    val idcardStatus = (SecondLevelCache.get().get("key_idcard_status") as String?)
        ?.toIntOrNull()
        ?: 0
    // This reads the same id-card key but uses the two-entry map, so status 2 or 3 gives 未上传.
    return triumStatusMap[idcardStatus] ?: "未上传"
  }


  fun queryUserState(): String {
    // Users whose source is 1 see their store name, or 未激活 when none is saved. All other users get
    // the combined review label.
    if(!isTrimenUser()) {
      val healthcardStatus = (SecondLevelCache.get().get("key_healthcard_status") as String?)
          ?.toIntOrNull()
          ?: 0
      val idcardStatus = (SecondLevelCache.get().get("key_idcard_status") as String?)
          ?.toIntOrNull()
          ?: 0
      //押金
      val deposit = userCache.getString(PREF_BOOLEAN_CASH_PLEDGE_VALUE, "0.0").toDouble()
      var state = "未提交"

      // The first matching branch wins. Health 2 with id 0 gives 未提交. Health 1 with id 3 matches
      // no branch and stays 未提交. Both 3 with deposit 50 gives 已激活.
      when {
        //两证都没上传
        (healthcardStatus == 0 || idcardStatus == 0) -> state = "未提交"
        //两证都在审核中
        (healthcardStatus == 1 && idcardStatus == 1) -> state = "待审核"
        //其中一方失败
        (healthcardStatus == 2 || idcardStatus == 2) -> state = "审核失败"
        //两证都通过， 没交押金
        (healthcardStatus == 3 && idcardStatus == 3 && deposit == 0.0) -> state = "未交押金"
        //两证都通过，交过押金
        (healthcardStatus == 3 && idcardStatus == 3 && deposit > 0.0) -> state = "已激活"
      }
      return state
    }else  {
      return userCache.getString(PREF_STRING_STORE_NAME, "未激活")
    }
  }

  /**
   * 是否商家
   */
  fun isManager(): Boolean
      = userCache.getBoolean(PREF_BOOLEAN_IDENTITY, false)


  fun clearUser() {
    SecondLevelCache.get().put("token", null)
    SecondLevelCache.get().put("usercode",null)
    SecondLevelCache.get().put("userid", null)
    // After the clear, getUserId returns a different id, so userCache resolves to another store.
    // The per-user SPUtils data itself is not erased here.
    SecondLevelCache.get().clear()

  }

  /**
   * 来源为 1 的用户
   */
  fun isTrimenUser(): Boolean {
    // Both insertOrUpdateUserInfo overloads write source as an Int, which this cast relies on.
    val source = SecondLevelCache.get().get("source") as Int?
    return source != null && source == 1
  }


  /**
   * 自配
   */
  fun isSelfDelivery(): Boolean {
    val source = SecondLevelCache.get().get("source") as Int?
    return  source != null && source == 3
  }


  /**
   * 插入充值订单
   */
  fun insertOrUpdateRechargeInfo(rechargeOrder: String, rechargeAmount: String) {
    userCache.apply {
      put(PREF_STRING_RECHARGE_ORDER, rechargeOrder)
      put(PREF_STRING_RECHARGE_AMOUNT, rechargeAmount)
    }
  }

  /**
   * 查询充值订单
   */
  fun queryRechargeInfo(): Pair<String, String> =
      userCache.run {
        val order = getString(PREF_STRING_RECHARGE_ORDER)
        val amount = getString(PREF_STRING_RECHARGE_AMOUNT)
        Pair(order, amount)
      }

  /**
   * 订单是否通知
   */
  var orderNotificationEnabled: Boolean
    get() = SecondLevelCache.get().get("key_notice") as Boolean? ?: true
    set(orderNotificationEnabled) {
      // The getter returns true when no value was ever set, including after clearUser empties the
      // cache. The beep flag behaves the same way, while vibration defaults to false.
      SecondLevelCache.get().put("key_notice", orderNotificationEnabled)
    }


  /**
   * 订单是否语音播报
   */
  var orderNotificationVoiceEnabled: Boolean
    get() = SecondLevelCache.get().get("key_beep") as Boolean? ?: true
    set(orderNotificationVoiceEnabled) {
      SecondLevelCache.get().put("key_beep", orderNotificationVoiceEnabled)
    }

  /**
   * 是否开启震动
   */
  var shockEnabled: Boolean
    get() = SecondLevelCache.get().get("key_vibration") as Boolean? ?: false
    set(shockEnabled) {
      SecondLevelCache.get().put("key_vibration", shockEnabled)
    }


  /**
   * 插入上班开始时间戳
   */
  fun insertWorkingTimestamp() {
    // If no start is stored, the current time is written. An older day's start is reset to -1 and
    // the method recurses once, which then takes the first branch. A same-day start is kept, so
    // repeated calls never move it.
    if (userCache.getLong(PREF_LONG_WORKING_TIMESTAMP, -1L) == -1L) {
      userCache.put(PREF_LONG_WORKING_TIMESTAMP, System.currentTimeMillis())
    } else {
      if (!isWorkingTimestampSameDay) {
        clearWorkingTimestamp()
        insertWorkingTimestamp()
      }
    }
  }


  /**
   * For user id "42" the store name becomes "com.ellenia.chaomeng.user.42".
   */
  private val userCache: SPUtils
    get() = SPUtils.getInstance("com.ellenia.chaomeng.user." + getUserId())


  /**
   * 获取记录的上班时间戳
   */
  private val workingTimestamp: Long
    get() = userCache.getLong(PREF_LONG_WORKING_TIMESTAMP, 0)

  /**
   * 获取时长（单位：毫秒）
   */
  val workDuration: Long
    get() =
      if (isWorkingTimestampSameDay)
        /**
         * For example, a start at 08:00 read at 10:30 gives 9,000,000 ms. A cleared value of -1
         * does not fall on today's date, so the result is 0.
         */
        System.currentTimeMillis() - workingTimestamp
      else 0L

  /**
   * 清除上班开始时间戳
   */
  fun clearWorkingTimestamp() {
    userCache.put(PREF_LONG_WORKING_TIMESTAMP, -1L)
  }

  /**
   * 所记录的时间是否是今天
   */
  private val isWorkingTimestampSameDay: Boolean
    get() {
      // The timestamp is read through the singleton rather than this instance.
      val timestamp = UserRepository.getInstance().workingTimestamp

      // Calendar.getInstance uses the device's default time zone, so "same day" follows local
      // midnight.
      val sourceCalendar = Calendar.getInstance()
      sourceCalendar.time = Date(timestamp)
      val sourceYear = sourceCalendar.get(Calendar.YEAR)
      val sourceMonth = sourceCalendar.get(Calendar.MONTH)
      val sourceDay = sourceCalendar.get(Calendar.DAY_OF_YEAR)

      val currCalendar = Calendar.getInstance()
      currCalendar.time = Date(System.currentTimeMillis())
      val currYear = currCalendar.get(Calendar.YEAR)
      val currMonth = currCalendar.get(Calendar.MONTH)
      val currDay = currCalendar.get(Calendar.DAY_OF_YEAR)

      return sourceYear == currYear && sourceMonth == currMonth && sourceDay == currDay
    }

  fun insertWorkState(working: Boolean) {
    // This flag is stored separately from the working timestamp, and neither method updates the
    // other.
    userCache.put("working", working)
  }

  fun queryWorkState(): Boolean {
    return userCache.getBoolean("working", false)
  }

}
