/*
 * Validates the chosen report type and up to three image paths or URLs for an order, then sends an
 * error report through ErrorService and shows the outcome. Local images are compressed and
 * uploaded through FileService first, while values that are already http or https URLs pass
 * through unchanged. The screen fills errorTypeId and the three fileArr slots, and init must set
 * orderId before submit runs. A progress-dialog subscriber receives the report response. On
 * success it toasts, finishes the activity and sends a broadcast.
 */
package com.ellenia.chaomeng.module.detail

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.file.FileInfo
import com.ellenia.chaomeng.data.remote.ErrorService
import com.ellenia.chaomeng.data.remote.FileService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.RxBroadcast
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Built on the application context from Fast4Android and bound to the given lifecycle owner.
 */
class ReportLocationNotAllowedModel(lifecycleOwner: LifecycleOwner) :
    LifeCycleViewModule(
        Fast4Android.getCONTEXT() as Application,
        lifecycleOwner
    ) {

    /**
     * Being lateinit, reading it in submit before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderId: String

    //报备类型
    val errorTypeId = MutableLiveData<String>()

    //文件路径或URL
    val fileArr: Array<MutableLiveData<String>> =
        arrayOf(MutableLiveData(), MutableLiveData(), MutableLiveData())

    /**
     * Created on first use from the NetworkManager component service.
     */
    private val errorService by lazy {
        getComponentService(NetworkManager::class.java)
            .getService(ErrorService::class.java)
    }

    private val fileService by lazy {
        getComponentService(NetworkManager::class.java)
            .getService(FileService::class.java)
    }

    fun init(orderId: String) {
        this.orderId = orderId
    }

    /**
     * Validation failures only toast and return, so nothing is uploaded or posted.
     */
    fun submit(activity:AppCompatActivity) {
        val typeId = errorTypeId.value
        // Null and empty slots are dropped, so the slots "a", null and "" leave just "a".
        val fileUrl = fileArr.mapNotNull { it.value }.filter {
            it.isNotEmpty()
        }
        try {
            // Any failed check is caught below, and its message is shown as a toast.
            checkNotNull(typeId) { "请选择报备类型" }
            check(!fileUrl.isNullOrEmpty()) { "请至少上传一张报备图片" }
        } catch (e: Exception) {
            ToastUtil.S(e.message)
            return
        }
        Observable.fromIterable(fileUrl)
            .observeOn(Schedulers.io())
            .flatMap {
                // Values that are already remote URLs are passed on without uploading.
                if (it.startsWith("http://") || it.startsWith("https://")) {
                    return@flatMap Observable.just(it)
                }
                // Luban compresses the local image synchronously on the io thread, and the first
                // output file is uploaded.
                val file = top.zibin.luban.Luban.with(activity)
                    .load(it)
                    .get().first()
                val html = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "files",
                        file.name,
                        RequestBody.create(MediaType.parse("image/*"), file)
                    )
                    .build()
                // The path is replaced by the fileUrl of the first FileInfo in the upload
                // response.
                fileService.uploadFile(html).compose(observableBindLifecycleWithSwitchSchedule())
                    .map { resp: BaseResponse<List<FileInfo>> ->
                        resp.data.first().fileUrl
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .collect({ arrayListOf<String>() }, { list, item -> list.add(item) })
            .toObservable()
            .flatMap {
                // The list is emitted once, after every upload completes, and its size picks the
                // postErrorReport overload. For example, two URLs call the overload with it[0] and
                // it[1]. The first argument is always an empty string.
                when (it.size) {
                    1 -> errorService.postErrorReport(
                        "",
                        orderId,
                        typeId,
                        it[0]
                    )
                    2 -> errorService.postErrorReport(
                        "",
                        orderId,
                        typeId,
                        it[0],
                        it[1]
                    )
                    3 -> errorService.postErrorReport(
                        "",
                        orderId,
                        typeId,
                        it[0],
                        it[1],
                        it[2]
                    )
                    else -> throw  IllegalArgumentException("urls max length = 3")
                }.compose(observableBindLifecycleWithSwitchSchedule())
            }.subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(
                activity,
                DeliveryProgressController()
            ) {
                // The report_order broadcast is sent after the activity is told to finish.
                override fun onSuccess(resp: BaseResponse<Any>) {
                    ToastUtil.S("报备成功")
                    activity.finish()
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.report_order")
                }

                // The base subscriber handles the error first, then AndroidToastSubscriber shows
                // it as a toast.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }
}
