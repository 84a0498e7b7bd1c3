package me.foji.smartui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The UI kit's text field; it draws as the theme's edit text. */
open class SmartEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Never null, so callers can use the text directly. */
    override fun getText(): Editable = super.getText() ?: Editable.Factory.getInstance().newEditable("")
}
