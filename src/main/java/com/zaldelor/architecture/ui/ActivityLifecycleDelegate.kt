package com.zaldelor.architecture.ui

import android.content.Intent
import android.os.Bundle

/**
 * Receives a BaseActivity's lifecycle callbacks (see BaseActivity.addLifecycleDelegate), each
 * right after the activity's own. Every callback does nothing by default.
 */
interface ActivityLifecycleDelegate {
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
