/*
 * Inflates a title bar layout into this ConstraintLayout and configures it once from XML
 * attributes, with setters to change the title and right-side items at runtime. All constructors
 * chain to the three-argument one, which wires the back button, bolds the title and applies each
 * attribute that was set. The setters look up child views by id on each call, relying on the
 * layout inflated in the constructor.
 */
package com.ellenia.chaomeng.widget

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.ellenia.chaomeng.R

class UITitleBar : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.ui_layout_title_bar, this, true)
        val ivBack = view.findViewById<ImageView>(R.id.ivBack)
        val tvTitle = view.findViewById<TextView>(R.id.title)
        val ivRightImage = view.findViewById<ImageView>(R.id.ivRightImage)
        val tvRightText = view.findViewById<TextView>(R.id.tvRightText)

        // Back closes the screen only when the bar's context is an Activity; in any other context
        // the click does nothing.
        ivBack.setOnClickListener {
            if (context is Activity) {
                context.onBackPressed()
            }
        }
        tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        // indexCount counts only the attributes actually set, and getIndex maps each one to its
        // position in the UITitleBar styleable, so the cases 0 to 5 below are those positions and
        // unset attributes are skipped.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UITitleBar)
        val indexCount = typedArray.indexCount
        (0 until indexCount).forEach {
            val attrIndex = typedArray.getIndex(it)
            when (attrIndex) {
                // 左侧返回图标
                0 -> {
                    ivBack.visibility = View.VISIBLE
                    ivBack.isClickable = true
                    ivBack.setImageDrawable(typedArray.getDrawable(attrIndex))
                }
                // 右侧图片
                1 -> {
                    // The right image and right text hide each other, so if both attributes are
                    // set, whichever is handled later stays visible.
                    ivRightImage.setImageDrawable(typedArray.getDrawable(attrIndex))
                    ivRightImage.visibility = View.VISIBLE
                    tvRightText.visibility = View.GONE
                }
                // 右侧文字
                2 -> {
                    tvRightText.visibility = View.VISIBLE
                    ivRightImage.visibility = View.GONE
                    tvRightText.text = typedArray.getString(attrIndex)
                }
                // 标题文字
                3 -> {
                    tvTitle.text = typedArray.getString(attrIndex)
                }
                // 标题颜色
                4 -> {
                    // The fallback color is used only if the attribute value cannot be read as a
                    // color.
                    tvTitle.setTextColor(typedArray.getColor(
                            attrIndex, ContextCompat.getColor(context, R.color.ui_undefined_color_333333)))
                }
                // 标题字号
                5 -> {
                    // getDimension already converts sp or dp to pixels, so the size is passed as
                    // PX to avoid scaling it twice.
                    tvTitle.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            typedArray.getDimension(
                                    attrIndex,
                                    resources.getDimension(R.dimen.ui_text_size_16sp)
                            ))
                }
            }
        }
        typedArray.recycle()
    }

    fun setTitle(title: String) {
        val view = findViewById<TextView>(R.id.title)
        view.text = title
    }

    fun setTitleColor(colorInt: Int) {
        val view = findViewById<TextView>(R.id.title)
        view.setTextColor(colorInt)
    }

    fun setRightClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.flRightContainer).setOnClickListener(listener)
    }

    /**
     * 右侧显示文字
     */
    fun setRightText(str: String) {
        // Unlike the right-text attribute, this shows the text without hiding the right image.
        val view = findViewById<TextView>(R.id.tvRightText)
        view.visibility = View.VISIBLE
        view.text = str
    }

    /**
     * color is a color resource id resolved here, whereas setTitleColor takes an already resolved
     * color int.
     */
    fun setRightTextColor(color: Int) {
        val view = findViewById<TextView>(R.id.tvRightText)
        val c = ContextCompat.getColor(context, color)
        view.setTextColor(c)
    }

    /**
     * 设置右侧文字是否可点击
     */
    fun setRightTextClickAble(clickAble: Boolean) {
        val view = findViewById<TextView>(R.id.tvRightText)
        view.isClickable = clickAble
    }

    /**
     * This listener fires for taps on the text view itself, separate from the container listener
     * set in setRightClickListener.
     */
    fun setReghtTextClickListener(clickListener: OnClickListener) {
        val view = findViewById<TextView>(R.id.tvRightText)
        view.setOnClickListener(clickListener)
    }
}
