/*
 * Shows a full-screen-styled dialog, anchored to the bottom, whose swipeable pages ask for
 * whichever of three items (id card, health certificate, deposit) is still missing. The
 * constructor builds the content and attaches an adapter backed by the views list. setData then
 * fills that list and refreshes the adapter, so no pages appear until it runs. The close image
 * dismisses the dialog.
 */
package com.ellenia.chaomeng.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.zaldelor.architecture.anko.onSingleClick

class PerfectDataDialog(context:Context):Dialog(context,R.style.fullscreen_dialog){
    private val closeImg:ImageView
    private val viewpager:ViewPager
    private val dotLinear:LinearLayout
    private val uploadBtn:Button
    private val views = ArrayList<View>()
    private val adapter:PagerAdapter
    /**
     * These are the flags setData takes: DATA_NOTADD adds that item's page, and any other value,
     * DATA_ADDED included, leaves it out.
     */
    companion object{
        const val DATA_NOTADD = 0
        const val DATA_ADDED = 1

    }
    init {
        // The no-title feature is requested before setContentView because Android rejects feature
        // requests once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_perfectdata,null)
        closeImg = view.findViewById(R.id.img_close)
        viewpager = view.findViewById(R.id.viewpager)
        dotLinear = view.findViewById(R.id.lin_dot)
        uploadBtn = view.findViewById(R.id.btn_upload)
        setContentView(view)

        // Each page object is the View itself, so isViewFromObject compares them directly.
        // destroyItem only detaches the view, which stays in views to be added again.
        adapter = object : PagerAdapter(){
            override fun isViewFromObject(p0: View, p1: Any): Boolean {
                return p0 == p1
            }
            override fun getCount(): Int {
                return views.size
            }
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = views.get(position)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        viewpager.adapter = adapter
        closeImg.setOnClickListener {
            dismiss()
        }
    }
     fun onClickUpload(onClick:(View) -> Unit){
        uploadBtn.onSingleClick {
            onClick(findViewById(R.id.view))
        }
    }

    /**
     * Pages are appended in the fixed order id card, health certificate, deposit, e.g. setData(0,
     * 1, 0) gives two pages. views is never cleared, so a second call appends after the first
     * pages.
     */
    fun setData(idcardAdd:Int,healthCertificateAdd:Int,depositAdd:Int){
        val idcardView = LayoutInflater.from(context).inflate(R.layout.layout_idcard,null)
        val depositView = LayoutInflater.from(context).inflate(R.layout.layout_deposit,null)
        if(idcardAdd==DATA_NOTADD){
            views.add(idcardView)
        }
        if(healthCertificateAdd==DATA_NOTADD){
            // The health certificate page reuses the id card layout with its own texts and image
            val view = LayoutInflater.from(context).inflate(R.layout.layout_idcard,null)
            val titleText = view.findViewById<TextView>(R.id.text_title)
            val imageView = view.findViewById<ImageView>(R.id.image)
            val contentText = view.findViewById<TextView>(R.id.text_content)
            titleText.text = "上传健康证 开启配送之旅"
            contentText.text = "请准备好您的个人健康证"
            imageView.setImageResource(R.mipmap.picture_home_health)
            views.add(view)
        }
        if(depositAdd==DATA_NOTADD){
            views.add(depositView)
        }
        // Without this the ViewPager keeps its old page count.
        adapter.notifyDataSetChanged()
    }
}
