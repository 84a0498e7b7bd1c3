package com.ellenia.chaomeng.module.common.order

import kotlin.annotation.AnnotationRetention

/**
 * 订单列表状态
 */
@Retention(AnnotationRetention.SOURCE)
annotation class OrderState
