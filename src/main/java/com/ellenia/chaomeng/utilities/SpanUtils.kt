/*
 * Collects text and images into one SpannableStringBuilder and tracks where the last piece starts,
 * so each style call covers only that piece. An image goes in as one zero-width placeholder
 * character carrying an ImageSpan that can also centre or top-align against the text. create
 * returns the live builder, not a copy, so any later append still changes text that was already
 * handed out.
 */
package com.ellenia.chaomeng.utilities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Builds styled text piece by piece: each style call applies to the piece appended just before
 * it, e.g. `append("￥").setFontSize(16).append("12").setBold()` makes only "12" bold.
 */
class SpanUtils(context: Context) {

    private val context: Context = context.applicationContext

    private val builder = SpannableStringBuilder()

    /**
     * Start index of the last piece; style spans run from here to the current end.
     */
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    /**
     * Appends the drawable as one image character. [align] is one of [ALIGN_BOTTOM],
     * [ALIGN_BASELINE], [ALIGN_CENTER] or [ALIGN_TOP] against the line's text.
     */
    fun appendImage(@DrawableRes resId: Int, align: Int): SpanUtils {
        // A missing drawable appends nothing and leaves start as it was, so the next style call
        // still applies to the previous piece.
        val drawable = ContextCompat.getDrawable(context, resId) ?: return this
        // The span draws the drawable within its bounds, so they are set to its intrinsic size
        // first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        start = builder.length
        builder.append(IMAGE_PLACEHOLDER)
        // The image span covers exactly the one placeholder character.
        builder.setSpan(AlignedImageSpan(drawable, align), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils = style(ForegroundColorSpan(color))

    /** [size] is in pixels. */
    fun setFontSize(size: Int): SpanUtils = style(AbsoluteSizeSpan(size))

    fun setBold(): SpanUtils = style(StyleSpan(Typeface.BOLD))

    fun create(): SpannableStringBuilder = builder

    private fun style(span: Any): SpanUtils {
        // Skips empty pieces: after append(""), start equals the length and there is nothing to
        // style.
        if (start < builder.length) {
            builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    /**
     * An ImageSpan that can also sit centred on, or hang from the top of, the line.
     */
    private class AlignedImageSpan(drawable: Drawable, private val align: Int) :
            ImageSpan(drawable, if (align == ALIGN_BASELINE) DynamicDrawableSpan.ALIGN_BASELINE else DynamicDrawableSpan.ALIGN_BOTTOM) {

        /**
         * For centre and top alignment the width is the drawable's right edge. The line grows only
         * when the image is taller than the text: with ascent -30, descent 10 and a 60px image,
         * centring gives ascent -40 and descent 20, while top alignment gives -30 and 30.
         */
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            if (align != ALIGN_CENTER && align != ALIGN_TOP) {
                return super.getSize(paint, text, start, end, fm)
            }
            val rect = drawable.bounds
            if (fm != null) {
                val font = paint.fontMetricsInt
                val fontHeight = font.descent - font.ascent
                if (rect.height() > fontHeight) {
                    // A tall image grows the line around the text's middle, or only downward when top-aligned.
                    val extra = if (align == ALIGN_TOP) 0 else (rect.height() - fontHeight) / 2
                    fm.ascent = font.ascent - extra
                    fm.descent = font.descent + (rect.height() - fontHeight - extra)
                } else {
                    fm.ascent = font.ascent
                    fm.descent = font.descent
                }
                // top and bottom follow ascent and descent, so the line reserves exactly the
                // computed height.
                fm.top = fm.ascent
                fm.bottom = fm.descent
            }
            return rect.right
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                          top: Int, y: Int, bottom: Int, paint: Paint) {
            if (align != ALIGN_CENTER && align != ALIGN_TOP) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                return
            }
            val d = drawable
            val font = paint.fontMetricsInt
            // transY is the image's top edge and y is the baseline. With ascent -30, descent 10, a
            // 20px image and baseline 100, centring gives 100 - 10 - 10 = 80, and top alignment
            // gives 70.
            val transY = if (align == ALIGN_TOP) {
                y + font.ascent
            } else {
                // centre of the text between ascent and descent
                y + (font.ascent + font.descent) / 2 - d.bounds.height() / 2
            }
            // save and restore undo the translation, so later drawing keeps the original origin.
            canvas.save()
            canvas.translate(x, transY.toFloat())
            d.draw(canvas)
            canvas.restore()
        }
    }

    companion object {
        const val ALIGN_BOTTOM = 0
        const val ALIGN_BASELINE = 1
        const val ALIGN_CENTER = 2
        const val ALIGN_TOP = 3

        /**
         * A zero-width space keeps the image's place in the text without adding a visible glyph of
         * its own.
         */
        private const val IMAGE_PLACEHOLDER = "\u200B"
    }
}
