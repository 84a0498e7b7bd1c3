/*
 * Shows a web page in a swipe-back screen. initVariables reads a title and a URL from the
 * launching intent's extras, sets the title bar, configures the WebView and only then loads the
 * URL, so every setting is in place before the first load.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.widget.UITitleBar

import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById

@StatusColor(isTrans = true, isDarkMode = true, isFitSystem = true)
class WebViewActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

  override fun getResId(): Int = R.layout.activity_webview

  private val titleBar by FindViewById<UITitleBar>(R.id.titleBar)

  private val webView by FindViewById<WebView>(R.id.webView)

  override fun initVariables(savedInstanceState: Bundle?) {
    setStatusColor(R.color.ui_undefined_color_ededed)

    // Either extra is null when the caller did not put it under exactly these keys.
    val title = intent.getStringExtra("arg_route_string_title")
    val url = intent.getStringExtra("arg_route_string_url")

    titleBar.setTitle(title)
    this.setupDefaultWebView()

    webView.loadUrl(url)
  }

  private fun setupDefaultWebView() {
    val settings = webView.settings
    //设置自适应屏幕，两者合用
    settings.javaScriptEnabled = true;
    settings.useWideViewPort = true; //将图片调整到适合webview的大小
    settings.loadWithOverviewMode = true; // 缩放至屏幕的大小
    //缩放操作
    settings.setSupportZoom(true)
    // Pinch zoom stays available while the on-screen zoom buttons are hidden.
    settings.builtInZoomControls = false
    settings.displayZoomControls = false
    //其他细节操作
    settings.domStorageEnabled = true
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    settings.loadsImagesAutomatically = true
    settings.defaultTextEncodingName = "utf-8"

    // A plain WebViewClient makes link navigation load inside this WebView rather than being
    // handed to another app.
    webView.webViewClient = WebViewClient()
  }
}
