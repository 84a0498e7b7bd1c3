/*
 * Pairs a report's name with its numeric id as read by Gson, defaulting to an empty name and zero.
 */
package com.ellenia.chaomeng.data.entity.error

import com.google.gson.annotations.SerializedName

data class ReportItem(
    @SerializedName("reportName")
    val reportName: String = "",
    @SerializedName("id")
    val id: Int = 0
) {
    companion object {
        /**
         * Four class-level Int codes, 5 through 8, declared out of numeric order; none equals the
         * default id of zero.
         */
        const val STATE_CANNOT_CONTACT_CUSTOMERS = 6
        const val STATE_MERCHANTS_HAVE_A_SLOW_MEAL = 5
        const val STATE_BUSINESS_LOCATION_IS_NOT_ALLOWED = 7
        const val STATE_USER_LOCATION_IS_NOT_ALLOWED = 8
    }
}
