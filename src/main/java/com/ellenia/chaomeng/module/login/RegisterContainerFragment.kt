package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import io.github.evnevan.android.core.AbstractFragment

class RegisterContainerFragment : AbstractFragment<ViewDataBinding>() {

  override fun getResId(): Int = R.layout.fragment_register_container

  override fun initVariables(container: View, savedInstanceState: Bundle?) {
    // Uses replace with no back stack, so Back from the first page leaves this container. The
    // activity's manager holds the pages, so Back from a later page returns to the one before; on
    // recreation it restores the page that was open.
    if (savedInstanceState == null) {
      requireFragmentManager().beginTransaction()
          .replace(R.id.registerContainer, PreRegisterFragment())
          .commit()
    }
  }
}
