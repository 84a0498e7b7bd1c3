/*
 * Holds one order as parsed from JSON through Gson's @SerializedName keys, with each wire field
 * kept as a String that defaults to empty, except isTransfer and isCancel, which default to "0".
 * remainTimeInMin and transformOrder carry no @SerializedName, so Gson matches them by field name.
 * The companion object gives Int codes for order stages. The hand-written equals and hashCode
 * cover all 31 properties, so two items are equal only when every field matches.
 */
package com.ellenia.chaomeng.data.entity.order

import com.google.gson.annotations.SerializedName

/**
 * Only isTransfer, state, remainTimeInMin and transformOrder are var. equals and hashCode read
 * them, so changing one after the item is put in a HashSet or used as a HashMap key changes its
 * hash, and the item would no longer be found there.
 */
data class OrderItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("orderNo") val orderNo: String = "",
    @SerializedName("arriveTime") val arriveTime: String = "",
    @SerializedName("carrier") val carrier: String = "",
    @SerializedName("serialNo") val serialNo: String = "",
    /**
     * fee 订单佣金
     */
    @SerializedName("fee") val fee: String = "",
    @SerializedName("isTransfer") var isTransfer: String = "0",
    @SerializedName("shopNum") val shopNum: String = "",
    /**
     * shopAddress 店铺地址
     */
    @SerializedName("shopAddress") val shopAddress: String = "",
    @SerializedName("shopName") val shopName: String = "",
    @SerializedName("shopLat") val shopLat: String = "",
    @SerializedName("shopLng") val shopLng: String = "",
    @SerializedName("shopPhone") val shopPhone: String = "",
    @SerializedName("state") var state: String = "",
    @SerializedName("shopLogo") val shopLogo: String = "",
    @SerializedName("receiverName") val receiverName: String = "",
    @SerializedName("receiverAddress") val receiverAddress: String = "",
    @SerializedName("receiverLat") val receiverLat: String = "",
    @SerializedName("receiverLng") val receiverLng: String = "",
    @SerializedName("receiverPhone") val receiverPhone: String = "",
    @SerializedName("isCancel") val isCancel: String = "0",
    @SerializedName("cancelTime") val cancelTime: String = "",
    @SerializedName("cancelNote") val cancelNote: String = "",
    @SerializedName("placeOrderTime") val placeOrderTime: String = "",
    @SerializedName("poType") val poType: String = "",
    @SerializedName("busId") val busId: String = "",
    @SerializedName("note") val note: String = "",
    @SerializedName("togetherVal") val togetherVal: String = "",
    @SerializedName("oldReceiverAddress") val oldReceiverAddress: String = "",

    /**
     * 剩余时间 单位分钟
     */
    var remainTimeInMin: Int = 0,

    var transformOrder: Boolean = false
) {
    // These codes are Int while state is a String, so state has to be converted before it can be
    // matched against them.
    companion object {
        const val RESP_ORDER_WILL_ARRIVAL_SHOP = 0
        const val RESP_ORDER_WILL_PICK_UP_GOOD = 1
        const val RESP_ORDER_NOT_ARRIVAL_AT_BUYER = 2
        const val RESP_ORDER_WILL_GRAB = 10000
        const val RESP_ORDER_TRANSFORM_ORDER = 9
        const val RESP_ORDER_TRANSFORM_ORDER_POOL = 10
        const val RESP_ORDER_CANCELED = 10001
    }

    // Compares by exact class; remainTimeInMin and transformOrder are checked right after placeOrderTime
    override fun equals(other: Any?): Boolean {
        // A reference to the same object is equal at once, without the 31 field checks.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The class check above has already ruled out null and every other class, so this cast
        // cannot fail and smart-casts other for the checks below.
        other as OrderItem

        // Each check returns false at the first mismatch. A difference in any single field, even
        // only remainTimeInMin, makes two otherwise identical orders unequal.
        if (id != other.id) return false
        if (orderNo != other.orderNo) return false
        if (arriveTime != other.arriveTime) return false
        if (carrier != other.carrier) return false
        if (serialNo != other.serialNo) return false
        if (fee != other.fee) return false
        if (isTransfer != other.isTransfer) return false
        if (shopNum != other.shopNum) return false
        if (shopAddress != other.shopAddress) return false
        if (shopName != other.shopName) return false
        if (shopLat != other.shopLat) return false
        if (shopLng != other.shopLng) return false
        if (shopPhone != other.shopPhone) return false
        if (state != other.state) return false
        if (shopLogo != other.shopLogo) return false
        if (receiverName != other.receiverName) return false
        if (receiverAddress != other.receiverAddress) return false
        if (receiverLat != other.receiverLat) return false
        if (receiverLng != other.receiverLng) return false
        if (receiverPhone != other.receiverPhone) return false
        if (isCancel != other.isCancel) return false
        if (cancelTime != other.cancelTime) return false
        if (cancelNote != other.cancelNote) return false
        if (placeOrderTime != other.placeOrderTime) return false
        if (remainTimeInMin != other.remainTimeInMin) return false
        if (transformOrder != other.transformOrder) return false
        if (poType != other.poType) return false
        if (busId != other.busId) return false
        if (note != other.note) return false
        if (togetherVal != other.togetherVal) return false
        if (oldReceiverAddress != other.oldReceiverAddress) return false

        return true
    }

    // Must read the same properties as equals so that equal items give equal hashes. A field added
    // to hashCode but not to equals would break that rule.
    override fun hashCode(): Int {
        // Seeds with id's hash. Each later step multiplies the running value by 31 and adds the
        // next field's hash, and Int overflow wraps silently.
        var result = id.hashCode()
        result = 31 * result + orderNo.hashCode()
        result = 31 * result + arriveTime.hashCode()
        result = 31 * result + carrier.hashCode()
        result = 31 * result + serialNo.hashCode()
        result = 31 * result + fee.hashCode()
        result = 31 * result + isTransfer.hashCode()
        result = 31 * result + shopNum.hashCode()
        result = 31 * result + shopAddress.hashCode()
        result = 31 * result + shopName.hashCode()
        result = 31 * result + shopLat.hashCode()
        result = 31 * result + shopLng.hashCode()
        result = 31 * result + shopPhone.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + shopLogo.hashCode()
        result = 31 * result + receiverName.hashCode()
        result = 31 * result + receiverAddress.hashCode()
        result = 31 * result + receiverLat.hashCode()
        result = 31 * result + receiverLng.hashCode()
        result = 31 * result + receiverPhone.hashCode()
        result = 31 * result + isCancel.hashCode()
        result = 31 * result + cancelTime.hashCode()
        result = 31 * result + cancelNote.hashCode()
        result = 31 * result + placeOrderTime.hashCode()
        // An Int is its own hash, so it is added directly: with a running value of 2 and
        // remainTimeInMin of 5, this line gives 31 * 2 + 5 = 67.
        result = 31 * result + remainTimeInMin
        // On the JVM a Boolean hashes to 1231 for true and 1237 for false, so flipping
        // transformOrder changes the value added at this step.
        result = 31 * result + transformOrder.hashCode()
        result = 31 * result + poType.hashCode()
        result = 31 * result + busId.hashCode()
        result = 31 * result + note.hashCode()
        result = 31 * result + togetherVal.hashCode()
        result = 31 * result + oldReceiverAddress.hashCode()
        return result
    }
}
