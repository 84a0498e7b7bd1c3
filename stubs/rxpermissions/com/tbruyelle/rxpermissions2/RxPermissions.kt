// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which the registry does not serve:
// asks for runtime permissions through Android's own API from a headless fragment and reports the
// answer as an Observable.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RxPermissions {

    private val context: () -> Context
    private val fragmentManager: () -> FragmentManager

    constructor(activity: FragmentActivity) {
        context = { activity }
        fragmentManager = { activity.supportFragmentManager }
    }

    constructor(fragment: Fragment) {
        context = { fragment.requireContext() }
        fragmentManager = { fragment.childFragmentManager }
    }

    /**
     * Emits once whether all [permissions] are granted: at once when they already are, otherwise
     * after the system dialog answers. Subscribe on the main thread.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { isGranted(it) }) {
            Observable.just(true)
        } else {
            headlessFragment().request(arrayOf(*permissions))
        }
    }

    fun isGranted(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED

    private fun headlessFragment(): PermissionsFragment {
        val manager = fragmentManager()
        (manager.findFragmentByTag(TAG) as? PermissionsFragment)?.let { return it }
        val fragment = PermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        return fragment
    }

    /** A fragment without a view that owns the permission requests. */
    class PermissionsFragment : Fragment() {

        private val pending = HashMap<Int, ObservableEmitter<Boolean>>()
        private var nextCode = 1

        init {
            retainInstance = true
        }

        fun request(permissions: Array<String>): Observable<Boolean> = Observable.create { emitter ->
            val code = nextCode
            // Fragment request codes must fit in 16 bits.
            nextCode = if (nextCode >= 0xFFFF) 1 else nextCode + 1
            pending[code] = emitter
            emitter.setCancellable { pending.remove(code) }
            requestPermissions(permissions, code)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val emitter = pending.remove(requestCode) ?: return
            // An empty result means the request was interrupted: nothing is granted.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            emitter.onNext(granted)
            emitter.onComplete()
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
