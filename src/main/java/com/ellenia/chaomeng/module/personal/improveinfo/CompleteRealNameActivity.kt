/*
 * Drives the real-name verification screen: a name field, sex, birthday, ID card validity dates
 * and three ID photo slots, all kept in sync with CompleteRealNameModel through its Observable
 * fields. initVariables attaches click handlers only in editable mode, shows placeholder images
 * and registers the model callbacks before any value is loaded, so later model updates reach the
 * views. Clicks open choice or date dialogs, or a single-image picker, and write the result into
 * the model. Each model change is then pushed back to its view. The name runs both ways, and
 * submit is handed to the model.
 */
package com.ellenia.chaomeng.module.personal.improveinfo

import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.RespStoreCommonUserApproval
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment
import com.ellenia.chaomeng.module.common.ui.ChoiceDialogFragment
import com.ellenia.chaomeng.utilities.CommonUtil
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.pejoy.MimeType
import io.github.evnevan.pejoy.Pejoy
import io.github.evnevan.pineapple.ImageLoaderManager
import io.github.evnevan.pineapple.ImageLoaderOptions
import io.github.evnevan.pineapple.MiddlewareView
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import evnevan.github.io.compress.weatherCompressImage

/**
 * 完成实名认证界面
 */
@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = true)
class CompleteRealNameActivity : AbstractSwipeBackActivity<ViewDataBinding>(), View.OnClickListener {
  val etName: EditText by FindViewById(R.id.etName)
  val tvSex: TextView by FindViewById(R.id.tvSex)
  val tvBirthday: TextView by FindViewById(R.id.tvBirthday)
  val tvIdCardStartDate: TextView by FindViewById(R.id.tvIdCardStartDate)
  val tvIdCardEndDate: TextView by FindViewById(R.id.tvIdCardEndDate)
  /**
   * Image slots for the front, back and hand-held ID photos. Each shows a placeholder until its
   * model path changes.
   */
  val ivUploadPositiveIdCard: MiddlewareView by FindViewById(R.id.ivUploadPositiveIdCard)
  val ivUploadNegativeIdCard: MiddlewareView by FindViewById(R.id.ivUploadNegativeIdCard)
  val ivHandHeldIdCard: MiddlewareView by FindViewById(R.id.ivHandHeldIdCard)
  val tvSubmit: View by FindViewById(R.id.tvSubmit)

  /**
   * Created lazily with a factory bound to this activity. It is first touched in subscribeOnUI, so
   * it exists before load is called.
   */
  val model by lazy {
    ViewModelProviders
      .of(this, LifecycleViewModelFactory(this))
      .get(CompleteRealNameModel::class.java)
  }

  override fun getResId(): Int = R.layout.activity_complete_real_name

  override fun initVariables(savedInstanceState: Bundle?) {
    setStatusColor(R.color.ui_undefined_color_ededed)

    // Runs first so that, in read-only mode, no click listener is ever attached.
    setupEditable()

    // Placeholders use FIT_CENTER, the same scale type as the real photos that replace them in the
    // subscribeOnUI callbacks.
    ImageLoaderManager.getInstance()
      .showImageView(ivUploadPositiveIdCard, R.mipmap.ic_upload_positive_id_card) {
        scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
      }
    ImageLoaderManager.getInstance()
      .showImageView(ivUploadNegativeIdCard, R.mipmap.ic_upload_negative_id_card) {
        scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
      }
    ImageLoaderManager.getInstance()
      .showImageView(ivHandHeldIdCard, R.mipmap.ic_upload_hand_held_id_card) {
        scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
      }

    // The callbacks and the TextWatcher must be registered before the setText and load calls
    // below, or values set during those calls would never reach the views.
    subscribeOnUI()

    // The TextWatcher is already attached, so this setText also copies the passed name into
    // model.nameObservable.
    if (intent.hasExtra("user_name")) {
      etName.setText(intent.getStringExtra("user_name"))
    }

    // An approval passed in takes priority over loading by the current user id. The extra must
    // really be a RespStoreCommonUserApproval, or the cast below fails.
    if (intent.hasExtra("common_user_approval")) {
      val commonUserApprovalJson = intent.getParcelableExtra<Parcelable>("common_user_approval")
      val approval = commonUserApprovalJson as RespStoreCommonUserApproval
      model.load(approval)
    } else {
      model.load(UserRepository.getInstance().getUserId())
    }
  }

  /**
   * A missing "editable" extra counts as true. In read-only mode the name is disabled, submit is
   * hidden, and the pickers cannot be opened because no listener is set.
   */
  private fun setupEditable() {
    if (intent.getBooleanExtra("editable", true)) {
      tvSex.setOnClickListener(this)
      tvBirthday.setOnClickListener(this)
      tvIdCardStartDate.setOnClickListener(this)
      tvIdCardEndDate.setOnClickListener(this)
      ivUploadPositiveIdCard.setOnClickListener(this)
      ivUploadNegativeIdCard.setOnClickListener(this)
      ivHandHeldIdCard.setOnClickListener(this)
      tvSubmit.setOnClickListener(this)
    } else {
      etName.isEnabled = false
      tvSubmit.visibility = View.GONE
    }
  }

  /**
   * Hides the soft keyboard via whichever view holds focus, if any; nothing happens when no view
   * is focused.
   */
  override fun finish() {
    super.finish()

    currentFocus?.let {
      CommonUtil(applicationContext).closeSoftInput(it)
    }
  }

  private fun subscribeOnUI() {
    // Model-to-view for the name. The inequality check breaks the echo: a keystroke sets the
    // observable, this callback then sees equal text and skips setText, so the cursor is not reset
    // on every key.
    model.nameObservable.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        if (etName.text.toString() != model.nameObservable.get()) {
          etName.setText(model.nameObservable.get(), TextView.BufferType.EDITABLE)
        }
      }
    })
    etName.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        model.nameObservable.set(s.toString())
      }
    })

    // The sex, birthday and ID date fields are one-way: the model value is shown as is, and the
    // views only change through the dialogs in onClick.
    model.sexObservable.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        tvSex.text = model.sexObservable.get()
      }
    })
    model.birthdayObservable.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        tvBirthday.text = model.birthdayObservable.get()
      }
    })
    model.idCardStartDate.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        tvIdCardStartDate.text = model.idCardStartDate.get()
      }
    })
    model.idCardEndDate.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        tvIdCardEndDate.text = model.idCardEndDate.get()
      }
    })
    model.idCardPositive.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        val path = model.idCardPositive.get()!!
        if (path.startsWith("http") || path.startsWith("https://")) {
          ImageLoaderManager.getInstance().showImageView(ivUploadPositiveIdCard, path) {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
          }
        } else {
          ImageLoaderManager.getInstance().showImageView(ivUploadPositiveIdCard, "file://$path") {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
          }
        }
      }
    })
    // Same URL-or-file rule as the front photo, applied to the back photo slot.
    model.idCardNegative.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        val path = model.idCardNegative.get()!!
        if (path.startsWith("http") || path.startsWith("https://")) {
          ImageLoaderManager.getInstance().showImageView(ivUploadNegativeIdCard, path) {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
          }
        } else {
          ImageLoaderManager.getInstance().showImageView(ivUploadNegativeIdCard, "file://$path") {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
          }
        }
      }
    })
    // Same URL-or-file rule again, for the hand-held photo slot.
    model.idCardHandOn.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        val path = model.idCardHandOn.get()!!
        if (path.startsWith("http") || path.startsWith("https://")) {
          ImageLoaderManager.getInstance().showImageView(ivHandHeldIdCard, path) {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
          }
        } else {
          ImageLoaderManager.getInstance().showImageView(ivHandHeldIdCard, "file://$path") {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
          }
        }
      }
    })
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.tvSex -> {
        // The chosen label itself, not its position, is stored in the model. The view updates
        // through the sex callback.
        val dialog = ChoiceDialogFragment.newInstance(arrayListOf("男", "女"),
        { data, position ->
          model.sexObservable.set(data)
        })
        dialog.show(supportFragmentManager, ChoiceDialogFragment::class.java.simpleName)
      }
      R.id.tvBirthday -> {
        // Today's date is passed as endDate. The result is stored unpadded, e.g. 2000, 3, 5 gives
        // "2000-3-5", unlike the zero-padded ID card dates.
        val dialog =
          ChoiceDateDialogFragment.newInstance({ year: Int, month: Int, dayOfMonth: Int ->
            model.birthdayObservable.set("$year-$month-$dayOfMonth")
          }, endDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()))
        dialog.show(supportFragmentManager, ChoiceDateDialogFragment::class.java.simpleName)
      }
      R.id.tvIdCardStartDate -> {
        val endDate = model.idCardEndDate.get()
        // The chosen end date, or today when none is set yet, is passed as endDate for the
        // start-date dialog.
        val initDate = if (endDate.isNullOrEmpty()) SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) else endDate
        val dialog = ChoiceDateDialogFragment.newInstance(
          { year: Int, month: Int, dayOfMonth: Int ->
            val decimalFormat = DecimalFormat("00")
            // DecimalFormat("00") pads to two digits, so 2020, 3, 5 is stored as "2020-03-05".
            model.idCardStartDate.set("$year-${decimalFormat.format(month)}-${decimalFormat.format(dayOfMonth)}")
          },
          endDate = initDate)
        dialog.show(supportFragmentManager, ChoiceDateDialogFragment::class.java.simpleName)
      }
      R.id.tvIdCardEndDate -> {
        val startDate = model.idCardStartDate.get()
        // The chosen start date, or today if empty, is passed as the second positional argument of
        // newInstance.
        val initDate = if (startDate.isNullOrEmpty()) SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) else startDate
        val dialog = ChoiceDateDialogFragment.newInstance(
          { year: Int, month: Int, dayOfMonth: Int ->
            val decimalFormat = DecimalFormat("00")
            // Stored zero-padded in the same way as the start date.
            model.idCardEndDate.set("$year-${decimalFormat.format(month)}-${decimalFormat.format(dayOfMonth)}")
          },
          initDate)
        dialog.show(supportFragmentManager, ChoiceDateDialogFragment::class.java.simpleName)
      }
      // All three photo slots share one picker flow. The clicked view v is captured by the
      // closure, so its id picks the observable that receives the path.
      R.id.ivUploadPositiveIdCard, R.id.ivUploadNegativeIdCard, R.id.ivHandHeldIdCard -> {
        weatherCompose()
          .subscribe(Consumer {
            // Only the first item is read; the picker is limited to one selection.
            val data = it[0]

            when (v.id) {
              R.id.ivUploadPositiveIdCard -> {
                model.idCardPositive.set(data)
              }
              R.id.ivUploadNegativeIdCard -> {
                model.idCardNegative.set(data)
              }
              R.id.ivHandHeldIdCard -> {
                model.idCardHandOn.set(data)
              }
              else -> {
                // Cannot be reached, since the outer branch only admits these three ids.
                throw UnsupportedOperationException("requestCode not in POSITIVE_REQUEST_CODE or NEGATIVE_REQUEST_CODE or HAND_HELD_REQUEST_CODE")
              }
            }
          }, Consumer {
            // selection or compression errors are ignored
          })
      }
      R.id.tvSubmit -> {
        // Validation and upload are left to the model, which receives this activity as its
        // argument.
        model.onSubmit(this)
      }
    }
  }

  /**
   * Builds a picker limited to JPEG, PNG, BMP and WEBP with a single selection, capture enabled
   * and the original option on. Its observable result is passed through weatherCompressImage
   * before the caller subscribes.
   */
  private fun weatherCompose() =
    Pejoy.create(this)
      .choose(
        EnumSet.of(
          MimeType.JPEG,
          MimeType.PNG,
          MimeType.BMP,
          MimeType.WEBP
        ),
        false
      )
      .theme(R.style.Pejoy_Dracula) //选择主题
      .maxSelectable(1)
      .countable(true)
      .originalEnable(true)
      .capture(true, true)
      .toObservable()
      .weatherCompressImage(this)
}
