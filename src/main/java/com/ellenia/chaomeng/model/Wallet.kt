/*
 * Carries wallet balances and linked bank cards across Android components as a Parcelable, written
 * and read field by field in a fixed order.
 */
package com.ellenia.chaomeng.model

import android.os.Parcel
import android.os.Parcelable

//钱包
class Wallet() : Parcelable {
    var balance: String? = null                    //钱包余额
    var deposit: String? = null                    //当前保证金
    var excludeBalance: String? = null             //剔除保证金后的钱包余额
    var cards: ArrayList<BankCard>? = null              //关联银行列表

    /**
     * Reads balance, deposit, excludeBalance and cards in the order writeToParcel writes them, so both
     * must change together.
     */
    constructor(parcel: Parcel) : this() {
        balance = parcel.readString()
        deposit = parcel.readString()
        excludeBalance = parcel.readString()
        // readArrayList returns an untyped list, so the cast is unchecked. The BankCard class
        // loader lets each card element be rebuilt, and a null cards list written by writeList
        // comes back as null.
        @Suppress("UNCHECKED_CAST")
        cards = parcel.readArrayList(BankCard::class.java.classLoader) as ArrayList<BankCard>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(balance)
        parcel.writeString(deposit)
        parcel.writeString(excludeBalance)
        // writeList tags each element by type, so each BankCard must be a value that
        // Parcel.writeValue can write.
        parcel.writeList(cards as List<Any?>?)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Wallet> {
        override fun createFromParcel(parcel: Parcel): Wallet {
            return Wallet(parcel)
        }

        override fun newArray(size: Int): Array<Wallet?> {
            return arrayOfNulls(size)
        }
    }
}
