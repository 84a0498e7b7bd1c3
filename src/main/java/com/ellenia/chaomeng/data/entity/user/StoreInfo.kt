/*
 * Holds a store's name and id, read by Gson and passed between Android components as a Parcelable.
 * The Parcel constructor must read the two strings in the order writeToParcel writes them, name
 * then id. CREATOR rebuilds instances from a parcel.
 */
package com.ellenia.chaomeng.data.entity.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StoreInfo(
    @SerializedName("storeName")
    val storeName: String,
    @SerializedName("storeId")
    val storeId: String,
):Parcelable{
    /**
     * The !! throws if either string is missing from the parcel.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass never equals a StoreInfo.
        if (javaClass != other?.javaClass) return false

        other as StoreInfo

        if (storeName != other.storeName) return false
        if (storeId != other.storeId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = storeName.hashCode()
        // Multiplying by 31 gives equal hashes to stores with equal name and id, which keeps
        // hashing consistent with equals.
        result = 31 * result + storeId.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(storeName)
        dest.writeString(storeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android's Parcelable
         * lookup expects to find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StoreInfo> = object : Parcelable.Creator<StoreInfo> {
            override fun createFromParcel(source: Parcel): StoreInfo {
                return StoreInfo(source)
            }

            override fun newArray(size: Int): Array<StoreInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
