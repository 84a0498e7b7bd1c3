/*
 * Starts WebBrowserActivity and tells it what to show, then asks a running instance to refresh.
 * Each browse call builds an Intent whose extras use the key constants from WebBrowserActivity's
 * companion, so both sides must agree on those keys. reload posts a BrowserEvent on the default
 * EventBus, which the activity receives while it is registered. It can also bring the activity to
 * the front with a just-reload flag.
 */
package com.zaldelor.common.browser

import android.content.Context
import android.content.Intent
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_ADDTIONAL_HTTP_HEADERS
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_IS_SINGLE_PAGE
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_JS_INTERFACE_CLASS_NAME
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_JS_INTERFACE_NAME
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_JUST_RELOAD
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_LOAD_TYPE
import com.zaldelor.common.browser.WebBrowserActivity.Companion.KEY_URL
import com.zaldelor.common.browser.WebBrowserActivity.Companion.LOAD_TYPE_BY_URL
import com.zaldelor.common.javascript.JSBridgeImpl
import kotlin.reflect.KClass
import org.greenrobot.eventbus.EventBus

/**
 * Web浏览器
 * <p>
 * 1.支持加载URL方式
 * 2.刷新数据，直接使用reload()函数即可
 * <p>
 */
class WebBrowser private constructor(private val context: Context) {

    /**
     * 获取WebBrowser实例
     */
    companion object {

        /**
         * Builds a new instance on every call, so nothing is cached or shared between callers.
         */
        fun get(context: Context): WebBrowser {
            return WebBrowser(context)
        }
    }

    /**
     * 加载URL
     *
     * @param url 链接地址
     * @param isSinglePage 是否是单页应用
     * @param additionalHttpHeaders 附加HTTP头
     * @param jsObjName Javascript对象名称
     * @param jsObjCls Javascript对象类型
     */
    fun browse(
        url: String,
        isSinglePage: Boolean = false,
        additionalHttpHeaders: HashMap<String, String>? = null,
        jsObjName: String,
        jsObjCls: KClass<*>
    ) {

        context.startActivity(Intent(context, WebBrowserActivity::class.java).apply {
            putExtra(KEY_LOAD_TYPE, LOAD_TYPE_BY_URL)
            putExtra(KEY_URL, url)
            // KClass.qualifiedName is null for local or anonymous classes, so the activity then
            // sees no class name and binds no JavaScript object.
            putExtra(KEY_JS_INTERFACE_CLASS_NAME, jsObjCls.qualifiedName)
            putExtra(KEY_JS_INTERFACE_NAME, jsObjName)
            putExtra(KEY_IS_SINGLE_PAGE, isSinglePage)
            // Leaving the extra out makes the activity read null and call loadUrl without headers;
            // HashMap is Serializable, so it travels as a serializable extra.
            if (additionalHttpHeaders != null) {
                putExtra(KEY_ADDTIONAL_HTTP_HEADERS, additionalHttpHeaders)
            }

        })
    }

    /**
     * 加载URL
     *
     * @param url 链接地址
     * @param isSinglePage 是否是单页应用
     * @param additionalHttpHeaders 附加HTTP头
     */
    fun browse(
        url: String,
        isSinglePage: Boolean = false,
        additionalHttpHeaders: HashMap<String, String>? = null
    ) {

        // Sends no interface extras, so the activity exposes no JavaScript object for this load.
        context.startActivity(Intent(context, WebBrowserActivity::class.java).apply {
            putExtra(KEY_LOAD_TYPE, LOAD_TYPE_BY_URL)
            putExtra(KEY_URL, url)
            putExtra(KEY_IS_SINGLE_PAGE, isSinglePage)
            if (additionalHttpHeaders != null) {
                putExtra(KEY_ADDTIONAL_HTTP_HEADERS, additionalHttpHeaders)
            }
        })
    }

    /**
     * 加载本地资源
     *
     * @param url 资源链接地址
     * @param isSinglePage 是否是单页应用
     */
    fun openLocal(url: String, isSinglePage: Boolean = false) {
        // The activity creates JSBridgeImpl by reflection and exposes it to the page as "app", so
        // that class needs a public constructor taking a Context.
        browse(url, isSinglePage, jsObjName = "app", jsObjCls = JSBridgeImpl::class)
    }

    /**
     * 刷新WebView
     *
     * @param bringToFront 是否把界面带到最前面，通常：
     *                     1.做动态更新URL等功能设置为True
     *                     2.界面在前台只做刷新WebView使用，置为False
     */
    fun reload(bringToFront: Boolean = false) {

        // Always posted, even when bringToFront is false; it only reaches an activity registered
        // on EventBus, and with the subscriber's default thread mode it runs on the caller's
        // thread.
        EventBus.getDefault().post(BrowserEvent())

        if (bringToFront) {
            context.startActivity(Intent(context, WebBrowserActivity::class.java).apply {
                putExtra(KEY_JUST_RELOAD, true)
                // REORDER_TO_FRONT reuses an existing instance and sends it this intent through
                // onNewIntent; just_reload makes it call webView.reload() instead of loading a
                // URL.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            })
        }
    }
}
