package com.ellenia.chaomeng.data.entity.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 众包骑手资料审批详情: the ID-card and health-card data a rider submitted for review. It travels
 * as an Intent extra to the read-only ID-card and health-card screens.
 */
data class RespStoreCommonUserApproval(
        @SerializedName("riderName") val riderName: String = "",      //骑手名字
        @SerializedName("date") val date: String = "",                //申请日期
        @SerializedName("gender") val gender: String = "",            //性别 "M"/"F"
        @SerializedName("birthday") val birthday: String = "",        //出生日期, epoch milliseconds as text
        @SerializedName("validStartDay") val validStartDay: String = "",  //身份证有效期起, ms as text
        @SerializedName("validEndDay") val validEndDay: String = "",  //身份证有效期止, ms as text
        @SerializedName("idCardUrl1") val idCardUrl1: String = "",    //身份证正面
        @SerializedName("idCardUrl2") val idCardUrl2: String = "",    //身份证反面
        @SerializedName("idCardUrl3") val idCardUrl3: String = "",    //手持身份证
        @SerializedName("cityName") val cityName: String = "",        //健康证城市
        @SerializedName("healthCardNo") val healthCardNo: String = "",    //健康证编号
        @SerializedName("issueTime") val issueTime: Long = 0,         //健康证发证日期, epoch milliseconds
        @SerializedName("healthCardUrl1") val healthCardUrl1: String = "",    //健康证正面
        @SerializedName("healthCardUrl2") val healthCardUrl2: String = ""     //手持健康证
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes. A null string read back becomes "".
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readLong(),
            source.readString() ?: "",
            source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(riderName)
        dest.writeString(date)
        dest.writeString(gender)
        dest.writeString(birthday)
        dest.writeString(validStartDay)
        dest.writeString(validEndDay)
        dest.writeString(idCardUrl1)
        dest.writeString(idCardUrl2)
        dest.writeString(idCardUrl3)
        dest.writeString(cityName)
        dest.writeString(healthCardNo)
        dest.writeLong(issueTime)
        dest.writeString(healthCardUrl1)
        dest.writeString(healthCardUrl2)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RespStoreCommonUserApproval> =
                object : Parcelable.Creator<RespStoreCommonUserApproval> {
                    override fun createFromParcel(source: Parcel): RespStoreCommonUserApproval =
                            RespStoreCommonUserApproval(source)

                    override fun newArray(size: Int): Array<RespStoreCommonUserApproval?> =
                            arrayOfNulls(size)
                }
    }
}
