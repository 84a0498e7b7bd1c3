/*
 * Shows a health certificate form (name, city, certificate number, date, and two photos) and keeps
 * it in sync with CompleteHealthCertificateModel in both directions. Text watchers push edits into
 * the model's observables. Property-changed callbacks push model values back into the views.
 * initVariables either wires the click handlers or locks the form, depending on the "editable"
 * extra. It then registers the callbacks and loads the model, either from a passed approval object
 * or from the current user id. Dialogs and the image picker write their results into the model,
 * which redraws the views through those callbacks; onDestroy unregisters every callback.
 */
package com.ellenia.chaomeng.module.personal.improveinfo

import android.os.Bundle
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
import com.ellenia.chaomeng.module.common.ui.ChoiceCityDialogFragment
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment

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
import java.util.EnumSet

import evnevan.github.io.compress.weatherCompressImage

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = true)
class CompleteHealthCertificateActivity : AbstractSwipeBackActivity<ViewDataBinding>(), View.OnClickListener {

    /**
     * Each view is resolved through the FindViewById property delegate using its layout id.
     */
    val etName: EditText by FindViewById(R.id.etName)

    val tvCity: TextView by FindViewById(R.id.tvCity)

    val etHealthIdCard: EditText by FindViewById(R.id.etHealthIdCard)

    val tvHealthIdCardDate: TextView by FindViewById(R.id.tvHealthIdCardDate)

    val ivHealthIdCardPositive: MiddlewareView by FindViewById(R.id.ivHealthIdCardPositive)

    val ivHandHeldHealthIdCard: MiddlewareView by FindViewById(R.id.ivHandHeldHealthIdCard)

    val tvSubmit: TextView by FindViewById(R.id.tvSubmit)

    /**
     * ViewModelProviders returns the instance kept for this activity, so the first access creates
     * the model and later accesses reuse it.
     */
    val model: CompleteHealthCertificateModel by lazy {
        ViewModelProviders.of(
            this,
            LifecycleViewModelFactory(this)
        ).get(CompleteHealthCertificateModel::class.java)
    }

    /**
     * Records each observable with the callback registered on it, so onDestroy can unregister
     * exactly those pairs. Without this, a model that outlives the activity would keep calling
     * into destroyed views.
     */
    private val modelCallbacks = mutableListOf<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    /**
     * Registers the callback and remembers the pair in one step; every subscription in
     * subscribeOnUI goes through here.
     */
    private fun Observable.addTrackedCallback(callback: Observable.OnPropertyChangedCallback) {
        addOnPropertyChangedCallback(callback)
        modelCallbacks.add(this to callback)
    }

    override fun onDestroy() {
        // Unregisters every tracked callback before the base class tears down, then empties the
        // list so nothing is removed twice.
        modelCallbacks.forEach { (observable, callback) -> observable.removeOnPropertyChangedCallback(callback) }
        modelCallbacks.clear()
        super.onDestroy()
    }

    /**
     * Layout the base class inflates for this screen.
     */
    override fun getResId(): Int = R.layout.activity_complete_health_certificate

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        setupEditable()
        // Placeholder pictures stay until a photo path arrives through the image callbacks in
        // subscribeOnUI, which replace them.
        ImageLoaderManager.getInstance().showImageView(ivHealthIdCardPositive, R.mipmap.ic_picture_health_add) {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
        }
        ImageLoaderManager.getInstance().showImageView(ivHandHeldHealthIdCard, R.mipmap.ic_picture_health_add_when_hand_on) {
            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
        }

        // Runs before model.load, so values that load sets reach the views through the callbacks
        // just registered.
        subscribeOnUI()

        // setText fires the name watcher, so this name is also copied into nameObservable.
        if (intent.hasExtra("user_name")) {
            etName.setText(intent.getStringExtra("user_name"))
        }
        // A passed approval object takes precedence; only without it is the model loaded by the
        // stored user id.
        if (intent.hasExtra("common_user_approval")) {
            model.load(intent.getParcelableExtra<RespStoreCommonUserApproval>("common_user_approval"))
        } else {
            model.load(UserRepository.getInstance().getUserId())
        }
    }

    private fun setupEditable() {
        // Defaults to true when the extra is absent. In read-only mode no click listeners are set,
        // so taps on the city, date, photo and submit views do nothing; the two text fields are
        // disabled and submit is hidden.
        if (intent.getBooleanExtra("editable", true)) {
            tvCity.setOnClickListener(this)
            tvHealthIdCardDate.setOnClickListener(this)
            ivHealthIdCardPositive.setOnClickListener(this)
            ivHandHeldHealthIdCard.setOnClickListener(this)
            tvSubmit.setOnClickListener(this)
        } else {
            etName.isEnabled = false
            etHealthIdCard.isEnabled = false
            tvSubmit.visibility = View.GONE
        }
    }

    private fun subscribeOnUI() {
        model.nameObservable.addTrackedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The equality check breaks the loop between watcher and callback. Typing "Li"
                // sets the observable to "Li", the callback then sees identical text and skips
                // setText, which also avoids resetting the cursor while typing.
                if (model.nameObservable.get() != etName.text.toString()) {
                    etName.setText(model.nameObservable.get())
                }
            }
        })
        etName.addTextChangedListener(object : TextWatcher {
            // Fires on every keystroke, so the model always holds the field's current full text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                model.nameObservable.set(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
        //city
        model.cityObservable.addTrackedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // City is set only from the model, via the picker dialog; there is no watcher on
                // tvCity.
                tvCity.text = model.cityObservable.get()
            }
        })
        //healthNumber
        model.healthNumber.addTrackedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Same guard as for the name, so model and field can each update the other without
                // repeating.
                if (etHealthIdCard.text.toString() != model.healthNumber.get()) {
                    etHealthIdCard.setText(model.healthNumber.get(), TextView.BufferType.EDITABLE)
                }
            }
        })
        etHealthIdCard.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Mirrors each edit of the certificate number into healthNumber.
                model.healthNumber.set(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
        //health date
        model.healthDate.addTrackedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Date text comes only from the model, which the date dialog in onClick sets.
                tvHealthIdCardDate.text = model.healthDate.get()
            }
        })
        //positive
        model.healthIDdCardPositive.addTrackedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The value must be non-null whenever this property changes, because of the !!
                // here.
                model.healthIDdCardPositive.get()!!.apply {
                    if (!startsWith("http") && !startsWith("https://")) {
                        ImageLoaderManager.getInstance().showImageView(ivHealthIdCardPositive, "file://$this") {
                            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
                        }
                    } else {
                        ImageLoaderManager.getInstance().showImageView(ivHealthIdCardPositive,  this) {
                            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
                        }
                    }
                }
            }
        })
        //hand held
        model.healthIDCardHandOn.addTrackedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Same URL-or-local-path rule as the front photo, applied to the hand-held photo
                // view.
                model.healthIDCardHandOn.get()!!.apply {
                    if (!startsWith("http") && !startsWith("https://")) {
                        ImageLoaderManager.getInstance().showImageView(ivHandHeldHealthIdCard, "file://$this") {
                            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
                        }
                    } else {
                        ImageLoaderManager.getInstance().showImageView(ivHandHeldHealthIdCard, this) {
                            scaleType = ImageLoaderOptions.ScaleType.FIT_CENTER
                        }
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCity -> {
                // Only the second callback value, the city, is stored; the first is ignored.
                ChoiceCityDialogFragment.newInstance({ _, city ->
                    model.cityObservable.set(city)
                }).show(supportFragmentManager, ChoiceCityDialogFragment::class.java.simpleName)
            }
            R.id.tvHealthIdCardDate -> {
                ChoiceDateDialogFragment.newInstance({ year, month, dayOfMonth ->
                    val decimalFormat = DecimalFormat("00")
                    // The "00" pattern pads month and day to two digits, so month 3 and day 7 give
                    // "-03-07". The values are used exactly as the dialog reports them.
                    model.healthDate.set("$year-${decimalFormat.format(month)}-${decimalFormat.format(dayOfMonth)}")
                }).show(supportFragmentManager, ChoiceDateDialogFragment::class.java.simpleName)
            }
            // Both photo views share one picker flow; the clicked view v, captured in the closure,
            // decides which model field receives the result.
            R.id.ivHandHeldHealthIdCard, R.id.ivHealthIdCardPositive -> {
                Pejoy.create<CompleteHealthCertificateActivity>(this).apply {
                    // Limited to JPEG, PNG, BMP and WEBP, one picture at most, with camera capture
                    // offered. The chosen file goes through weatherCompressImage before it reaches
                    // the subscriber.
                    choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP, MimeType.WEBP), false)
                        .theme(R.style.Pejoy_Dracula)
                        .maxSelectable(1)
                        .countable(true)
                        .originalEnable(true)
                        .capture(true, true)
                        .toObservable()
                        .weatherCompressImage(this@CompleteHealthCertificateActivity)
                        .subscribe(object : Consumer<Any> {
                            override fun accept(o: Any) {
                                // The stream emits a list of path strings; with maxSelectable(1)
                                // the first entry is the chosen picture.
                                val list = o as List<String>
                                when (v.id) {
                                    // Setting the field fires the image callback above, which
                                    // loads the new picture into the matching view.
                                    R.id.ivHealthIdCardPositive -> model.healthIDdCardPositive.set(list[0])
                                    R.id.ivHandHeldHealthIdCard -> model.healthIDCardHandOn.set(list[0])
                                    else -> throw  UnsupportedOperationException("requestCode not in POSITIVE_REQUEST_CODE or NEGATIVE_REQUEST_CODE or HAND_HELD_REQUEST_CODE")
                                }
                            }
                        }, Consumer {
                            // selection or compression errors are ignored
                        })
                }
            }
            R.id.tvSubmit -> {
                // Passes this activity to the model, which handles the submission.
                model.onSubmit(this)
            }


        }
    }
}
