package com.zaldelor.common.browser

import android.webkit.WebSettings
import android.webkit.WebView
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.TestSupport.waitFor
import com.zaldelor.common.R
import com.zaldelor.common.javascript.JSBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The browser screen with its JavaScript bridge. Nothing in the app opens it: it is started the way
 * its own [WebBrowser] helper does.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserJobsTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun theBrowserLoadsItsPageAndThePageTitlesAndReloadsItThroughTheBridge() {
        val from = TestSupport.start()
        val url = "https://h5.example/cater/index.html"
        WebBrowser.get(from).openLocal(url)
        val browser = TestSupport.next(from) as WebBrowserActivity
        val webView = browser.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // the page calls the bridge it was given as "app" (JavaScript calls come off the main thread)
        val bridge = shadowOf(webView).getJavascriptInterface("app") as JSBridge
        Thread { bridge.setTitle("活动页") }.apply { start(); join() }
        waitFor("title") { texts(browser.window.decorView).contains("活动页") }

        WebBrowser.get(from).reload()
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // brought to the front, the open page reloads
        WebBrowser.get(from).reload(bringToFront = true)
        TestSupport.controller(browser).newIntent(shadowOf(from).nextStartedActivity)
        assertEquals(3, shadowOf(webView).reloadInvocations)

        // a file page can't read other origins, nor a secure page load plain scripts
        assertFalse(webView.settings.allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
    }
}
