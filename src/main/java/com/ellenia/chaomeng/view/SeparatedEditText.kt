package com.ellenia.chaomeng.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A code or password input drawn as a row of separate boxes, one character per box. The text
 * itself is still an EditText's, so the keyboard, focus and soft-input calls work as usual; the
 * view only draws it differently, as dots. Input stops at six characters; the listener hears
 * every change and, once all boxes are filled, the completed text.
 */
class SeparatedEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface TextChangedListener {
        /** Called on every change, with the whole text. */
        fun textChanged(changeText: CharSequence?)

        /** Called when the last box has been filled. */
        fun textCompleted(text: CharSequence?)
    }

    private var textChangedListener: TextChangedListener? = null

    private val boxCount = 6

    private val isPassword = true

    /** False while TextView's constructor runs, before this class's fields are set. */
    private var ready = false

    private val density = resources.displayMetrics.density

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }

    private val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
    }

    private val boxRect = RectF()

    init {
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(boxCount))
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        isCursorVisible = false
        isLongClickable = false
        background = null
        ready = true
    }

    fun setTextChangedListener(listener: TextChangedListener?) {
        textChangedListener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (!ready) return
        val listener = textChangedListener
        listener?.textChanged(text)
        if (text != null && text.length == boxCount) {
            listener?.textCompleted(text)
        }
        invalidate()
    }

    /**
     * The caret always stays after the last character; boxes are filled in order only.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val length = text?.length ?: 0
        if (ready && (selStart != length || selEnd != length)) {
            setSelection(length)
            return
        }
        super.onSelectionChanged(selStart, selEnd)
    }

    override fun onDraw(canvas: Canvas) {
        val count = boxCount
        if (count <= 0) return
        val gap = 8 * density
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val boxWidth = (contentWidth - gap * (count - 1)) / count
        val boxSize = minOf(boxWidth, contentHeight.toFloat())
        val top = paddingTop + (contentHeight - boxSize) / 2
        val corner = 4 * density
        val content = text?.toString() ?: ""
        contentPaint.textSize = boxSize * 0.5f

        for (i in 0 until count) {
            val left = paddingLeft + i * (boxWidth + gap) + (boxWidth - boxSize) / 2
            val half = boxPaint.strokeWidth / 2
            boxRect.set(left + half, top + half, left + boxSize - half, top + boxSize - half)
            // the box the next character goes into is outlined darker while focused
            boxPaint.color = if (isFocused && i == content.length) {
                Color.parseColor("#333333")
            } else {
                Color.parseColor("#cccccc")
            }
            canvas.drawRoundRect(boxRect, corner, corner, boxPaint)

            if (i < content.length) {
                val cx = boxRect.centerX()
                val cy = boxRect.centerY()
                if (isPassword) {
                    canvas.drawCircle(cx, cy, boxSize / 8, contentPaint)
                } else {
                    val metrics = contentPaint.fontMetrics
                    val baseline = cy - (metrics.ascent + metrics.descent) / 2
                    canvas.drawText(content[i].toString(), cx, baseline, contentPaint)
                }
            }
        }
    }
}
