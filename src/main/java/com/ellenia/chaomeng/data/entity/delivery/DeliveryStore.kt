/*
 * Holds one store that Gson reads from the bus_id and bus_name keys, with empty strings as
 * defaults.
 */
package com.ellenia.chaomeng.data.entity.delivery

import com.google.gson.annotations.SerializedName

/**
 * 配送门店
 * @property busId String
 * @property busName String
 */
data class DeliveryStore(
    @SerializedName("bus_id") val busId: String = "",
    @SerializedName("bus_name") val busName: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeliveryStore

        if (busId != other.busId) return false
        if (busName != other.busName) return false

        return true
    }

    /**
     * Folds the busName hash into the busId hash with factor 31, so equal stores always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = busId.hashCode()
        result = 31 * result + busName.hashCode()
        return result
    }
}
