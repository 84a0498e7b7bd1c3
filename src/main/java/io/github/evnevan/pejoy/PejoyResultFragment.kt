package io.github.evnevan.pejoy

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A view-less fragment that starts the picker for Pejoy and receives its result, so the host
 * activity or fragment needs no onActivityResult of its own.
 */
class PejoyResultFragment : Fragment() {

    private var callback: ((resultCode: Int, data: Intent?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the waiting callback when the host is recreated, e.g. on rotation.
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    fun launch(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
        this.callback = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_CODE)
    }

    fun cancel() {
        callback = null
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val pending = callback
        callback = null
        pending?.invoke(resultCode, data)
    }

    companion object {
        const val TAG = "io.github.evnevan.pejoy.PejoyResultFragment"

        // FragmentActivity allows only the lower 16 bits for a fragment's request code.
        const val REQUEST_CODE = 0x5045
    }
}
