/*
 * Starts the local API server at most once per JVM and lets tests pump the Robolectric main looper
 * until a condition holds.
 */
package com.norvano.czyp

import android.os.Looper
import com.norvano.czyp.stub.ApiServer
import org.robolectric.Shadows.shadowOf

/**
 * One API stand-in per test JVM, started in-process: the app builds its API client once, with the
 * host read from czyp.api.url at that moment.
 */
object TestServer {
    const val MOBILE = "13800138000"
    const val PASSWORD = "123456"

    /**
     * The property is checked again under the lock, so concurrent callers start only one server;
     * port 0 lets the system pick a free port.
     */
    fun start(): String = System.getProperty("czyp.api.url") ?: synchronized(this) {
        System.getProperty("czyp.api.url") ?: ApiServer.start(0).baseUrl().also {
            System.setProperty("czyp.api.url", it)
        }
    }

    /** Runs the main looper until [done] holds, as network answers arrive on other threads. */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            // Short real sleeps let background threads deliver their answers between looper runs.
            Thread.sleep(20)
        }
    }
}
