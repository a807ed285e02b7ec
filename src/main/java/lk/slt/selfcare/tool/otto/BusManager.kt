/*
 * Wraps one shared Otto bus, and its post, register and unregister calls log any exception and
 * swallow it instead of throwing. Posts made off the main thread are handed to a main-looper
 * Handler, so subscribers run on the main thread.
 */
package lk.slt.selfcare.tool.otto

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.squareup.otto.Bus

object BusManager {
    private val mBus = MainThreadBus()
    private const val TAG = "BusManager"

    class MainThreadBus: Bus() {
        private val mHandler = Handler(Looper.getMainLooper())

        // Events posted off the main thread are delivered on it
        override fun post(event: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event)
            } else {
                mHandler.post(object : Runnable {
                    override fun run() {
                        // The qualified super call reaches Bus.post directly instead of
                        // re-entering this override; it runs later, outside the try/catch in
                        // BusManager.post.
                        super@MainThreadBus.post(event)
                    }
                })
            }
        }
    }

    fun post(event: Any) {
        try {
            mBus.post(event)
        } catch (ex: Exception) {
            Log.d(TAG, "BusManager::" + ex.message)
        }
    }

    fun register(target: Any) {
        try {
            mBus.register(target)
        } catch (ex: Exception) {
            Log.d(TAG, "BusManager::" + ex.message)
        }
    }

    fun unregister(target: Any) {
        try {
            mBus.unregister(target)
        } catch (ex: Exception) {
            Log.d(TAG, "BusManager::" + ex.message)
        }
    }
}
