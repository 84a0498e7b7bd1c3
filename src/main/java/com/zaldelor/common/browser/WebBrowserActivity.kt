/*
 * Shows a WebView whose content and JavaScript binding come from intent extras, usually built by
 * WebBrowser. onInitView sets the layout, registers on EventBus, configures the WebView and then
 * reads the intent; onNewIntent repeats the read for a reused instance. reloadUrlFromIntent fills
 * the m* fields, and startBrowse reads them to bind the interface object and load a URL or HTML. A
 * BrowserEvent reloads the page. onDestroy unregisters from EventBus.
 */
package com.zaldelor.common.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.common.R
import com.zaldelor.common.base.BaseQuickActivity
import com.zaldelor.common.log.KLog
import com.zaldelor.common.module.CommonModule
import kotlinx.android.synthetic.main.activity_web_browser.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 浏览器Activity
 */
class WebBrowserActivity : BaseQuickActivity() {

    /**
     * WebView加载类型
     */
    companion object {

        /**
         * 加载类型1：直接返回URL地址
         */
        val LOAD_TYPE_BY_URL = 1

        /**
         * 加载类型2：直接返回Html数据
         */
        val LOAD_TYPE_BY_DATA = 2

        /**
         * 参数集合
         */
        val KEY_LOAD_TYPE = "load_type"
        /**
         * These strings are the intent extra names WebBrowser writes; changing a value here breaks
         * matching on the sending side.
         */
        val KEY_URL = "url"
        val KEY_HTML_DATA = "html_data"
        val KEY_JS_INTERFACE_CLASS_NAME = "js_interface_class"
        val KEY_JS_INTERFACE_NAME = "js_interface_name"
        val KEY_ADDTIONAL_HTTP_HEADERS = "additional_http_headers"
        val KEY_IS_SINGLE_PAGE = "is_single_page"
        val KEY_JUST_RELOAD = "just_reload"
    }

    /**
     * 变量集合
     */
    private var mJSInterfaceClassName: String? = null
    private var mJSInterfaceObjName: String? = null
    private var mUrl: String? = null
    private var mHtmlData: String? = null
    /**
     * Holds this default only until the first intent read overwrites it.
     */
    private var mLoadType = LOAD_TYPE_BY_URL
    private var mAdditionalHttpHeaders: Map<String, String>? = null
    private var isSinglePage: Boolean = false
    private var mJustReload: Boolean = false

    /**
     * setContentView must run before setUpWebView touches webView. Settings and the client are
     * applied before reloadUrlFromIntent starts the first load.
     */
    override fun onInitView() {
        super.onInitView()
        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))

        setContentView(R.layout.activity_web_browser)
        // EventBus throws if the same subscriber registers twice, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        setUpWebView()
        reloadUrlFromIntent()
    }

    private fun reloadUrlFromIntent() {
        // Every field is reassigned on each read, so extras missing from a later intent reset to
        // null or their defaults.
        intent {
            mLoadType = getIntExtra(KEY_LOAD_TYPE, LOAD_TYPE_BY_URL)
            mUrl = getStringExtra(KEY_URL)
            mHtmlData = getStringExtra(KEY_HTML_DATA)
            mJSInterfaceClassName = getStringExtra(KEY_JS_INTERFACE_CLASS_NAME)
            mJSInterfaceObjName = getStringExtra(KEY_JS_INTERFACE_NAME)
            // as? gives null when the extra is missing or is not a Map; the key and value types
            // are not checked.
            mAdditionalHttpHeaders = getSerializableExtra(KEY_ADDTIONAL_HTTP_HEADERS) as? Map<String, String>
            isSinglePage = getBooleanExtra(KEY_IS_SINGLE_PAGE, false)
            mJustReload = getBooleanExtra(KEY_JUST_RELOAD, false)
        }

        // Runs after every read, so each new intent loads or reloads at once.
        startBrowse()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would still return the first intent and the old extras
        // would be read again.
        setIntent(intent)
        reloadUrlFromIntent()
    }

    /**
     * 设置WebView
     */
    private fun setUpWebView() {
        // This is a static switch, so it affects every WebView in the process;
        // CommonModule.Debug() decides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(CommonModule.Debug())
        }

        webView.settings.run {
            domStorageEnabled = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page will not load HTTP subresources.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.settings.apply {
                // 本地页面不得读取其他来源的数据
                allowUniversalAccessFromFileURLs = false
            }
        }

        webView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true // 调整界面到适合WebView的大小
            loadWithOverviewMode = true
        }

        webView.settings.run {
            setGeolocationEnabled(true) // 启用定位
            builtInZoomControls = false
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
        }

        // 设置客户端拦截URL数据
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                KLog.e("onPageFinished-->", url.toString())
            }

            // Returning true stops the WebView from navigating to intercepted URLs; any other URL
            // goes to super and loads in the WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (needIntercept(url)) {
                    intercept(url)

                    return true
                }

                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                CrashReport.postCatchedException(RuntimeException("$failingUrl: $description"))
            }
        }
    }

    /**
     * 根据URL跳转逻辑进行拦截操作
     */
    private fun needIntercept(url: String?): Boolean {
        if (!TextUtils.isEmpty(url)) {
            if (url?.startsWith("tel:") == true) {
                return true
            }
        }

        return false
    }

    /**
     * 拦截URL执行系统操作
     */
    private fun intercept(url: String?) {
        // ACTION_VIEW with a tel: URI hands the number to a dialer app. If no app can handle it,
        // the exception is reported instead of crashing the activity.
        if (url?.startsWith("tel:") == true) {
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                startActivity(intent)
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }
    }

    /**
     * 开始加载浏览器
     */
    private fun startBrowse() {
        // 增加与JavaScript的交互对象
        if (!TextUtils.isEmpty(mJSInterfaceClassName) && !TextUtils.isEmpty(mJSInterfaceObjName)) {

            // Both names must be non-empty; if either is missing, no JavaScript object is bound.
            // Pages reach the object under mJSInterfaceObjName, for example window.app.
            try {
                // 保证拥有Context类型的构造器，参数值为Context
                val interfaceClass: Class<*> = Class.forName(mJSInterfaceClassName!!)
                // Needs a public constructor with exactly one Context parameter, and this activity
                // is passed in.
                val interfaceInstance: Any = interfaceClass.getConstructor(Context::class.java).newInstance(this)
                webView.addJavascriptInterface(interfaceInstance, mJSInterfaceObjName)
            } catch (e: Exception) {
                // Any failure here becomes an InstantiationException that propagates out of
                // onInitView or onNewIntent.
                throw java.lang.InstantiationException("请提供构造器实现，参数值为Context")
            }
        }

        // A reload skips the load-type checks, so a just-reload intent needs no URL; the binding
        // step above still runs if the names are present.
        if (mJustReload) {
            webView.reload()
            return
        }

        // With LOAD_TYPE_BY_URL and an empty URL, or with any other value such as 3, an
        // IllegalArgumentException is thrown.
        when (mLoadType) {
            LOAD_TYPE_BY_URL -> {
                if (TextUtils.isEmpty(mUrl))
                    throw IllegalArgumentException("使用加载方式 WebBrowserActivity.LOAD_TYPE_BY_URL 需要传入正确的URL: $mUrl")

                if (mAdditionalHttpHeaders != null) {
                    webView.loadUrl(mUrl!!, mAdditionalHttpHeaders)
                } else {
                    webView.loadUrl(mUrl!!)
                }
            }

            LOAD_TYPE_BY_DATA -> {
                if (TextUtils.isEmpty(mHtmlData))
                    throw IllegalArgumentException("使用加载方式 WebBrowserActivity.LOAD_TYPE_BY_DATA 需要传入正确的Html数据: $mHtmlData")

                // A null encoding means the HTML is not base64; the charset comes from the MIME
                // string.
                webView.loadData(mHtmlData!!, "text/html;charset=UTF-8", null)
            }

            else -> {
                throw IllegalArgumentException("请传入正确的加载方式参数，目前加载方式参数仅支持: 1）WebBrowserActivity.LOAD_TYPE_BY_URL 2）WebBrowserActivity.LOAD_TYPE_BY_DATA")
            }
        }
    }

    /**
     * 接收消息
     */
    @Subscribe
    fun onEvent(event: BrowserEvent) {
        // Reloads whatever page the WebView currently shows.
        webView.reload()
    }

    /**
     * 拦截返回键，防止WebView内部返回按钮失效
     */
    override fun onBackPressed() {
        // A single-page app closes on back and skips WebView history. Otherwise back moves through
        // WebView history, then falls back to the default behaviour.
        if (isSinglePage) {
            finish()
        } else if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The isRegistered check avoids an EventBus error when the activity was never registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
