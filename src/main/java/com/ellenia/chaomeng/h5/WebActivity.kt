/*
 * Hosts a WebViewFragment by forwarding the URL, tag and title intent extras to it under the same
 * keys, adding no behaviour of its own.
 */
package com.ellenia.chaomeng.h5

import android.os.Bundle
import com.zaldelor.architecture.ui.BaseActivity

class WebActivity : BaseActivity() {

    companion object {
        var KEY_URL = "webview_url"
        var KEY_TAG = "webview_tag"
        var KEY_TITLE = "webview_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing tag or title becomes an empty string, while the URL is forwarded even when
        // null.
        switchTo(
                WebViewFragment::class,
                false,
                KEY_URL to getIntent().getStringExtra(KEY_URL),
                KEY_TAG to (getIntent().getStringExtra(KEY_TAG) ?: ""),
                KEY_TITLE to (getIntent().getStringExtra(KEY_TITLE) ?: ""))
    }
}
