/*
 * Holds the statistics screen's filter state (date granularity, date and selected store) and loads
 * the statistics for it. queryStoreList fetches the user's stores and selects the first one. query
 * needs a selected store and does nothing without one, so it only sends a request once store holds
 * a value. Results go into the statistics LiveData that the fragments observe. Defaults are
 * monthly granularity and the current time.
 */
package com.ellenia.chaomeng.module.personal.statistics

import android.app.Application

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespDataStatistics
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DataStatisticsModel(lifecycleOwner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, lifecycleOwner) {

  private val userService: UserService by lazy {
    getComponentService(NetworkManager::class.java).getService(UserService::class.java)
  }

  var dateType: MutableLiveData<Int> = MutableLiveData()
  val store: MutableLiveData<StoreInfo> = MutableLiveData()
  val dateTime: MutableLiveData<Date> = MutableLiveData()

  val storeList: MutableLiveData<List<StoreInfo>> = MutableLiveData()
  val statistics: MutableLiveData<RespDataStatistics> = MutableLiveData()

  /**
   * These two patterns build the date sent to the server; the slash patterns below are only for
   * display.
   */
  val monthSimpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.CHINESE)
  val daySimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)

  val monthShowSimpleDateFormat = SimpleDateFormat("yyyy/MM", Locale.CHINESE)
  val dayShowSimpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)

  init {
    dateType.value = MONTH
    dateTime.value = Date()
  }

  /**
   * Only a non-empty userStore updates anything; selecting its first entry overwrites any store
   * chosen before.
   */
  fun queryStoreList() {
    userService.queryUserInfo()
      .compose(observableBindLifecycleWithSwitchSchedule())
      .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserInfo>>() {
        override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
          if (!resp.data.userStore.isNullOrEmpty()) {
            storeList.value = resp.data.userStore
            if (storeList.value != null && storeList.value!!.isNotEmpty()) {
              store.value = storeList.value!!.first()
            }
          }
        }
      })
  }

  /**
   * With dateType DAY the date is sent in the day pattern and the type as 1; a null dateTime falls
   * back to the current time.
   */
  fun query() {
    val dateTime = dateTime.value ?: Date()
    val store = store.value

    return when {
      store != null -> {
        val type = dateType.value ?: MONTH
        // Month queries use "yyyy-MM", every other type uses "yyyy-MM-dd"
        val queryDate = when (type) {
          MONTH -> monthSimpleDateFormat.format(dateTime)
          else -> daySimpleDateFormat.format(dateTime)
        }
        userService.queryDataStatistics(queryDate, type, store.storeId)
          .compose(observableBindLifecycleWithSwitchSchedule())
          .subscribe(object : AndroidSubscriber<BaseResponse<RespDataStatistics>>() {
            override fun onSuccess(resp: BaseResponse<RespDataStatistics>) {
              // Only a successful response replaces statistics, so a failed request leaves the
              // previous value in place.
              statistics.value = resp.data
            }
          })
      }
      else -> {
      }
    }

  }

  /**
   * Any dateType other than MONTH or DAY throws, and dateType is a public var, so callers must
   * keep it to those two values.
   */
  fun getFormatDate(): String {
    return when (dateType.value) {
      MONTH -> monthShowSimpleDateFormat.format(dateTime.value ?: Date())
      DAY -> dayShowSimpleDateFormat.format(dateTime.value ?: Date())
      else -> throw IllegalArgumentException("${dateType.value} is illegal")
    }
  }

  companion object {

    /**
     * These values are also sent as the type parameter of queryDataStatistics.
     */
    const val MONTH = 0

    const val DAY = 1

  }

}
