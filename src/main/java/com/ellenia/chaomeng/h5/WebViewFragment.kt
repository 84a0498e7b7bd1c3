package com.ellenia.chaomeng.h5

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.zaldelor.architecture.annotation.InterceptBackPressed
import com.zaldelor.architecture.ui.BaseFragment

/**
 * Shows one web page inside WebActivity. The URL and title come from the arguments WebActivity
 * passes (KEY_URL, KEY_TITLE); without a title, the page's own title is shown once it loads.
 * Back goes through the page history first and leaves the screen when there is none.
 */
@InterceptBackPressed(true)
class WebViewFragment : BaseFragment() {

    private var webView: WebView? = null

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = WebView(inflater.context)
        // The base adds this view under its toolbar in a vertical LinearLayout.
        view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        setupWebView(view)
        webView = view

        val title = arguments?.getString(WebActivity.KEY_TITLE)
        if (!TextUtils.isEmpty(title)) {
            setTitle(title!!)
        }

        // A state saved by the WebView wins over reloading the URL, so rotation keeps the page.
        if (savedInstanceState == null || view.restoreState(savedInstanceState) == null) {
            val url = arguments?.getString(WebActivity.KEY_URL)
            if (!TextUtils.isEmpty(url)) {
                view.loadUrl(url!!)
            }
        }
        return view
    }

    private fun setupWebView(view: WebView) {
        view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }
        // Links stay inside this WebView instead of opening an external browser.
        view.webViewClient = WebViewClient()
        view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The title given by the caller is kept; only an empty one is replaced.
                if (TextUtils.isEmpty(arguments?.getString(WebActivity.KEY_TITLE)) && !TextUtils.isEmpty(title)) {
                    setTitle(title!!)
                }
            }
        }
    }

    override fun onBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else {
            pop()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        webView?.apply {
            stopLoading()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        webView = null
        super.onDestroyView()
    }
}
