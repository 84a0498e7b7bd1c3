/*
 * Carries one goods line of an order, filled from JSON by Gson through the SerializedName keys and
 * passed between Android components as a Parcelable. writeToParcel writes the eight fields in a
 * fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * sequence, so the two must change together.
 */
package com.ellenia.chaomeng.data.entity.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GoodsItem(

    @SerializedName("money")
    val money: Double = 0.0,

    @SerializedName("orderId")
    val orderId: Int = 0,

    @SerializedName("createTime")
    val createTime: Long = 0L,

    @SerializedName("num")
    val num: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("updateTime")
    val updateTime: String = "",

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("spec")
    val spec: String = ""
): Parcelable {
    /**
     * Each read must match the type and position of the matching write in writeToParcel, since a
     * mismatch shifts every later field; !! throws if a string slot holds null.
     */
    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readInt(),
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(money)
        writeInt(orderId)
        writeLong(createTime)
        writeString(num)
        writeString(name)
        writeString(updateTime)
        writeInt(id)
        writeString(spec)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsItem> = object : Parcelable.Creator<GoodsItem> {
            override fun createFromParcel(source: Parcel): GoodsItem = GoodsItem(source)
            override fun newArray(size: Int): Array<GoodsItem?> = arrayOfNulls(size)
        }
    }
}
