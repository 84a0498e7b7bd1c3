package io.github.evnevan.android.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates a model through its `(LifecycleOwner)` constructor, handing it [owner]; a model without
 * one is created through its no-argument constructor.
 */
class LifecycleViewModelFactory(private val owner: LifecycleOwner) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = try {
            modelClass.getConstructor(LifecycleOwner::class.java)
        } catch (e: NoSuchMethodException) {
            return modelClass.newInstance()
        }
        return constructor.newInstance(owner)
    }
}
