/*
 * Holds one user that can pass between Android components as a Parcelable. writeToParcel writes
 * the fields and the Parcel constructor reads them back in the same order.
 */
package com.ellenia.chaomeng.data.entity.delivery

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 配送用户
 * @property idName String
 * @property phone String
 * @property id Int
 */
data class DeliveryUser(
    @SerializedName("idName") val idName: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("id") val id: Int = 0
) :Parcelable{

    /**
     * The reads must stay in the order written below. A null string in the parcel throws at the
     * non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idName)
        parcel.writeString(phone)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android's Parcelable machinery looks
         * for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeliveryUser> = object : Parcelable.Creator<DeliveryUser> {
            override fun createFromParcel(parcel: Parcel): DeliveryUser {
                return DeliveryUser(parcel)
            }

            override fun newArray(size: Int): Array<DeliveryUser?> {
                return arrayOfNulls(size)
            }
        }
    }

}
