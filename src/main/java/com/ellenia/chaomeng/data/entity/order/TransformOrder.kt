/*
 * Carries an order's transfer limits and timing between Android components as a Parcelable.
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order, so both must change together.
 */
package com.ellenia.chaomeng.data.entity.order

import android.os.Parcel
import android.os.Parcelable

data class TransformOrder(
    val orderId: String,
    val orderNo: String,
    val upperLimit: Int,
    val remainingCount: Int,
    val remainingPostCount: Int,
    val nextPostRemainingTime: Int, // 下次发单剩余时间
    val isManageTransform: Boolean = false // 是经理转单还是普通转单
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            with(this@TransformOrder) {
                writeString(orderId)
                writeString(orderNo)
                writeInt(upperLimit)
                writeInt(remainingCount)
                writeInt(remainingPostCount)
                writeInt(nextPostRemainingTime)
                writeInt(if (isManageTransform) 1 else 0) // boolean 以 int 写入，1 为 true
            }
        }
    }

    /**
     * Reads values in write order; the last int becomes the boolean, so any value other than 1
     * gives false.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        1 == source.readInt()
    )

    companion object {
        // JvmField makes CREATOR a static Java field, where Android looks it up.
        @JvmField
        val CREATOR: Parcelable.Creator<TransformOrder> = object : Parcelable.Creator<TransformOrder> {
            override fun createFromParcel(source: Parcel): TransformOrder = TransformOrder(source)
            override fun newArray(size: Int): Array<TransformOrder?> = arrayOfNulls(size)
        }
    }
}
