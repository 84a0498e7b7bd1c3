/*
 * Backs the real-name ID card form, whose eight observable string fields are filled by a load
 * method from an approval record or from a server fetch, then validated and submitted by onSubmit.
 * Submission turns the three photo paths into URLs in a fixed order. It then sends name, gender
 * code, dates as epoch milliseconds, photo URLs and location, and reloads and stores the user
 * profile. The activity then finishes, first through a health-notice dialog when the health card
 * state reads "未上传". The file also defines checkValueNonNull, the blank check both forms use in
 * validation.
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
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.github.evnevan.pomelo.AndroidSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban

class CompleteRealNameModel(lifecycleOwner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application,lifecycleOwner) {

    val nameObservable = ObservableField<String>()
    /**
     * onSubmit sends "M" for "男" and "F" for any other non-blank text. load(userId) fills this
     * field with "男", "女" or an empty string, and the empty string fails validation.
     */
    val sexObservable = ObservableField<String>()
    val birthdayObservable = ObservableField<String>()
    val idCardStartDate = ObservableField<String>()
    val idCardEndDate = ObservableField<String>()
    val idCardPositive = ObservableField<String>()
    val idCardNegative = ObservableField<String>()
    val idCardHandOn = ObservableField<String>()

    private val fileService by lazy {
        getComponentService(NetworkManager::class.java).getService(FileService::class.java)
    }
    private val examineService by lazy {
        getComponentService(NetworkManager::class.java).getService(ExamineService::class.java)
    }
    private val userService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    /**
     * Dates are skipped when blank, but name, sex and photo URLs are copied even when empty. Sex
     * is copied as the record holds it, without the M/F mapping that load(userId) applies.
     */
    fun load(commonUserApproval: RespStoreCommonUserApproval){
        val simpleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
        nameObservable.set(commonUserApproval.riderName)
        sexObservable.set(commonUserApproval.gender)
        // These fields hold epoch milliseconds as strings, formatted in the device time zone. For
        // example, "0" shows as 1970-01-01 at UTC or east of it, but 1969-12-31 west of UTC. A
        // blank value is skipped here, as in load(userId).
        if (!commonUserApproval.birthday.isBlank()) {
            birthdayObservable.set(simpleDateFormat.format(Date(commonUserApproval.birthday.toLong())))
        }
        if (!commonUserApproval.validStartDay.isBlank()) {
            idCardStartDate.set(simpleDateFormat.format(Date(commonUserApproval.validStartDay.toLong())))
        }
        if (!commonUserApproval.validEndDay.isBlank()) {
            idCardEndDate.set(simpleDateFormat.format(Date(commonUserApproval.validEndDay.toLong())))
        }
        idCardPositive.set(commonUserApproval.idCardUrl1)
        idCardNegative.set(commonUserApproval.idCardUrl2)
        idCardHandOn.set(commonUserApproval.idCardUrl3)
    }

    /**
     * Name and sex are always overwritten; every other field is set only when the response value
     * is non-blank. A failed request never reaches onSuccess, so no field changes.
     */
    fun load(userId: String) {
        examineService.loadExamineInfo(userId)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidSubscriber<BaseResponse<RespRealNameComplete>>() {
                override fun onSuccess(resp: BaseResponse<RespRealNameComplete>) {
                    val simpleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                    val realNameComplete = resp.data
                    nameObservable.set(realNameComplete.idName)
                    // Codes other than "M" and "F" become an empty string, which onSubmit later
                    // rejects as blank.
                    sexObservable.set(
                            when(realNameComplete.gender) {
                                "M" -> "男"
                                "F" -> "女"
                                else -> ""
                            }
                    )
                    if (!realNameComplete.birthday.isBlank()) {
                        // Each date string holds epoch milliseconds, so toLong() throws
                        // NumberFormatException on non-numeric, non-blank text.
                        birthdayObservable.set(simpleDateFormat.format(Date(realNameComplete.birthday.toLong())))
                    }
                    if (!realNameComplete.validStartDay.isBlank()) {
                        idCardStartDate.set(simpleDateFormat.format(Date(realNameComplete.validStartDay.toLong())))
                    }
                    if (!realNameComplete.validEndDay.isBlank()) {
                        idCardEndDate.set(simpleDateFormat.format(Date(realNameComplete.validEndDay.toLong())))
                    }
                    if (!realNameComplete.idCardPositiveUrl.isBlank()) {
                        idCardPositive.set(realNameComplete.idCardPositiveUrl)
                    }
                    if (!realNameComplete.idCardNegativeUrl.isBlank()) {
                        idCardNegative.set(realNameComplete.idCardNegativeUrl)
                    }
                    if (!realNameComplete.idCardHandHeldOnUrl.isBlank()) {
                        idCardHandOn.set(realNameComplete.idCardHandHeldOnUrl)
                    }
                }
            })
    }

    fun onSubmit(activity: AppCompatActivity) {
        val simpleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)

        try {
            // Checks stop at the first failure, and the catch below toasts its message.
            checkValueNonNull(nameObservable.get(), "姓名不能为空")
            checkValueNonNull(sexObservable.get(), "性别不能为空")
            checkValueNonNull(birthdayObservable.get(), "生日不能为空")
            checkValueNonNull(idCardStartDate.get(), "身份证有效起始日期不能为空")
            checkValueNonNull(idCardEndDate.get(), "身份证有效截止日期不能为空")
            // Both dates passed the blank checks just above. Text that cannot be parsed throws
            // ParseException, which the catch toasts like any other failure.
            val startDate = simpleDateFormat.parse(idCardStartDate.get()!!)
            val endDate = simpleDateFormat.parse(idCardEndDate.get()!!)
            // Equal dates pass. An end date one day before the start date makes require throw
            // IllegalArgumentException with this message.
            require(endDate >= startDate) { "身份证截止日期不能小于起始日期" }
            checkValueNonNull(idCardPositive.get(), "身份证正面照片不能为空")
            checkValueNonNull(idCardNegative.get(), "身份证背面照片不能为空")
            checkValueNonNull(idCardHandOn.get(), "手持身份照片不能为空")
        } catch (e: Exception) {
            ToastUtil.S(e.message)
            return
        }

        ///5. 提交认证
        ///5.2.1 获取位置
        //5.2.3 获取位置 就提交
        val positive = idCardPositive.get()!!
        val negative = idCardNegative.get()!!
        val handOn = idCardHandOn.get()!!

        Observable.just(positive, negative, handOn)
                .observeOn(Schedulers.io())
                .concatMapEager { realUrl ->
                    if (realUrl.startsWith("http://") || realUrl.startsWith("https://")) {
                        Observable.just(realUrl)
                    } else {
                        // Luban compresses synchronously on the io thread chosen above, and only
                        // its first output file is uploaded.
                        val spilt = Luban.with(activity)
                                .load(realUrl)
                                .get()
                        val withFile = spilt.first()

                        val multipartBody = MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("files", withFile.name, RequestBody.create(MediaType.parse("image/*"), withFile))
                                .build()
                        //1.1 上传文件
                        fileService.uploadFile(multipartBody)
                                .compose(observableBindLifecycleWithSwitchSchedule())
                                .map { it.data.first().fileUrl }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .collect({ arrayListOf<String>() }, { listContainer, t -> listContainer.add(t) })
                .toObservable()
                .flatMap {
                    val realUrlList = requireNotNull(it)
                    //2. 上传文件成功，就提交
                    val idName = nameObservable.get()!!
                    // Any sex text other than "男" is sent as "F".
                    val idCardAccount = sexObservable.get()!!
                    val gender = if (idCardAccount == "男") "M" else "F"
                    val birthday = birthdayObservable.get()
                    val validStartDay = idCardStartDate.get()
                    val validEndDay = idCardEndDate.get()

                    // Dates go back to local-midnight epoch milliseconds, the unit the load
                    // methods read. For example, on a device at UTC, "1970-01-02" becomes
                    // 86400000.
                    val birthdayMills = simpleDateFormat.parse(birthday!!).time
                    val validStartDayMills = simpleDateFormat.parse(validStartDay!!).time
                    val validEndDayMills = simpleDateFormat.parse(validEndDay!!).time
                    val longitudeAndLatitude = LocationManager.getInstance().currentLocation
                    // With no location, submission ends in an error that onError toasts. Photos
                    // already uploaded are left on the server.
                    if (longitudeAndLatitude == null) {
                        Observable.error(IllegalArgumentException("获取定位失败"))
                    } else {
                        // The location's second component is passed before its first.
                        examineService.insertOrUpdateIdCard(
                                UserRepository.getInstance().getUserId(),
                                idName,
                                gender,
                                birthdayMills.toString(),
                                validStartDayMills.toString(),
                                validEndDayMills.toString(),
                                realUrlList[0],
                                realUrlList[1],
                                realUrlList[2],
                                longitudeAndLatitude.second.toString(),
                                longitudeAndLatitude.first.toString()
                        ).compose(observableBindLifecycleWithSwitchSchedule())
                    }
                }
                .flatMap { userService.queryUserInfo().compose(observableBindLifecycleWithSwitchSchedule()) }
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<RespUserInfo>>(activity, DeliveryProgressController()) {
                    // The profile is stored and broadcast before the health card state is queried,
                    // so the check below runs after the update.
                    override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                        //2.1.1 更新用户信息，通知上级更新 已认证实名字段。如果没有上传健康证，弹框
                        UserRepository.getInstance().insertOrUpdateUserInfo(resp.data)
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                        val value = UserRepository.getInstance().queryHelthCardState()
                        // Only the exact text "未上传" shows the dialog. In that case the activity
                        // finishes from the dialog's callback instead of here.
                        if (value == "未上传") {
                            val completeInformationDialogFragment = CompleteInformationDialogFragment.newHealthNoticeInstance {
                                activity.finish()
                            }
                            completeInformationDialogFragment.showAllowingStateLoss(activity.supportFragmentManager, CompleteInformationDialogFragment::class.java.name)
                        } else {
                            activity.finish()
                        }
                    }

                    // super.onError runs first, then the throwable is toasted. This handles
                    // upload, location, submit and profile-fetch errors alike.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
    }
}

/**
 * Throws IllegalArgumentException with the given message when the value is null, empty or only
 * whitespace; for example, " " fails. Callers catch it and toast the message. Any non-blank text
 * passes, whatever its format.
 */
fun checkValueNonNull(value: String?, whenNullMessage: String) {
    if (value.isNullOrBlank()) {
        throw IllegalArgumentException(whenNullMessage)
    }
}
