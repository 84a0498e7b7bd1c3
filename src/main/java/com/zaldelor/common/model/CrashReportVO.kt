/*
 * Bundles a thread, its throwable and a process name, all nullable and mutable.
 */
package com.zaldelor.common.model

data class CrashReportVO(
    var thread: Thread?,
    var ex: Throwable?,
    var processName: String?
)
