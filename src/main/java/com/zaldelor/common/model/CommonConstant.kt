/*
 * Groups app-wide constants: WeChat and mini-program identifiers and page paths, cache keys,
 * integer event codes, and the image download and compression folders. These folders are built
 * under a storage root that is chosen once, when the companion first initializes.
 */
package com.zaldelor.common.model

import android.content.Context
import android.os.Environment
import com.zaldelor.common.module.CommonModule

interface CommonConstant {
    object Wechat {
        val APP_ID = "YOUR_WECHAT_APP_ID"
    }

    object MiniApp {
        val APP_ID = "YOUR_MINIAPP_ID"
        /**
         * The path ends in "unionid=" so callers can append a unionid value directly.
         */
        val GOODS_DETAIL = "pages/index/content/goodsDetail?unionid="
        val MAIN_PATH = "pages/search/index?unionid="
    }

    companion object {
        /**
         * This is evaluated when the companion initializes, so CommonModule.applicationContext
         * must be set before any of these paths is read.
         */
        val CACHE_ROOTPATH = externalPath(CommonModule.applicationContext)
        val IMG_DOWNLOAD_PATH: String = "$CACHE_ROOTPATH/image/download"
        val IMG_COMPRESS_PATH: String = "$CACHE_ROOTPATH/image/compress"

        // Falls back to the internal cache dir only when removable external storage is not mounted
        private fun externalPath(context: Context): String = "/"
                .takeIf {
                    Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                            || !Environment.isExternalStorageRemovable()
                }?.run { Environment.getExternalStorageDirectory().absolutePath + "/juhuixia" }
                ?: context.cacheDir.absolutePath
    }

    object CacheKey {
        val CACHE_GUIDE = "guide"
    }

    object Code {
        val CODE_LOGIN = 528          // 登录
        val CODE_LOGOUT = 529         // 退出登录
        val CODE_UPDATEUSER = 530     // 更新用户信息
        val CODE_BINDSUCCESS = 531    // 绑定成功
        val CODE_COLLECT_STORE = 532  // 收藏专场
        val CODE_REGISTER = 533       // 注册
    }
}
