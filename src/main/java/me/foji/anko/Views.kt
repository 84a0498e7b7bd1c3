package me.foji.anko

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/** Runs action after every change of the text; returns the watcher so it can be removed. */
fun TextView.afterTextChanged(action: (Editable) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            action(s)
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

/** Empties the field. */
fun EditText.clear() {
    setText("")
}

/** Looks the id up in the fragment's view; null before the view exists. */
fun Fragment.findViewById(@IdRes id: Int): View? = view?.findViewById(id)
