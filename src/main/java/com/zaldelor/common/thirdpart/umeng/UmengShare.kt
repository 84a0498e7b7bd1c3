package com.zaldelor.common.thirdpart.umeng

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享构建器:
 *
 * ```
 * UmengShare.with(context).title(..).description(..).actionUrl(..).shareMiniApp()
 * ```
 */
class UmengShare private constructor(private val context: Context) {

    companion object {
        @JvmStatic
        fun with(context: Context): UmengShare = UmengShare(context)
    }

    private var title: String? = null
    private var description: String? = null
    private var actionUrl: String? = null
    private var imageUrl: String? = null
    private var storeId: String? = null
    private var path: String? = null
    private var listener: UMShareListener? = null

    fun title(title: String?): UmengShare = apply { this.title = title }

    fun description(description: String?): UmengShare = apply { this.description = description }

    /**
     * The web page that stands for the mini program where the program can't be opened.
     */
    fun actionUrl(actionUrl: String?): UmengShare = apply { this.actionUrl = actionUrl }

    /**
     * Thumbnail of the mini-program card.
     */
    fun imageUrl(imageUrl: String?): UmengShare = apply { this.imageUrl = imageUrl }

    fun storeId(storeId: String?): UmengShare = apply { this.storeId = storeId }

    /**
     * The mini-program page the card opens, with its query.
     */
    fun path(path: String): UmengShare = apply { this.path = path }

    fun umengShareListener(listener: UMShareListener): UmengShare = apply { this.listener = listener }

    /**
     * 分享小程序 to WeChat. A mini-program card (imageUrl, path, storeId) needs WeChat's share
     * SDK, which this build does not carry, so the share goes out the way WeChat shows a card it
     * can't open: title, description and the actionUrl page, through the system share sheet.
     * The listener hears onStart, then onResult once the sheet opens, or onError if nothing on
     * the device can share text.
     */
    fun shareMiniApp() {
        val platform = SHARE_MEDIA.WEIXIN
        listener?.onStart(platform)

        val text = listOf(title, description, actionUrl)
                .filter { !it.isNullOrEmpty() }
                .joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title ?: "")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(send, title ?: "")
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            context.startActivity(chooser)
            listener?.onResult(platform)
        } catch (e: Exception) {
            listener?.onError(platform, e)
        }
    }
}
