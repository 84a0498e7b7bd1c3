/*
 * Centred dialog that only inflates the loading layout. It reads no arguments and wires no views,
 * so callers just show and dismiss it.
 */
package com.ellenia.chaomeng.module.common.ui

import android.view.Gravity
import android.view.View
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import io.github.evnevan.android.core.AbstractDialogFragment

class LoadingDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

  override fun getResId(): Int = R.layout.fragment_dialog_loading

  override fun initVariables(container: View) {

  }

  override fun gravity(): Int {
    return Gravity.CENTER
  }
}
