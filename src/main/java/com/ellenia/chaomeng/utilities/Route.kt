package com.ellenia.chaomeng.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.ellenia.chaomeng.data.entity.user.RespStoreCommonUserApproval
import com.ellenia.chaomeng.module.common.ui.FragmentWrapActivity
import com.ellenia.chaomeng.module.common.ui.WebViewActivity
import com.ellenia.chaomeng.module.detail.MapDetailActivity
import com.ellenia.chaomeng.module.detail.OrderDetailActivity
import com.ellenia.chaomeng.module.personal.improveinfo.CompleteHealthCertificateActivity
import com.ellenia.chaomeng.module.personal.improveinfo.CompleteRealNameActivity
import com.ellenia.chaomeng.module.personal.level.LevelCenterActivity
import com.ellenia.chaomeng.module.personal.notice.NoticeDetailActivity
import io.github.evnevan.android.Fast4Android
import java.io.Serializable

/**
 * Starts [target] with [params] as extras. It runs from the application context, so the intent
 * always carries FLAG_ACTIVITY_NEW_TASK and callers need no activity at hand.
 */
fun route(target: Class<out Activity>, vararg params: Pair<String, Any?>) {
    val context = Fast4Android.CONTEXT
    val intent = Intent(context, target)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (params.isNotEmpty()) {
        intent.putExtras(pairsToBundle(params))
    }
    context.startActivity(intent)
}

/**
 * The same key/value rules as [route], for callers that need the Bundle itself.
 */
fun argsToBundle(vararg pairs: Pair<String, String>): Bundle = pairsToBundle(pairs)

/** 订单详情 */
fun routeDetail(orderId: String, orderNo: String) {
    route(OrderDetailActivity::class.java, "orderid" to orderId, "orderno" to orderNo)
}

/**
 * Order detail in manager mode. OrderDetailActivity sends the rider id only when "user_id" is
 * present, so a null [userId] leaves the extra out; a null [orderNo] goes as "" because the
 * detail model takes a non-null number.
 */
fun routeManageDetail(orderId: String, orderNo: String?, userId: String?) {
    val params = arrayListOf<Pair<String, Any?>>(
            "orderid" to orderId,
            "orderno" to (orderNo ?: ""),
            "manage_order" to true
    )
    if (userId != null) {
        params.add("user_id" to userId)
    }
    route(OrderDetailActivity::class.java, *params.toTypedArray())
}

/** 地图详情 */
fun routeMapDetail(orderId: String, orderNo: String) {
    route(MapDetailActivity::class.java, "orderid" to orderId, "orderno" to orderNo)
}

/** 站内消息详情 */
fun routeNotiiceDetail(noticeId: String) {
    route(NoticeDetailActivity::class.java, "arg_route_string_notice_id" to noticeId)
}

/**
 * Hosts the fragment named by [fragmentClassName] (a full class name) in FragmentWrapActivity.
 * A non-null [args] becomes the fragment's arguments.
 */
fun routeFragmentWrapPage(fragmentClassName: String, args: Bundle? = null) {
    if (args == null) {
        route(FragmentWrapActivity::class.java, "arg_route_string_fragment_name" to fragmentClassName)
    } else {
        route(FragmentWrapActivity::class.java,
                "arg_route_string_fragment_name" to fragmentClassName,
                "arg_route_bundle_fragment" to args)
    }
}

/** 网页 */
fun routeH5Page(url: String, title: String) {
    route(WebViewActivity::class.java, "arg_route_string_url" to url, "arg_route_string_title" to title)
}

/** 等级中心; [personalUse] picks the personal-delivery grade table. */
fun routeLevelCenter(personalUse: Boolean) {
    route(LevelCenterActivity::class.java, "personal_use" to personalUse)
}

/** Shows a rider's ID-card data, read-only unless [editable]. */
fun routeCompleteRealName(editable: Boolean, approval: RespStoreCommonUserApproval) {
    route(CompleteRealNameActivity::class.java, "editable" to editable, "common_user_approval" to approval)
}

/** 完善身份证信息 for the current user, with the name filled in. */
fun routeCompleteRealNamePage(userName: String) {
    route(CompleteRealNameActivity::class.java, "user_name" to userName)
}

/** Shows a rider's health-certificate data, read-only unless [editable]. */
fun routeCompleteHealthCertificate(editable: Boolean, approval: RespStoreCommonUserApproval) {
    route(CompleteHealthCertificateActivity::class.java, "editable" to editable, "common_user_approval" to approval)
}

/** 完善健康证信息 for the current user, with the name filled in. */
fun routeCompleteHealthCertificate(userName: String) {
    route(CompleteHealthCertificateActivity::class.java, "user_name" to userName)
}

/**
 * Puts each value under the Bundle call of its type. A list goes in as a Parcelable, String,
 * Integer or CharSequence list when every element has that type (an empty list as Parcelable);
 * other Serializable values as Serializable. A null value is stored as a null String.
 */
internal fun pairsToBundle(pairs: Array<out Pair<String, Any?>>): Bundle {
    val bundle = Bundle(pairs.size)
    for ((key, value) in pairs) {
        @Suppress("UNCHECKED_CAST")
        when (value) {
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Short -> bundle.putShort(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is Array<*> -> {
                val componentType = value.javaClass.componentType!!
                when {
                    String::class.java.isAssignableFrom(componentType) ->
                        bundle.putStringArray(key, value as Array<String?>)
                    Parcelable::class.java.isAssignableFrom(componentType) ->
                        bundle.putParcelableArray(key, value as Array<Parcelable?>)
                    CharSequence::class.java.isAssignableFrom(componentType) ->
                        bundle.putCharSequenceArray(key, value as Array<CharSequence?>)
                    else -> bundle.putSerializable(key, value)
                }
            }
            is ArrayList<*> -> when {
                value.all { it is Parcelable } -> bundle.putParcelableArrayList(key, value as ArrayList<Parcelable>)
                value.all { it is String } -> bundle.putStringArrayList(key, value as ArrayList<String>)
                value.all { it is Int } -> bundle.putIntegerArrayList(key, value as ArrayList<Int>)
                value.all { it is CharSequence } -> bundle.putCharSequenceArrayList(key, value as ArrayList<CharSequence>)
                else -> bundle.putSerializable(key, value)
            }
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException(
                    "Unsupported type ${value.javaClass.name} of the value for \"$key\"")
        }
    }
    return bundle
}
