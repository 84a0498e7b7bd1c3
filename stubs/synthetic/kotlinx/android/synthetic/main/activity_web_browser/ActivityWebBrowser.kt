// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout activity_web_browser: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the activity (without its cache).
package kotlinx.android.synthetic.main.activity_web_browser

import android.app.Activity
import android.webkit.WebView
import com.zaldelor.common.R

val Activity.webView: WebView
    get() = findViewById<WebView>(R.id.webView)!!
