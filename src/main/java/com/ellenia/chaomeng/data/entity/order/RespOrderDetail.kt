/*
 * Holds one order's detail as Gson reads it from JSON keys, with a default for each field except
 * goods. The order of the constructor parameters is also the Parcel layout: writeToParcel writes
 * the fields in that order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that order. The companion's state codes drive getStateString. convert2OrderItem copies a
 * subset of fields into an OrderItem.
 */
package com.ellenia.chaomeng.data.entity.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RespOrderDetail(
        @SerializedName("note") val note: String = "",
        @SerializedName("cancelNote") val cancelNote: String = "",
        @SerializedName("shopNum") val shopNum: String = "",
        @SerializedName("daodianTime") val daodianTime: String = "",
        @SerializedName("fee") val fee: Double = 0.0,
        @SerializedName("shopName") val shopName: String = "",
        @SerializedName("goods") val goods: List<GoodsItem>?,
        @SerializedName("qiangdanTime") val qiangdanTime: String = "",
        @SerializedName("shopAddress") val shopAddress: String = "",
        @SerializedName("arriveTime") val arriveTime: Long = 0,
        @SerializedName("placeOrderTime") val placeOrderTime: String = "",
        @SerializedName("receiverPhone") val receiverPhone: String = "",
        @SerializedName("shopPhone") val shopPhone: String = "",
        @SerializedName("id") val id: Int = 0,
        @SerializedName("state") val state: Int = 0,
        @SerializedName("receiverLng") val receiverLng: Double = 0.0,
        @SerializedName("receiverLat") val receiverLat: Double = 0.0,
        @SerializedName("amount") val amount: Double = 0.0,
        @SerializedName("orderNo") val orderNo: String = "",
        @SerializedName("isCancel") val isCancel: Int = 0,
        @SerializedName("isTransfer") val isTransfer: String = "",
        @SerializedName("receiverName") val receiverName: String = "",
        @SerializedName("jiehuoTime") val jiehuoTime: String = "",
        @SerializedName("serialNo") val serialNo: String = "",
        @SerializedName("receiverAddress") val receiverAddress: String = "",
        @SerializedName("cancelTime") val cancelTime: String = "",
        @SerializedName("sourceType") val sourceType: Int = 0,
        @SerializedName("daodaTime") val daodaTime: String = "",

        //商户坐标
        @SerializedName("shopLng") val shopLng: Double = 0.0,
        @SerializedName("shopLat") val shopLat: Double = 0.0,
        @SerializedName("prepareTime") val prepareTime: String = "",
        @SerializedName("busId") val busId: String = "",
        @SerializedName("oldReceiverAddress") val oldReceiverAddress: String = "",
        @SerializedName("oldReceiverName") val oldReceiverName: String = ""
) : Parcelable {
    // Order state codes compared against the state field. ERROR_ORDER has the same value, 2, as
    // TYPE_PICKUP, so one when on a single value cannot tell them apart.
    companion object {
        //抢单
        const val TYPE_WAIT_GRAB = -1
        //前往商铺
        const val TYPE_TOSHOP = 1
        //去商铺取货
        const val TYPE_PICKUP = 2
        //配送中
        const val TYPE_SERVICE = 3
        //转单中
        const val TYPE_ALERY_TRANSFER = 4
        //接收转单
        const val TYPE_ACCEPT_TRANSFER = 5
        //转单到期
        const val TYPE_TRANSFER_EXPIRED = 6
        //已取消的订单
        const val TYPE_ALERY_CANCEL = 7
        //转单取消
        const val TYPE_TRANSFER_CANCEL = 8
        //订单已经转出，等待对方接单
        const val TYPE_TRANSFERING = 9
        //订单池
        const val TYPE_ORDERPOOL = 10
        //抢单成功
        const val TYPE_ORDER_RECEIVED = 0
        //下单失败
        const val ERROR_ORDER = 2

        /**
         * Arguments are positional and must follow the OrderItem constructor order. Numbers become
         * strings, e.g. fee 12.5 gives "12.5" and arriveTime 0 gives "0". Fields the detail lacks
         * are passed as "", 0 or false.
         */
        fun convert2OrderItem(orderDetail: RespOrderDetail): OrderItem {
            // The goods list, amount, sourceType and the time fields other than arriveTime,
            // cancelTime and placeOrderTime are not passed. state is passed as its decimal text,
            // so TYPE_WAIT_GRAB (-1) becomes "-1". Shop coordinates go latitude first, then
            // longitude, and so do the receiver's.
            return OrderItem(
                orderDetail.id.toString(),
                orderDetail.orderNo,
                orderDetail.arriveTime.toString(),
                "",
                orderDetail.serialNo,
                orderDetail.fee.toString(),
                orderDetail.isTransfer,
                orderDetail.shopNum,
                orderDetail.shopAddress,
                orderDetail.shopName,
                orderDetail.shopLat.toString(),
                orderDetail.shopLng.toString(),
                orderDetail.shopPhone,
                orderDetail.state.toString(),
                "",
                orderDetail.receiverName,
                orderDetail.receiverAddress,
                orderDetail.receiverLat.toString(),
                orderDetail.receiverLng.toString(),
                orderDetail.receiverPhone,
                orderDetail.isCancel.toString(),
                orderDetail.cancelTime,
                orderDetail.cancelNote,
                orderDetail.placeOrderTime,
                "",
                orderDetail.busId,
                orderDetail.note,
                "",
                orderDetail.oldReceiverAddress,
                0,
                false
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<RespOrderDetail> {
            override fun createFromParcel(source: Parcel): RespOrderDetail = RespOrderDetail(source)
            // The array holds size null slots, for example 3 nulls for size 3.
            override fun newArray(size: Int): Array<RespOrderDetail?> = arrayOfNulls(size)
        }
    }

    // Each read must match the type and position of the corresponding write in writeToParcel. A
    // misplaced readInt or readDouble shifts every later field. goods is rebuilt through
    // GoodsItem.CREATOR. prepareTime falls back to "" when the parcel holds a null string there.
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readDouble(),
            source.readString(),
            source.createTypedArrayList(GoodsItem.CREATOR),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readDouble(),
            source.readDouble(),
            source.readDouble(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readDouble(),
            source.readDouble(),
            source.readString() ?: "",
            source.readString(),
            source.readString(),
            source.readString()
    )

    // Returns a label for the current state. For example, state 0 (TYPE_ORDER_RECEIVED) gives
    // "到店", and state 1 (TYPE_TOSHOP) gives "取货". States 5, 6, 8 and 10, and any code not listed,
    // throw IllegalArgumentException, so callers must only pass states this when covers.
    fun getStateString(): String {
        return when (state) {
            TYPE_WAIT_GRAB -> "抢单"
            TYPE_ORDER_RECEIVED -> "到店"
            TYPE_TOSHOP -> "取货"
            TYPE_PICKUP -> "送达"
            TYPE_SERVICE -> "已送达"
            // Codes 4 and 9 both show the same transfer label.
            TYPE_ALERY_TRANSFER,
            TYPE_TRANSFERING -> "转单中"
            TYPE_ALERY_CANCEL -> "已取消"
            else -> throw IllegalArgumentException("not support $state")
        }
    }

    // Writes every field in the same order and with the same type as the Parcel constructor reads
    // them. A field that is added or reordered must change in both places.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(note)
            writeString(cancelNote)
            writeString(shopNum)
            writeString(daodianTime)
            writeDouble(fee)
            writeString(shopName)
            // writeTypedList stores a marker for a null list, so createTypedArrayList returns null
            // for it again on read.
            writeTypedList(goods)
            writeString(qiangdanTime)
            writeString(shopAddress)
            // arriveTime is a Long, so it takes writeLong here and readLong on the other side.
            writeLong(arriveTime)
            writeString(placeOrderTime)
            writeString(receiverPhone)
            writeString(shopPhone)
            writeInt(id)
            writeInt(state)
            // Longitude is written before latitude, following the parameter order. shopLng and
            // shopLat below follow the same order.
            writeDouble(receiverLng)
            writeDouble(receiverLat)
            writeDouble(amount)
            writeString(orderNo)
            writeInt(isCancel)
            writeString(isTransfer)
            writeString(receiverName)
            writeString(jiehuoTime)
            writeString(serialNo)
            writeString(receiverAddress)
            writeString(cancelTime)
            writeInt(sourceType)
            writeString(daodaTime)
            writeDouble(shopLng)
            writeDouble(shopLat)
            writeString(prepareTime)

            writeString(busId)
            writeString(oldReceiverAddress)
            writeString(oldReceiverName)
        }
    }

    // Zero declares that the parcel carries no file descriptors.
    override fun describeContents(): Int = 0
}
