/*
 * A Handler on the main looper that observes the given owner's lifecycle and, on destroy, drops
 * every pending callback and message, then unregisters itself.
 */
package com.melrelix.common.model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class LifecycleHandler(
    private val lifecycleOwner: LifecycleOwner
) : Handler(Looper.getMainLooper()),
    LifecycleObserver {
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun clearMessage() {
        // A null token matches everything, so nothing posted runs after destroy.
        removeCallbacksAndMessages(null)
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}
