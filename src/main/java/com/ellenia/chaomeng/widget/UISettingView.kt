/*
 * Builds a settings row from an inflated layout and sets it up from XML attributes. The
 * constructor reads texts, icons, a display mode and a divider flag. Based on the mode, it shows
 * the right text, the switch, or neither. Public methods look the child views up by id on every
 * call. After inflation, a child declared in XML with the id ui_setting_view_right_layout is moved
 * into the rightLayout container.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ellenia.chaomeng.R

import io.github.evnevan.android.widget.TextViewPlus

class UISettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Mode values are compared against the integer read from setting_mode; any other value leaves
     * the right text and the switch as inflated.
     */
    private var modeText = 0
    private val modeSwitch = 1
    private val modeNone = 2
    private val modeCircleIcon = 3

    private var mode = modeText

    private var leftText: String = ""
    private var rightText: String = ""

    var imageMaxCount = 3

    private var visibilityLine = false

    init {
        // Attaching to this view lets the following lookups find the row's children.
        LayoutInflater.from(context).inflate(R.layout.ui_layout_setting_view, this, true)
        val tvLeftText = findViewById<TextViewPlus>(R.id.tvLeftText)
        val tvRightText = findViewById<TextView>(R.id.tvRightText)
        val svSwitchView = findViewById<UISwitchView>(R.id.svSwitchView)
        val ivRight = findViewById<ImageView>(R.id.ivRight)
        val array = context.obtainStyledAttributes(attrs, R.styleable.UISettingView)
        // Iterates only attributes that are actually set, so unset ones leave their views
        // untouched.
        for (i in 0 until array.indexCount) {
            val index = array.getIndex(i)
            when (index) {
                R.styleable.UISettingView_leftDrawable -> {
                    setLeftDrawable(array.getDrawable(index))
                }
                R.styleable.UISettingView_rightDrawable -> {
                    val id = array.getResourceId(index, 0)
                    // A missing or zero resource id hides the right icon instead of showing an
                    // empty one.
                    ivRight.visibility = if (id != 0) View.VISIBLE else View.GONE
                    ivRight.setImageResource(id)
                }

                R.styleable.UISettingView_leftText -> {
                    leftText = array.getString(index) ?: ""
                }
                R.styleable.UISettingView_rightText -> {
                    rightText = array.getString(index) ?: ""
                }

                R.styleable.UISettingView_setting_mode -> {
                    mode = array.getInteger(index, modeText)
                }

                R.styleable.UISettingView_visibilityLine -> {
                    // When present, the divider is shown or hidden at once; when absent, the line
                    // keeps its inflated visibility.
                    visibilityLine = array.getBoolean(index, true)
                    visibilityLine(visibilityLine)
                }
            }
        }
        array.recycle()

        tvLeftText.text = leftText
        if (mode == modeText) {
            tvRightText.text = rightText
            svSwitchView.visibility = View.GONE
            tvRightText.visibility = View.VISIBLE
        } else if (mode == modeSwitch) {
            svSwitchView.visibility = View.VISIBLE
            tvRightText.visibility = View.GONE
        } else if (mode == modeNone) {
            svSwitchView.visibility = View.GONE
            tvRightText.visibility = View.GONE
        } else if (mode == modeCircleIcon) {
            svSwitchView.visibility = View.GONE
            tvRightText.visibility = View.GONE
        }
    }

    fun setLeftText(leftText: String) {
        val tvLeftText = findViewById<TextViewPlus>(R.id.tvLeftText)
        tvLeftText.text = leftText
    }

    fun setRightText(rightText: String) {
        val tvRightText = findViewById<TextView>(R.id.tvRightText)
        tvRightText.text = rightText
    }

    /**
     * Shows the left icon even for a null drawable and sets the left text's start margin to
     * padding in dp, 16 by default.
     */
    fun setLeftDrawable(drawable: Drawable?, padding: Int = 16, size: Int = 26) {
        val tvLeftText = findViewById<TextViewPlus>(R.id.tvLeftText)
        val ivLeft = findViewById<ImageView>(R.id.ivLeft)
        ivLeft.visibility = View.VISIBLE
        ivLeft.setImageDrawable(drawable)
        // The cast needs tvLeftText's params to be this layout's LayoutParams.
        val layoutParams: LayoutParams = tvLeftText.layoutParams as LayoutParams
        layoutParams.setMargins(io.github.evnevan.android.ext.dp2px(padding), 0, 0, 0)
        tvLeftText.layoutParams = layoutParams
    }

    fun setSwitch(on: Boolean) {
        val svSwitchView = findViewById<UISwitchView>(R.id.svSwitchView)
        svSwitchView.toggleSwitch(on)
    }

    fun setSwitchListener(listener: UISwitchView.OnStateChangedListener) {
        val svSwitchView = findViewById<UISwitchView>(R.id.svSwitchView)
        svSwitchView.setOnStateChangedListener(listener)
    }

    fun toggle() {
        val svSwitchView = findViewById<UISwitchView>(R.id.svSwitchView)
        val isOpen = svSwitchView.isOpened
        svSwitchView.toggleSwitch(!isOpen)
    }

    fun visibilityLine(visibility: Boolean) {
        val line: View = findViewById(R.id.line)
        if (visibility) {
            line.visibility = View.VISIBLE
        } else {
            line.visibility = View.GONE
        }
    }

    /**
     * Runs after XML children are added, which come after the row inflated in init.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        var rightLayout = findViewById<View>(R.id.ui_setting_view_right_layout)
        if (rightLayout != null) {
            (rightLayout.parent as ViewGroup).removeView(rightLayout)
            // The view is detached first because a view can have only one parent; in the container
            // it wraps its width and fills the height.
            findViewById<FrameLayout>(R.id.rightLayout).addView(rightLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
