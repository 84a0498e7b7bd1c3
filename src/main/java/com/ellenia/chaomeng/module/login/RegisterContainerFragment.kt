package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import io.github.evnevan.android.core.AbstractFragment

class RegisterContainerFragment : AbstractFragment<ViewDataBinding>() {

  override fun getResId(): Int = R.layout.fragment_register_container

  override fun initVariables(container: View, savedInstanceState: Bundle?) {
    // Uses replace with no back stack, so Back from the first page leaves this container.
    requireFragmentManager().beginTransaction()
        .replace(R.id.registerContainer, PreRegisterFragment())
        .commit()
  }
}
