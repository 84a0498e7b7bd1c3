/*
 * Holds a start day, end day and work-hour string from JSON, and treats two instances as equal
 * only when all three fields match.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class OnlineTime(
        @SerializedName("startDay")
        val startDay: String = "",
        @SerializedName("endDay")
        val endDay: String = "",
        @SerializedName("workHour")
        val workHour: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OnlineTime

        // Fields are compared in declaration order, and the first mismatch returns false.
        if (startDay != other.startDay) return false
        if (endDay != other.endDay) return false
        if (workHour != other.workHour) return false

        return true
    }

    override fun hashCode(): Int {
        // Each earlier result is multiplied by 31 before the next field is added, so swapping
        // startDay and endDay usually changes the hash.
        var result = startDay.hashCode()
        result = 31 * result + endDay.hashCode()
        result = 31 * result + workHour.hashCode()
        return result
    }
}
