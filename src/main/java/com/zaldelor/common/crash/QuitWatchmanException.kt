package com.zaldelor.common.crash

/**
 * 用于退出 Watchman 的结束异常
 */
class QuitWatchmanException(message: String) : RuntimeException(message)
