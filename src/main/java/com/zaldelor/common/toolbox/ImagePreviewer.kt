/*
 * Full-screen image viewer. preview packs the image strings into an intent and launches this
 * activity. onCreate turns each entry into a zoomable PhotoView loaded by Glide and pages through
 * them with a ViewPager. All pages are built and loaded up front, and the adapter reuses them
 * rather than recreating them.
 */
package com.zaldelor.common.toolbox

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.common.R
import com.zaldelor.common.module.CommonModule

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 图片预览界面
 *
 */
@ToolbarSetting(
        displayNavigationIcon = true,
        title = "图片预览",
        titleColor = "#ffffff",
        backgroundColor = "#252526"
        )
class ImagePreviewer: BaseActivity() {
    companion object {
        val KEY_IMAGES = "images"

        fun preview(vararg image: String) {
            // Images travel as a String array under KEY_IMAGES, which onCreate reads back with
            // getStringArrayExtra.
            val intent = AnkoInternals.createIntent(CommonModule.applicationContext, ImagePreviewer::class.java, arrayOf(KEY_IMAGES to arrayOf(*image)))
            val applicationContext = CommonModule.applicationContext
            // Launching from the application context rather than from an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            applicationContext.startActivity(intent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_previewer)
        
        intent.getStringArrayExtra(KEY_IMAGES)?.apply { 
            // With a missing extra or an empty array, nothing is built and the pager gets no
            // adapter.
            if(size == 0) return@apply

            val dataSource = mutableListOf<PhotoView>()
            // Every image starts loading here, not when its page is shown; three strings give
            // three PhotoViews, and getCount returns 3.
            forEach {
                val photoView = PhotoView(this@ImagePreviewer)
                Glide.with(this@ImagePreviewer).load(it).into(photoView)
                dataSource.add(photoView)
            }

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return dataSource.size
                }

                override fun isViewFromObject(view: View, data: Any): Boolean {
                    // instantiateItem returns the page view itself, so comparing the view with
                    // that object identifies the page.
                    return view == data
                }

                override fun destroyItem(container: ViewGroup, position: Int, data: Any) {
                    // Only detaches the cached view; it stays in dataSource, and instantiateItem
                    // adds it again when the page returns.
                    container.removeView(dataSource[position])
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = dataSource[position]
                    container.addView(view)
                    return view
                }
            }
        }
    }
}
