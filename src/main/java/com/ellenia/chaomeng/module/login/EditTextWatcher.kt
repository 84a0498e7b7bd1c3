/*
 * Bridges an EditText to an ObservableField: after every text change, the full current text is
 * written into the field and then the given callback runs, while the before and on hooks do
 * nothing.
 */
package com.ellenia.chaomeng.module.login

import android.text.Editable
import android.text.TextWatcher

import androidx.databinding.ObservableField

class EditTextWatcher(private val observableField: ObservableField<in String>, private val func: () -> Unit) : TextWatcher {
  override fun afterTextChanged(s: Editable) {
    observableField.set(s.toString())
    func()
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
  }
}
