/*
 * Builds the one HttpApi instance on first access to api. It combines the client from
 * HttpClientManager, a Gson converter from GsonProvider and an RxJava2 call adapter, so endpoints
 * return Observables.
 */
package com.norvano.czyp.net.http.api

import com.norvano.czyp.engine.gson.GsonProvider
import com.norvano.czyp.net.http.client.ApiGsonConverterFactory
import com.norvano.czyp.net.http.client.HttpClientManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ApiProvider {

    /**
     * lazy is synchronized by default, so concurrent first callers get the same instance.
     */
    val api: HttpApi by lazy { createApi() }

    private fun createApi(): HttpApi {
        val client = HttpClientManager.getInstance().getClient()

        return Retrofit.Builder()
                .baseUrl(HttpApi.apiUrl)
                .addConverterFactory(ApiGsonConverterFactory.create(GsonProvider.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(HttpApi::class.java)
    }
}
