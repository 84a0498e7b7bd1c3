/*
 * Holds an order count for one rider on one date, read from JSON. Equality and hashing both use
 * all three fields.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class OrderCount(
        @SerializedName("date")
        val date: String = "",
        @SerializedName("riderId")
        val riderId: String = "",
        @SerializedName("count")
        val count: Int = 0
) {
    /**
     * Requires the same runtime class, so an object of any other type is never equal, even with
     * matching values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrderCount

        if (date != other.date) return false
        if (riderId != other.riderId) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + riderId.hashCode()
        // The count is added as a plain Int, so raising count by 1 raises the hash by exactly 1,
        // with Int overflow wrapping.
        result = 31 * result + count
        return result
    }
}
