/*
 * TextView helpers for checking trimmed text and for making part of the text clickable and
 * colored. Each span variant copies the current text into a spannable and puts two spans over one
 * range. A ClickableSpan forwards clicks and controls the underline, and a ForegroundColorSpan
 * sets the color. The variant then replaces the text and installs LinkMovementMethod so that
 * touches reach the span.
 */
package com.zaldelor.architecture.anko

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * 文本是否为空
 */
fun TextView.isEmpty(): Boolean = TextUtils.isEmpty(trimText())

/**
 * 获取去除头尾空格之后的文本
 */
fun TextView.trimText(): String = text.toString().trim()

/**
 * Null text becomes an empty string. The text is not trimmed, unlike trimText.
 */
fun TextView.textString(): String = (text ?: "").toString()

/**
 * 文字字符串点击着色
 */
fun TextView.spanClickWithColor(
    starttext: String,
    @ColorInt foregroundColor: Int,
    onClick: ((View) -> Unit)?
) {
    // The end keeps its default, so the coloring runs from the first occurrence of starttext to
    // the end of the text. If starttext is missing, start is -1, the range check rejects it, and
    // nothing changes.
    spanClickWithColor(
        start = text.indexOf(starttext),
        foregroundColor = foregroundColor,
        onClick = onClick
    )
}

/**
 * 文字范围点击着色
 */
fun TextView.spanClickWithColor(
    start: Int = 0,
    end: Int = text.length,
    @ColorInt foregroundColor: Int,
    @ColorInt highlightColor: Int = 0,
    onClick: ((View) -> Unit)? = null,
    showLine: Boolean = false,
    flags: Int = Spannable.SPAN_INCLUSIVE_EXCLUSIVE
) {
    // The call does nothing unless both bounds lie within 0..length.
    if (start in 0..text.length && end in 0..text.length) {
        val string = SpannableString(text.toString())
        string.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                onClick?.invoke(view)
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = showLine
            }
        }, start, end, flags)

        string.setSpan(ForegroundColorSpan(foregroundColor), start, end, flags)
        // A highlight of 0 is transparent, so by default pressing the span shows no highlight.
        setHighlightColor(highlightColor)

        text = string
        // Without LinkMovementMethod, a ClickableSpan never receives touch events.
        movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * 占位符方式点击事件实现
 */
fun TextView.spanClickWithColor(
    placeHolder: String,
    @ColorInt foregroundColor: Int,
    @ColorInt highlightColor: Int = 0,
    showLine: Boolean = false,
    flags: Int = Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
    onClick: ((View) -> Unit)? = null
) {
    // For "Read #terms#" with placeHolder "#", start is 5 and end is 11, so the span covers
    // "#terms". Deleting the marker at 5 shifts the span to 5..10. The second marker, now at 10,
    // is then deleted, which leaves "Read terms" with only "terms" styled.
    var start = text.indexOf(placeHolder)
    if (start < 0) return
    // With a single marker, start equals end, so the span is empty and only the marker is removed.
    var end = text.lastIndexOf(placeHolder)
    if (end < 0) {
        end = text.length
    }
    val spannableBuilder: SpannableStringBuilder = SpannableStringBuilder(text.toString())
    spannableBuilder.setSpan(object : ClickableSpan() {
        override fun onClick(view: View) {
            onClick?.invoke(view)
        }

        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            ds?.isUnderlineText = showLine
        }
    }, start, end, flags)
    spannableBuilder.setSpan(ForegroundColorSpan(foregroundColor), start, end, flags)
    // Deleting text inside the span moves its end left, so the span keeps covering the enclosed
    // words.
    spannableBuilder.delete(start, start + placeHolder.length)
    start = spannableBuilder.indexOf(placeHolder)
    if (start > 0) {
        spannableBuilder.delete(start, start + placeHolder.length)
    }
    setHighlightColor(highlightColor)
    text = spannableBuilder
    movementMethod = LinkMovementMethod.getInstance()
}
