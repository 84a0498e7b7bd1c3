package com.zaldelor.architecture.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Receives a BaseFragment's lifecycle callbacks (see BaseFragment.addLifecycleDelegate). Every
 * callback does nothing by default. onCreateView only observes: the fragment builds its own view.
 */
interface FragmentLifecycleDelegate {
    fun onAttach(context: Context) {}

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {}

    fun onActivityCreated(savedInstanceState: Bundle?) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroyView() {}

    fun onDestroy() {}

    fun onDetach() {}
}
