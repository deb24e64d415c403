/*
 * Delivers each sent what/obj pair on the main thread to the one Callback last set; release clears
 * it and all queued messages, so later messages are dropped until setCallback runs again.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {
    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun release() {
        callback = null
        removeCallbacksAndMessages(null)
    }

    fun send(what: Int, obj: Any?) = sendMessage(obtainMessage(what, obj))

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
