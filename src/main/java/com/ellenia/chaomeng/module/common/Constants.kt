/*
 * Holds app-wide constants: action name strings, pay and document status codes, paging and
 * working-duration limits, and public storage directories. The action strings are compile-time
 * constants, so they can be used in when branches and annotations. The Setting directories are
 * plain vals resolved at runtime, not constants.
 */
package com.ellenia.chaomeng.module.common

import android.os.Environment

import java.io.File

object Constants {

    /**
     * Action names are plain strings. Senders and receivers must use the same constant, because a
     * misspelled literal will not match.
     */
    object Action {
        /**
         * Every action below is built as this prefix plus a suffix. For example, ACTION_NEW_ORDER
         * is "com.ellenia.chaomeng.new_order".
         */
        private const val PACKAGE_NAME = "com.ellenia.chaomeng"

        const val ACTION_REGISTER_USER = "$PACKAGE_NAME.register_user"

        const val ACTION_REGISTER_SUCCESSFUL = "$PACKAGE_NAME.register_successful"

        /**
         * Kept apart from ACTION_ORDER_CANCEL: "order_cancel_ing" and "order_cancel" are different
         * strings, so a receiver for one does not get the other.
         */
        const val ACTION_ORDER_CANCEL_ING = "$PACKAGE_NAME.order_cancel_ing"

        //注册成功后需要执行的逻辑
        const val ACTION_DELIVERY_COMMON_USER_REGISTER_SUCCESSFUL =
            "$PACKAGE_NAME.delivery_common_user_register_successful"

        //gps定位信号弱时提示
        const val ACTION_GPS_LOCATION_NOT_EFFECT = "$PACKAGE_NAME.gps_location_not_effect"

        //门店信息发生变化时发送
        const val ACTION_DELIVERY_USER_STORE_CHANGE = "$PACKAGE_NAME.delivery_user_store_chage"

        //外卖员上下班状态改变
        const val ACTION_DELIVERY_USER_STATE_CHANGE = "$PACKAGE_NAME.delivery_user_state_change"

        //新订单命令
        const val ACTION_NEW_ORDER = "$PACKAGE_NAME.new_order"

        //订单内状态发生变化
        const val ACTION_DELIVERY_ORDER_STATE_CHANGE = "$PACKAGE_NAME.delivery_order_state_change"

        /**
         * Carries no extra data in its value; it only signals that order counts should be
         * reloaded.
         */
        const val ACTION_REFRESH_ORDER_COUNT = "$PACKAGE_NAME.refresh_order_count"

        //取消订单
        const val ACTION_ORDER_CANCEL = "$PACKAGE_NAME.order_cancel"

        //景区md
        const val ACTION_ORDER_PERSONAL = "$PACKAGE_NAME.order_personal"

        //提交转单请求
        const val ACTION_TRANSFORM_ORDER_REQUEST = "$PACKAGE_NAME.transform_order_request"

        //转单请求成功
        const val ACTION_TRANSFORM_ORDER_SUCCESSFUL = "$PACKAGE_NAME.transform_order_successful"

        //转单请求被拒绝
        const val ACTION_TRANSFORM_ORDER_REFUSE = "$PACKAGE_NAME.transform_order_refuse"

        //转单池返回到接受人
        const val ACTION_TRANSFORM_ORDER_POOL_BACK = "$PACKAGE_NAME.transform_order_pool_back"

        //转单请求对方主动接受
        const val ACTION_TRANSFORM_ORDER_ACCEPT = "$PACKAGE_NAME.transform_order_accept"

        /**
         * Unlike the other actions, this value has no package prefix. It is the bare string
         * "onMessageNotice", so it must be matched exactly as written.
         */
        const val ACTION_NOTICE_MESSAGE_READ = "onMessageNotice"

        //转单服务收到点击,需要将订单转入到抢单池
        const val ACTION_REPORT_ORDER = "$PACKAGE_NAME.report_order"

        //收到订单后，打开消息弹窗之前发松
        const val ACTION_ORDER_REMAIN_TIME_NOTICE = "$PACKAGE_NAME.remain_time_notice"

        //订单相关操作,到店/取货/送达
        const val ACTION_OPERATE_ORDER = "$PACKAGE_NAME.operate_order"

        //配送地址修改：主要用于取货完成后，需要修改配送地址
        const val ACTION_DELIVERY_ADDRESS_CHANGE = "$PACKAGE_NAME.delivery_address_change"

        //外卖版管理端支持：强制转单
        const val ACTION_DELIVERY_MANAGE_TRANSFORM_ORDER = "$PACKAGE_NAME.delivery_manage_transform_order"

        //外卖版管理端支持：强制取消单
        const val ACTION_DELIVERY_MANAGE_CANCEL_ORDER = "$PACKAGE_NAME.delivery_manage_cancel_order"

        /**
         * Follows the same prefix rule, giving "com.ellenia.chaomeng.update_user_info".
         */
        const val ACTION_UPDATE_USER_INFO = "$PACKAGE_NAME.update_user_info"
    }

    /**
     * Held as the String "1" rather than an Int, so compare it with string values and not with
     * numbers.
     */
    const val USER_MENG_XIAO_ER = "1"

    //分页查询默认页大小
    const val PAGE_SIZE = 10

    //支付通道
    const val PAY_CHANNEL_ALI_PLAY = "zfb"

    /**
     * The codes are not consecutive (0, 2, 6, 8). Match them by constant, not by range or order.
     */
    object PayStatus {
        /**
         * 待缴费/充值中/提现中
         */
        const val STATUS_PAY_ING = 0
        /**
         * 已缴费/充值成功/提现成功
         */
        const val STATUS_PAY_SUCCESSFUL = 2
        /**
         * (充值/提现)关闭
         */
        const val STATUS_PAY_CLOSE = 6
        /**
         * 充值失败/提现失败
         */
        const val STATUS_PAY_FAILED = 8

    }

    //证件认证状态
    object DocumentStatus {
        /**
         * 未提交审核
         */
        const val STATUS_NOT_UPLOADED = 0
        /**
         * 待三方审核
         */
        const val STATUS_NOT_PENDING_REVIEW = 1
        /**
         * 待门店审核
         */
        const val STATUS_TRIUMEN_AUDIT_PASSED = 1
        /**
         * 审核通过
         */
        const val STATUS_AUDIT_PASSED = 3
        /**
         * 审核失败
         */
        const val STATUS_NOT_REVIEW_FAILED = 2
    }

    //工作时常：3分钟-14个小时
    const val MIN_WORKING_DURATION = 3 * 60 * 1000
    /**
     * Both limits are in milliseconds. The minimum is 3 * 60 * 1000 = 180,000, and the maximum is
     * 14 * 60 * 60 * 1000 = 50,400,000, which still fits in an Int.
     */
    const val MAX_WORKING_DURATION = 14 * 60 * 60 * 1000

    /*
    * 透明度
    * */
    const val ALPHA = "alpha"

    /**
     * These values are resolved when Setting is first touched, not at compile time, because they
     * come from Environment at runtime.
     */
    object Setting {
        val PICTURE_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        /**
         * Typed explicitly as File, while PICTURE_DIR relies on inference. Both hold the shared
         * public directory, not an app-private one.
         */
        val DOWNLOAD_PATH: File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }
}
