/*
 * Carries one grade level's name, id and order-related counters, plus a background resource id,
 * between Gson-mapped JSON and Android Parcels. The secondary constructor and writeToParcel must
 * handle the eight fields in the same order, because a Parcel stores only values and no field
 * names.
 */
package com.ellenia.chaomeng.data.entity.grade

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * backgroundResId has no SerializedName, so it is not part of the JSON mapping, and it has no
 * default, so every caller must pass it.
 */
data class RespGradeItem(@SerializedName("gradeName") val gradeName: String = "",
                         @SerializedName("gradeId") val gradeId: Int = 0,
                         @SerializedName("promotionCount") val promotionCount: Int = 0,
                         @SerializedName("orderCount") var orderCount: Int = 0,
                         @SerializedName("changOrderCount")
                                                  var changOrderCount: Int = 0,
                         @SerializedName("disclaimerCount")
                                                  var disclaimerCount: Int = 0,
                         @SerializedName("arriveAcrossRegions")
                                                  var arriveAcrossRegions: Int = 0,
                         var backgroundResId: Int) : Parcelable {
    /**
     * Reads the values back in exactly writeToParcel's order; a null gradeName read from the
     * parcel becomes an empty string.
     */
    constructor(source: Parcel) : this(source.readString() ?: "",
                                       source.readInt(),
                                       source.readInt(),
                                       source.readInt(),
                                       source.readInt(),
                                       source.readInt(),
                                       source.readInt(),
                                       source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(gradeName)
        writeInt(gradeId)
        writeInt(promotionCount)
        writeInt(orderCount)
        writeInt(changOrderCount)
        writeInt(disclaimerCount)
        writeInt(arriveAcrossRegions)
        writeInt(backgroundResId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RespGradeItem> = object : Parcelable.Creator<RespGradeItem> {
            override fun createFromParcel(source: Parcel): RespGradeItem = RespGradeItem(source)
            override fun newArray(size: Int): Array<RespGradeItem?> = arrayOfNulls(size)
        }
    }
}
