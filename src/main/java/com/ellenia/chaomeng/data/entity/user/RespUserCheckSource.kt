/*
 * Holds a Gson-mapped registration record with phone, idName and a source code, plus string
 * constants for the known source values.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 * 用户通过哪个渠道注册.
 *
 */
data class RespUserCheckSource(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("idName")
    val idName: String,
    @SerializedName("source") val source: String
) {
    /**
     * Compare source with these constants as strings, because source is declared as a String.
     */
    companion object {
        const val COMMON_SOURCE = "0"  //	0通过普通获取验证码注册
        const val PERSONAL_SOURCE = "1"  //	1通过个人手机导入注册
    }
}
