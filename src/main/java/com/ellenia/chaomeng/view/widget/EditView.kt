/*
 * Extends an edit text with an optional clear button and an optional line drawn by the view
 * itself. A styled attribute picks the mode at construction. In delete mode a delete icon sits in
 * the right compound slot, shown only while there is text, and a tap on it empties the field and
 * calls the delete listener. The four stored drawables remember each slot, so the right icon can
 * be hidden and shown again without reloading it.
 */
package com.ellenia.chaomeng.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.ellenia.chaomeng.R

/**
 * 输入框控件
 */
class EditView(context: Context, attributeSet: AttributeSet) : AppCompatEditText(context, attributeSet) {

    /**
     * Captured from the layout's compound drawables when the view is built; these initializers run
     * before the init block because they are declared above it.
     */
    private var leftDraw: Drawable? = compoundDrawables[0]
    private var topDraw: Drawable? = compoundDrawables[1]
    private var rightDraw: Drawable? = compoundDrawables[2]
    private var bottomDraw: Drawable? = compoundDrawables[3]

    fun setModel(model: Int? = 0) {
        if (model == MODEL_DELETE) {
            setDrawable()
            // setDrawable has just put the icon in the right slot. It is hidden again at once
            // because the field starts empty, while rightDraw still holds it.
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3])
        }

        // The event goes to the normal touch handling first and is then always consumed.
        setOnTouchListener { v, event ->
            super.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_UP && rightDraw != null && event.x <= width - paddingRight) {
                // The hit area is the icon's width measured in from the right padding: width 300,
                // paddingRight 20 and a 40 px icon accept x from 240 to 280.
                if (event.x >= width - paddingRight - rightDraw!!.bounds.width()) {
                    if (model == MODEL_DELETE) {
                        // Clearing the text fires the watcher below, which hides the icon.
                        setText("")
                        onDeleteClickListener?.invoke()
                    }
                }
            }

            return@setOnTouchListener true
        }

        // Replaces any earlier focus listener, and the icon state is recomputed from the text on
        // each focus change.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (model == MODEL_DELETE && rightDraw != null) {
                if (this.text.isNullOrEmpty()) {
                    setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3])
                } else {
                    setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDraw, compoundDrawables[3])
                }
            }
        }

        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (model == MODEL_DELETE && rightDraw != null) {
                    if (this@EditView.text.isNullOrEmpty()) {
                        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3])
                    } else {
                        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDraw, compoundDrawables[3])
                    }
                }
            }
        })
    }

    private var paint: Paint? = null

    fun setUnderline(color: Int, height: Float = 2f) {
        background = null
        paint = Paint()
        paint?.color = color
        paint?.isAntiAlias = true
        paint?.strokeWidth = height
        paint?.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint ?: return
        // Draws a stroke of the given height along y = 0 across the measured width.
        canvas?.drawLine(0f, 0f, this.measuredWidth.toFloat(), 0f, paint!!)
    }

    /**
     * 设置可自由隐藏的输入框，Position默认右边为删除
     */
    fun setDrawable(resId: Int? = R.mipmap.ic_register_delete, position: Position? = Position.RIGHT) {
        try {
            val draw: Drawable? = if (resId != null) resources.getDrawable(resId) else null
            if (draw != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon gets its own
                // minimum size.
                draw.setBounds(0, 0, draw.minimumWidth, draw.minimumHeight)
                if (position != null) {
                    when (position) {
                        Position.LEFT -> leftDraw = draw
                        Position.TOP -> topDraw = draw
                        Position.BOTTOM -> bottomDraw = draw
                        Position.RIGHT -> rightDraw = draw
                    }
                }
                // All four stored slots are reapplied, so a null position only re-sets the current
                // drawables.
                setCompoundDrawables(leftDraw, topDraw, rightDraw, bottomDraw)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var onDeleteClickListener: (() -> Unit?)? = null

    fun setOnDeleteClickListener(onDeleteClickListener: (() -> Unit?)) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    enum class Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    init {
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.EditView)
        // Reads the first EditView attribute with 1 (MODEL_DELETE) as the default, so a view
        // without the attribute gets the clear button.
        val model = ta.getInt(0, 1)

        if (model == MODEL_DELETE) {
            setModel(MODEL_DELETE)
        } else {
            setModel()
        }

        ta.recycle()
    }

    companion object {
        const val MODEL_NOMAL = 0
        const val MODEL_DELETE = 1
    }
}
