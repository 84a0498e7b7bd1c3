/*
 * Implements a screen for reporting an inaccurate location on an order. It reads the order id,
 * error type and name from the launching intent, shows the current address from LocationManager,
 * and offers three image slots. Each slot's picker writes a compressed file path into the matching
 * entry of model.fileArr. Observers on those entries redraw the slot, toggle its delete icon and
 * enable submit. Both the title bar's right action and the submit button hand off to model.submit.
 */
package com.ellenia.chaomeng.module.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.widget.UITitleBar
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.pejoy.MimeType
import io.github.evnevan.pejoy.Pejoy
import io.github.evnevan.pineapple.ImageLoaderManager
import io.github.evnevan.pineapple.ImageLoaderOptions
import io.github.evnevan.pineapple.MiddlewareView
import evnevan.github.io.compress.weatherCompressImage
import androidx.databinding.ViewDataBinding
import java.util.EnumSet

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class ReportLocationNotAllowedActivity : AbstractActivity<ViewDataBinding>() {

    override fun getResId(): Int = R.layout.activity_report_location_not_allowed
    private val titleBar by FindViewById<UITitleBar>(R.id.titleBar)

    private val tvName by FindViewById<TextView>(R.id.tvName)
    private val tvLocation by FindViewById<TextView>(R.id.tvLocation)
    private val tvLabel by FindViewById<TextView>(R.id.tvLabel)


    private val uploadImage1 by FindViewById<MiddlewareView>(R.id.uploadImage1)
    private val uploadImageDel1 by FindViewById<ImageView>(R.id.uploadImageDel1)

    private val uploadImage2 by FindViewById<MiddlewareView>(R.id.uploadImage2)
    private val uploadImageDel2 by FindViewById<ImageView>(R.id.uploadImageDel2)

    private val uploadImage3 by FindViewById<MiddlewareView>(R.id.uploadImage3)
    private val uploadImageDel3 by FindViewById<ImageView>(R.id.uploadImageDel3)

    internal val btnSubmit by FindViewById<View>(R.id.btnSubmit)

    /**
     * Created lazily on first use in initVariables and obtained through ViewModelProviders, so it
     * is scoped to this activity.
     */
    internal val model: ReportLocationNotAllowedModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(ReportLocationNotAllowedModel::class.java)
    }

    private val commonUtil: CommonUtil by lazy {
        CommonUtil(applicationContext)
    }

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        val orderId = intent.getStringExtra("orderid")
        // A missing extra defaults to 7 and takes the first branch. Any value other than 7 or 8
        // leaves the title and label as the layout defines them.
        val errorType = intent.getIntExtra("error_type", 7)
        val userName = intent.getStringExtra("user_name")
        if (errorType == 7) {
            titleBar.setTitle("商户定位不准")
            tvLabel.text = "商户名称"
        } else if (errorType == 8) {
            titleBar.setTitle("用户定位不准")
            tvLabel.text = "用户名称"
        }
        tvName.text = userName
        // The callback ignores its arguments and re-reads the singleton's address each time. It is
        // registered before startLocation is called.
        LocationManager.getInstance().attachLifeCycleOwner(this) { _, _ ->
            tvLocation.text = LocationManager.getInstance().address
        }
        LocationManager.getInstance().startLocation()
        // The type is stored as text, so 8 becomes "8". postValue delivers it asynchronously.
        model.errorTypeId.postValue("$errorType")

        model.init(orderId)

        subscribeOnUI()

    }

    private fun subscribeOnUI() {
        // Same action as btnSubmit, so either control submits.
        titleBar.setRightClickListener {
            model.submit(this)
        }
        // Index i ties together picker view i, delete icon i and model.fileArr[i], so fileArr
        // needs at least three entries.
        val viewList = listOf(uploadImage1, uploadImage2, uploadImage3)
        val listDelImageView = listOf(uploadImageDel1, uploadImageDel2, uploadImageDel3)
        viewList.forEachIndexed { index, middlewareView ->
            middlewareView.setOnClickListener {
                // Picks one JPEG, PNG, BMP or WEBP image, allows camera capture and compresses it
                // before list[0] is stored.
                Pejoy.create(this)
                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP, MimeType.WEBP), false)
                    .theme(R.style.Pejoy_Dracula)
                    .maxSelectable(1)
                    .countable(true)
                    .originalEnable(true)
                    .capture(true, true)
                    .toObservable()
                    .weatherCompressImage(this)
                    .subscribe({ list ->
                        model.fileArr[index].postValue(list[0])
                    }, {
                        // selection or compression errors are ignored
                    })
            }
        }

        // Indexes both view lists by the fileArr position, so fileArr must not have more than
        // three entries.
        model.fileArr.forEachIndexed { index, data ->
            data.observe(this, Observer {
                // A null or empty path shows the add-photo placeholder and hides the delete icon.
                if (it.isNullOrEmpty()) {
                    listDelImageView[index].visibility = View.GONE
                    ImageLoaderManager.getInstance().showImageView(viewList[index], R.mipmap.ic_add_photo) {
                        setScaleType(ImageLoaderOptions.ScaleType.FIT_CENTER)
                    }
                } else {
                    listDelImageView[index].visibility = View.VISIBLE
                    ImageLoaderManager.getInstance().showImageView(viewList[index], "file://${it}") {
                        setScaleType(ImageLoaderOptions.ScaleType.FIT_CENTER)
                    }
                }

                // Counts non-null values only, so an empty string still counts. For example, one
                // filled slot gives a count of 1 and enables the button.
                btnSubmit.isEnabled = model.fileArr.count { it.value != null } >= 1
            })
        }

        listDelImageView.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                // Posting null makes the observer restore the placeholder and recompute the submit
                // state.
                model.fileArr[index].postValue(null)
            }
        }

        btnSubmit.setOnClickListener { model.submit(this) }
    }
}
