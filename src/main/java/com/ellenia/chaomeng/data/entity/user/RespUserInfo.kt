/*
 * Holds a user's profile parsed by Gson from the keys named in SerializedName. Every property has
 * a default, so Kotlin also builds a no-argument constructor, and keys missing from the JSON keep
 * these defaults.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class RespUserInfo(
        @SerializedName("userCode") val userCode:String = "",    //用户编码
        @SerializedName("phone") val phone:String = "",   //手机号
        @SerializedName("idName") val idName:String = "",   //身份证名字
        @SerializedName("source") val source:String = "",   //注册来源
        @SerializedName("idCardStatus") val idCardStatus :String= "",      //身份证认证状态
        @SerializedName("healthCardStatus") val healthCardStatus :String= "",   //健康证认证状态
        @SerializedName("deposit") val deposit :String= "",
        @SerializedName("score") val score:String = "",
        @SerializedName("totalHours") val totalHours:String = "",//累计在线时长
        @SerializedName("identity") val identity:String = "",//角色
        @SerializedName("userStore") val userStore:List<StoreInfo>? = null,//所属商户
        @SerializedName("address") val address:String = "",//地址
        @SerializedName("lng") val lng:String = "",
        @SerializedName("lat") val lat:String = "",
)
