/*
 * Carries one order between Android components by flattening it into a Parcel and rebuilding it.
 * The Parcel constructor reads fields in exactly the sequence writeToParcel writes them, and the
 * CREATOR companion calls that constructor, so adding or moving a field means editing both methods
 * in step. Most fields are nullable strings. The three nullable Ints go through
 * writeValue/readValue so that null survives, while iscancel uses writeInt.
 */
package com.ellenia.chaomeng.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-arg primary constructor leaves every field at its default, and the Parcel constructor
 * starts from that state before overwriting fields.
 */
class OrderInfo() : Parcelable {
    var id: String? = null//骑手订单表主键id
    var orderNo: String? = null                       //订单号
    var carrier: String? = null                       //物品名称
    var note: String? = null                       //备注
    var serialNo: String? = null                       //流水号
    var istransfer: String? = null                       //是否经由总部中转 "0":否  1:是
    var createtime: String? = null                       //下单时间
    var province: String? = null                       //门店所在省市
    var shopAddress: String? = null                       //门店地址
    var fee: String? = null                       //	运费
    var arriveTime: String? = null                       //送达时间
    var shopName: String? = null                       //商家名
    var shopLogo: String? = null                       //商家logo图片
    /**
     * Defaults to 0 here, but after a Parcel round trip it is null if null was written, since
     * readValue returns null and as? Int keeps it.
     */
    var shopDistance: Int? = 0                    //商家距离
    var receiverName: String? = null//收件人姓名
    var receiverDistance: Int? = 0                    //订单送达距离 单位:m
    var receiverAddress: String? = null  //收件人地址
    var receiverLat: String? = null//收货人纬度
    var receiverLng: String? = null//收货人经度
    var receiverPhone: String? = null//收货人手机号
    var iscancel: Int = 0                  //订单是否撤销 0：否  1:是
    var qiangdantime: String? = null//抢单时间
    var daodiantime: String? = null//到店时间
    var jiehuotime: String? = null//接货时间
    var daodatime: String? = null
    var canceltime: String? = null//撤销时间
    var cancelnote: String? = null//撤销备注
    var shopLng: String? = null
    var shopLat: String? = null
    var shopPhone: String? = null//	门店电话
    var shopNum: String? = null//	门店编号
    var state: Int? = 0                   //当前状态
    var sourceType: String? = null//	订单来源
    var amount: String? = null//	订单总计
    var placeordertime: String? = null//类型为string的创建时间字段

    var goods: ArrayList<Goods>? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        orderNo = parcel.readString()
        carrier = parcel.readString()
        note = parcel.readString()
        serialNo = parcel.readString()
        istransfer = parcel.readString()
        createtime = parcel.readString()
        province = parcel.readString()
        shopAddress = parcel.readString()
        fee = parcel.readString()
        arriveTime = parcel.readString()
        shopName = parcel.readString()
        shopLogo = parcel.readString()
        // readValue restores the boxed value written by writeValue. as? Int yields null instead of
        // throwing if the entry is null or not an Int.
        shopDistance = parcel.readValue(Int::class.java.classLoader) as? Int
        receiverName = parcel.readString()
        receiverDistance = parcel.readValue(Int::class.java.classLoader) as? Int
        receiverAddress = parcel.readString()
        receiverLat = parcel.readString()
        receiverLng = parcel.readString()
        receiverPhone = parcel.readString()
        // iscancel is non-nullable, so a plain readInt pairs with the writeInt in writeToParcel.
        // Switching only one side to readValue/writeValue would shift every later field.
        iscancel = parcel.readInt()
        qiangdantime = parcel.readString()
        daodiantime = parcel.readString()
        jiehuotime = parcel.readString()
        daodatime = parcel.readString()
        canceltime = parcel.readString()
        cancelnote = parcel.readString()
        shopLng = parcel.readString()
        shopLat = parcel.readString()
        shopPhone = parcel.readString()
        shopNum = parcel.readString()
        state = parcel.readValue(Int::class.java.classLoader) as? Int
        sourceType = parcel.readString()
        amount = parcel.readString()
        placeordertime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(orderNo)
        parcel.writeString(carrier)
        parcel.writeString(note)
        parcel.writeString(serialNo)
        parcel.writeString(istransfer)
        parcel.writeString(createtime)
        parcel.writeString(province)
        parcel.writeString(shopAddress)
        parcel.writeString(fee)
        parcel.writeString(arriveTime)
        parcel.writeString(shopName)
        parcel.writeString(shopLogo)
        // writeValue writes a type tag before the number, so shopDistance, receiverDistance and
        // state each take more Parcel space than writeInt but can hold null.
        parcel.writeValue(shopDistance)
        parcel.writeString(receiverName)
        parcel.writeValue(receiverDistance)
        parcel.writeString(receiverAddress)
        parcel.writeString(receiverLat)
        parcel.writeString(receiverLng)
        parcel.writeString(receiverPhone)
        parcel.writeInt(iscancel)
        parcel.writeString(qiangdantime)
        parcel.writeString(daodiantime)
        parcel.writeString(jiehuotime)
        parcel.writeString(daodatime)
        parcel.writeString(canceltime)
        parcel.writeString(cancelnote)
        parcel.writeString(shopLng)
        parcel.writeString(shopLat)
        parcel.writeString(shopPhone)
        parcel.writeString(shopNum)
        parcel.writeValue(state)
        parcel.writeString(sourceType)
        parcel.writeString(amount)
        parcel.writeString(placeordertime)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
     * Android's Parcel machinery looks up to rebuild OrderInfo instances.
     */
    companion object CREATOR : Parcelable.Creator<OrderInfo> {
        override fun createFromParcel(parcel: Parcel): OrderInfo {
            return OrderInfo(parcel)
        }

        /**
         * Returns size empty slots, so newArray(3) gives [null, null, null].
         */
        override fun newArray(size: Int): Array<OrderInfo?> {
            return arrayOfNulls(size)
        }
    }

}
