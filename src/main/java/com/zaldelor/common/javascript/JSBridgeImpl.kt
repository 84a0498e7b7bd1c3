/*
 * Implements the bridge methods exposed to page script through @JavascriptInterface, turning each
 * call into a native action on the Context it was built with. Most methods wrap their work in main
 * so that dialogs, clipboard, routing and activity calls run on the UI thread, while getToken
 * answers directly from UserManager. Activity-only actions such as sharing, picking a picture,
 * setting the title and finishing check that the Context is a BaseActivity first and silently do
 * nothing otherwise. The loading dialog is created lazily and kept in mLoadingDialog, so show and
 * dismiss calls act on the same instance.
 */
package com.zaldelor.common.javascript

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JavascriptInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zaldelor.architecture.anko.selectPicture
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.architecture.ui.widget.LoadingDialog
import com.zaldelor.common.manager.UserManager
import com.zaldelor.common.model.CommonConstant
import com.zaldelor.common.model.Event
import com.zaldelor.common.thirdpart.umeng.UmengShare

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.browse
import org.jetbrains.anko.runOnUiThread

/**
 * JSBridge implementation
 */
class JSBridgeImpl(private val context: Context) : JSBridge() {

    /**
     * Stays null until the first showLoadingDialog and is reused after that, so a dismiss before
     * any show does nothing.
     */
    private var mLoadingDialog: LoadingDialog? = null

    // JavaScript calls arrive on a background thread; UI work is posted to the main thread
    private fun main(init: () -> Unit) {
        context.runOnUiThread {
            init()
        }
    }

    @JavascriptInterface
    override fun gotoLogin() {
        main {
        }
    }

    @JavascriptInterface
    override fun getToken(): String {
        // Runs on the calling thread rather than through main; a null token is reported to the
        // page as an empty string.
        return UserManager.get().getToken() ?: ""
    }

    @JavascriptInterface
    override fun showShareView(title: String?, imgUrl: String?, actionUrl: String?,
            description: String?, storeId: String?) {
        main {
            // When no user is logged in the share is skipped, and the page receives no signal
            // either way.
            if (UserManager.get().isLogin()) {
                shareToMiniApp(title, imgUrl, actionUrl, description, storeId)
            }
        }
    }

    private fun shareToMiniApp(title: String?, imgUrl: String?, actionUrl: String?,
            description: String?, storeId: String?) {
        // UmengShare needs a BaseActivity, so with any other Context the share is dropped.
        if (context !is BaseActivity) {
            return
        }

        UmengShare.with(context)
                .title(title)
                .description(description)
                .actionUrl(actionUrl)
                .imageUrl(imgUrl)
                .storeId(storeId)
                .path("${CommonConstant.MiniApp.GOODS_DETAIL}${UserManager.get().getUnionid()}&id=$storeId")
                .umengShareListener(object : UMShareListener {
                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        // Share failures go to crash reporting instead of back to the page, and
                        // the other callbacks ignore their events.
                        CrashReport.postCatchedException(t)
                    }

                    override fun onResult(platform: SHARE_MEDIA?) {
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {
                    }

                    override fun onStart(platform: SHARE_MEDIA?) {
                    }
                })
                .shareMiniApp()
    }

    @JavascriptInterface
    override fun showLoadingDialog() {
        main {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog(context)
            }
            // The guard avoids calling show on a dialog that is already visible when the page asks
            // for it repeatedly.
            if (!mLoadingDialog!!.isShowing) {
                mLoadingDialog!!.show()
            }
        }
    }

    @JavascriptInterface
    override fun dismissLoadingDialog() {
        main {
            mLoadingDialog?.dismiss()
        }
    }

    @JavascriptInterface
    override fun clearUserInfo() {
        main {
            UserManager.get().clear()
        }
    }

    @JavascriptInterface
    override fun gotoTaobao(url: String?) {
        main {
            context.browse(url.toString(), true)
        }
    }

    @JavascriptInterface
    override fun copyData(data: String?) {
        main {
            val mClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", data)
            // Replaces the current clipboard content with data as plain text under a fixed label.
            mClipboardManager.primaryClip = mClipData
        }
    }

    @JavascriptInterface
    override fun callPayment(): Unit = TODO("callPayment 方法还没有实现")

    @JavascriptInterface
    override fun callCamera() {
        main {
            (context as? BaseActivity)?.selectPicture()
        }
    }

    @JavascriptInterface
    override fun setTitle(title: String?) {
        main {
            (context as? BaseActivity)?.setTitle(title)
        }
    }

    @JavascriptInterface
    override fun gotoEditStore() {
        main {
            // Opens the route /jhx/app in group "app", started from the bridge Context.
            ARouter.getInstance().build("/jhx/app", "app").navigation(context)
        }
    }

    @JavascriptInterface
    override fun finishPage() {
        main {
            (context as? BaseActivity)?.finish()
        }
    }

    @JavascriptInterface
    override fun collectStore(storeId: String?) {
        main {
            // The event carries storeId as data and CODE_COLLECT_STORE as code, and it is posted
            // on the main thread, so EventBus subscribers can filter on that code.
            val event = Event<String?>()
            event.data = storeId
            event.code = CommonConstant.Code.CODE_COLLECT_STORE
            EventBus.getDefault().post(event)
        }
    }
}
