/*
 * Holds app version data as nullable, mutable strings. The companion's version constants are
 * strings too, "1" and "3", not numbers.
 */
package com.ellenia.chaomeng.model

data class AppInfo( /** 当前显示版本号 */
                    var editionNo: String?,
                    var address: String?,
                    /** 最新版本号 */
                    var apkno: String?,
                    var apkaddress: String?,
                    var isupdate: String?,
                    var content: String?
                    ) {
    companion object {
        const val VERSION_RELEASE = "1"
        const val VERSION_DEBUG = "3"
    }
}
