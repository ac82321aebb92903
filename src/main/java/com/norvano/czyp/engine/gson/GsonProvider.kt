/*
 * Supplies one shared Gson, built on first access, that writes and parses dates as year-month-day
 * hour:minute:second text.
 */
package com.norvano.czyp.engine.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Gson tools
 **/
object GsonProvider {
    val gson by lazy { createGson() }

    private fun createGson(): Gson {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
        return gsonBuilder.create()
    }
}
