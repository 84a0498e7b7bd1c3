/*
 * Backs a health-certificate form whose six observable string fields are filled from an approval
 * record or from a server fetch by user id, then read back by onSubmit. Submitting validates the
 * fields and turns the two photo paths into server URLs, uploading local files and passing http or
 * https URLs through. It then sends the record with the current location and reloads the user
 * profile. After the profile is stored and a broadcast is sent, the activity finishes, first
 * through a dialog when the ID card state reads "未上传". Any failure after validation reaches the
 * single onError, which toasts the throwable.
 */
package com.ellenia.chaomeng.module.personal.improveinfo

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.examine.RespRealNameComplete
import com.ellenia.chaomeng.data.entity.user.RespStoreCommonUserApproval
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.ExamineService
import com.ellenia.chaomeng.data.remote.FileService
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.home.CompleteInformationDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban

/**
 * 完善健康证详情
 */
class CompleteHealthCertificateModel(lifecycleOwner: LifecycleOwner) :
        LifeCycleViewModule(Fast4Android.CONTEXT as Application, lifecycleOwner) {

    /**
     * Copies the approval record into every field with no blank checks, so each field is
     * overwritten even when the record holds an empty value. The issue time is shown as yyyy-MM-dd
     * in the device time zone.
     */
    fun load(commonUserApproval: RespStoreCommonUserApproval) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        nameObservable.set(commonUserApproval.riderName)
        cityObservable.set(commonUserApproval.cityName)
        healthNumber.set(commonUserApproval.healthCardNo)
        healthDate.set(simpleDateFormat.format(Date(commonUserApproval.issueTime)))

        healthIDdCardPositive.set(commonUserApproval.healthCardUrl1)
        healthIDCardHandOn.set(commonUserApproval.healthCardUrl2)
    }

    /**
     * Fetches the review record for this user asynchronously. Unlike the other load, a blank issue
     * time or photo URL is skipped, so that field keeps what it held before. A failed request
     * never reaches onSuccess, so no field changes.
     */
    fun load(userId: String) {
        examineService.loadExamineInfo(userId)
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidSubscriber<BaseResponse<RespRealNameComplete>>() {

                    override fun onSuccess(resp: BaseResponse<RespRealNameComplete>) {
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

                        val respRealNameComplete = resp.data
                        run {
                            nameObservable.set(respRealNameComplete.idName)
                            cityObservable.set(respRealNameComplete.cityName)
                            healthNumber.set(respRealNameComplete.healthCardNo)
                            if (respRealNameComplete.issueTime.isNotBlank()) {
                                // issueTime arrives as a string of epoch milliseconds, so toLong()
                                // throws NumberFormatException for any non-blank, non-numeric
                                // value.
                                healthDate.set(simpleDateFormat.format(Date(respRealNameComplete.issueTime.toLong())))
                            }
                        }

                        run {
                            if (respRealNameComplete.healthCardPositiveUrl.isNotBlank()) {
                                healthIDdCardPositive.set(respRealNameComplete.healthCardPositiveUrl)
                            }

                            if (respRealNameComplete.healthCardHandHeldOnUrl.isNotBlank()) {
                                healthIDCardHandOn.set(respRealNameComplete.healthCardHandHeldOnUrl)
                            }
                        }
                    }
                })
    }

    /**
     * These six fields are the only state shared by the load methods and onSubmit. onSubmit reads
     * them through get(), and the !! calls it makes later rely on its blank checks having passed.
     */
    val nameObservable = ObservableField<String>()

    val cityObservable = ObservableField<String>()

    val healthNumber = ObservableField<String>()
    val healthDate = ObservableField<String>()
    val healthIDdCardPositive = ObservableField<String>()
    val healthIDCardHandOn = ObservableField<String>()


    fun onSubmit(
        activity: AppCompatActivity
    ) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        //检查
        try {
            // Checks run in order and stop at the first failure, whose message the catch below
            // toasts. A null, empty or all-space value fails checkValueNonNull.
            checkValueNonNull(nameObservable.get(), "姓名不能为空")
            checkValueNonNull(cityObservable.get(), "发证城市不能为空")
            checkValueNonNull(healthNumber.get(), "健康证号不能为空")
            //校验正则
            if (!Pattern.compile("[0-9]*").matcher(healthNumber.get()).matches()) {
                // matches() needs the whole number to be digits, so "12345" passes while "12a45"
                // or "12 45" throws here. The empty match that "[0-9]*" would allow never reaches
                // this point, because the blank check above runs first.
                throw IllegalArgumentException("健康证号格式不正确")
            }
            checkValueNonNull(healthDate.get(), "健康证发证日期为空")

            checkValueNonNull(healthIDdCardPositive.get(), "健康证正面照片不能为空")
            checkValueNonNull(healthIDCardHandOn.get(), "手持健康证正面照片不能为空")
        } catch (e: Exception) {
            // Only the first failing message is shown and submission stops before any upload or
            // request starts.
            ToastUtil.S(e.message)
            return
        }

        // Local images are compressed and uploaded; remote urls are passed through as they are
        val upload = { it: String ->
            if (it.startsWith("http://") || it.startsWith("https://")) {
                // An http or https value is emitted as it is, so a photo that already has a server
                // URL is not uploaded again.
                Observable.just(it)
            } else {
                // Luban compresses synchronously here, so this runs on the io thread set just
                // before concatMapEager; only the first output file is uploaded.
                Luban.with(activity).load(it).get().first().run {
                    // The compressed file goes into a single form part named "files", and the
                    // first fileUrl in the response becomes this photo's URL.
                    val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), this)
                    multipartBuilder.addFormDataPart("files", this.name, requestBody)

                    fileService.uploadFile(multipartBuilder.build())
                            .compose(observableBindLifecycleWithSwitchSchedule())
                            .map { responses ->
                                responses.data.first().fileUrl
                            }
                }
            }
        }

        // Both values passed the blank checks above, so they are non-null here. concatMapEager may
        // run both uploads at once but emits results in source order. The collected list is
        // therefore [front photo URL, hand-held photo URL], which list[0] and list[1] below depend
        // on.
        Observable.just(healthIDdCardPositive.get()!!, healthIDCardHandOn.get()!!)

                .observeOn(Schedulers.io())
                .concatMapEager { upload(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .collect({ arrayListOf<String>() }, { list, url -> list.add(url) })
                .toObservable()
                .flatMap { list ->
                    val currentLocation = LocationManager.getInstance().currentLocation
                    // With no location, submission ends in an error whose message the onError
                    // toast shows. Photos already uploaded stay uploaded.
                    if (currentLocation == null) {
                        Observable.error<BaseResponse<Boolean>>(IllegalArgumentException("获取定位失败"))
                    } else {
                        // The issue date is parsed back to epoch milliseconds at local midnight.
                        // The location's second component is passed before its first.
                        examineService.insertOrUpdateHealthIdCard(
                            UserRepository.getInstance().getUserId(),
                            nameObservable.get()!!,
                            list[0],
                            list[1],
                            healthNumber.get()!!,
                            cityObservable.get()!!,
                            simpleDateFormat.parse(healthDate.get()!!).time.toString(),
                            currentLocation.second.toString(),
                            currentLocation.first.toString()
                        ).compose(observableBindLifecycleWithSwitchSchedule())
                    }
                }
                .flatMap {
                    // The submit response itself is discarded; once it emits, the profile is
                    // fetched again, and that profile is what onSuccess receives.
                    userService.queryUserInfo().compose(observableBindLifecycleWithSwitchSchedule())
                }
                .subscribe(
                    object : ProgressDialogSubscriber<BaseResponse<RespUserInfo>>(
                        activity,
                        DeliveryProgressController()
                    ) {
                        override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                            // The fresh profile is stored before the broadcast and before the ID
                            // card state is read below.
                            val userRepository = UserRepository.getInstance()
                            userRepository.insertOrUpdateUserInfo(resp.data)

                            RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")

                            when {
                                // Any state other than exactly "未上传" finishes the activity at
                                // once. Otherwise a dialog is shown, and the activity finishes
                                // only from the dialog's callback.
                                userRepository.queryIdCardState() != "未上传" -> {
                                    activity.finish()
                                }
                                else -> {
                                    CompleteInformationDialogFragment.newIdCardInstance {
                                        activity.finish()
                                    }.showAllowingStateLoss(
                                        activity.supportFragmentManager,
                                        CompleteInformationDialogFragment::class.java.name
                                    )
                                }
                            }
                        }

                        // super.onError runs first, then the throwable is toasted. This handles
                        // upload, location, submit and profile-fetch failures alike.
                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            AndroidToastSubscriber.doOnErrorToast(throwable)
                        }
                    }
                )
    }


    /**
     * Each service is built on first use from the NetworkManager component, so none exists until a
     * load or submit needs it.
     */
    private val fileService by lazy {
        getComponentService(NetworkManager::class.java).getService(FileService::class.java)
    }

    private val examineService by lazy {
        getComponentService(NetworkManager::class.java).getService(ExamineService::class.java)
    }
    private val userService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }
}
