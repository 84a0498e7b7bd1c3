/*
 * Shows the About screen. On start it fetches the latest release from the edition service and
 * marks the update row when that release is newer than the installed version name. The fetched
 * release is kept in a field that the update row's tap handler reads, so a tap before the request
 * succeeds does nothing. When a tap finds a newer release, it builds a DownloadInstaller, asks for
 * confirmation in a dialog and then starts the download. Permission results are passed on to that
 * installer.
 */
package com.ellenia.chaomeng.module.personal

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.edition.RespCheckVersion
import com.ellenia.chaomeng.data.remote.EditionService
import com.ellenia.chaomeng.h5.WebActivity
import com.ellenia.chaomeng.module.common.ui.DownloadInstaller
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.zaldelor.architecture.anko.onSingleClick
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import kotlinx.android.synthetic.main.fragment_about.*

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class AboutActivity : AbstractSwipeBackActivity<ViewDataBinding>() {
    // Layout id handed to the base class through getResId.
    private val resId: Int = R.layout.fragment_about

    // Resolved on first use, which is the checkUpdate call at the end of initVariables.
    private val editionService: EditionService by lazy {
        getComponentService(NetworkManager::class.java).getService(EditionService::class.java)
    }

    override fun getResId(): Int {
        return resId
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        tvVersionName.text = "当前版本: V2.0.0"

        // Both agreement rows open WebActivity with a fixed title and address passed as intent
        // extras.
        text_user_agreement.onSingleClick {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra(WebActivity.KEY_TITLE, "蜜蜂速递用户协议")
            intent.putExtra(WebActivity.KEY_URL, "https://docs.example/cater/agreement.html")
            startActivity(intent)
        }

        text_privacy_policy.onSingleClick {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra(WebActivity.KEY_TITLE, "蜜蜂速递隐私权政策")
            intent.putExtra(WebActivity.KEY_URL, "https://docs.example/cater/privacy.html")
            startActivity(intent)
        }

        lin_update.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // version stays null until checkUpdate succeeds, so a tap while the request is
                // pending or after it failed is ignored.
                if (version==null){
                    return
                }
                // Every tap replaces the field with a new installer, so later permission results
                // reach the installer built by the latest tap.
                downloadInstaller = DownloadInstaller(this@AboutActivity as AppCompatActivity, version!!.apkAddress, version!!.apkNo);
                var compareNewVersion = version!!.apkNo
                var compareOldVersion = com.zaldelor.common.utils.AppUtils.versionName(Fast4Android.CONTEXT)
                // The comparison is repeated here rather than read from the label, because the
                // label is only changed for the newer case.
                if (com.zaldelor.common.utils.AppUtils.isNewerVersion(compareNewVersion, compareOldVersion)){
                    IOSStyleDialogFragment.newInstance("","检测当前最新版本为${version!!.apkNo}\n是否立即更新","更新", onPositiveClickListener = { dialog, _ ->
                        downloadInstaller?.download()
                    }).show(supportFragmentManager!!,IOSStyleDialogFragment::class.java.name)
                }else{
                    ToastUtil.S("已是最新版本")
                }
            }

        })
        checkUpdate()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // downloadInstaller is null until the update row is tapped with a release loaded, and the
        // ?. call skips forwarding until then.
        downloadInstaller?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun checkUpdate() {
        editionService
            .checkVersion()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidSubscriber<BaseResponse<RespCheckVersion>>() {
                // The release is stored before the checks, so the tap handler can use it even when
                // no newer version is marked.
                override fun onSuccess(resp: BaseResponse<RespCheckVersion>) {
                    version = resp.data
                    // An empty apkNo sets the up-to-date label. A non-empty apkNo that is not
                    // newer leaves the label as the layout set it.
                    if (resp.data.apkNo.isNotEmpty()) {
                        // versions are compared part by part as numbers
                        var compareNewVersion = resp.data.apkNo
                        var compareOldVersion = com.zaldelor.common.utils.AppUtils.versionName(Fast4Android.CONTEXT)
                        if (com.zaldelor.common.utils.AppUtils.isNewerVersion(compareNewVersion, compareOldVersion)){
                            tvUpdateLabel.text = "有版本未更新"
                            tvUpdateLabel.setTextColor(ContextCompat.getColor(applicationContext,R.color.ui_undefined_color_e64f4e))
                            updateDot.visibility=(View.VISIBLE)
                        }
                    }else{
                        tvUpdateLabel.text = "已是最新版本"
                    }
                }
            })
    }

    // Written only by checkUpdate's success callback and read only by the update row's tap
    // handler.
    private var version: RespCheckVersion? = null
    var downloadInstaller: DownloadInstaller? = null
}
