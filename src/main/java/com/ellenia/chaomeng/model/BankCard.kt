/*
 * Bank card record that can travel through an Android Parcel. writeToParcel writes the five
 * strings in field order, and the Parcel constructor, called by CREATOR, reads them back in that
 * same order.
 */
package com.ellenia.chaomeng.model

import android.os.Parcel
import android.os.Parcelable

class BankCard(
        var idName: String? = null,
        var cardNo: String? = null,
        var cardName: String? = null,
        var cardImage: String? = null,
        var id: String? = null
) : Parcelable {
    /**
     * Reads must match the write order exactly. All fields are strings, so swapping two reads
     * would fail silently, putting cardNo into idName, for example.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(idName)
        writeString(cardNo)
        writeString(cardName)
        writeString(cardImage)
        writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankCard> = object : Parcelable.Creator<BankCard> {
            override fun createFromParcel(source: Parcel): BankCard =
                    BankCard(source)

            override fun newArray(size: Int): Array<BankCard?> =
                    arrayOfNulls(size)
        }
    }

}
