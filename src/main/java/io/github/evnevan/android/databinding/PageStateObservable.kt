package io.github.evnevan.android.databinding

import android.os.Looper
import androidx.databinding.Observable
import androidx.databinding.ObservableField

import io.github.evnevan.android.widget.PageState
import io.github.evnevan.android.widget.PageStateLayout

/**
 * The page state of [layout] as an observable field: every change is shown on the layout (on the
 * main thread).
 */
class PageStateObservable(private val layout: PageStateLayout, initial: PageState) : ObservableField<PageState>(initial) {

    init {
        layout.setPageState(initial)
        addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                val state = get() ?: PageState.ORIGIN
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    layout.setPageState(state)
                } else {
                    layout.post { layout.setPageState(state) }
                }
            }
        })
    }

    /** Shows [state]; setting the state already shown changes nothing. */
    fun setPageState(state: PageState) {
        set(state)
    }
}
