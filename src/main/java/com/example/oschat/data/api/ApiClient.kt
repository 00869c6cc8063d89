/*
 * Builds the app's Retrofit client for OurSocialApi. The server address comes from the system
 * property oschat.api.url, or DEFAULT_BASE_URL when that is unset; every path of the API is
 * relative to it, so it ends with a slash. JSON goes through one Moshi instance that uses the
 * generated adapters and falls back to Kotlin reflection for classes that have none. Each request
 * carries the saved login token as a bearer Authorization header.
 */
package com.example.oschat.data.api

import android.content.Context
import com.example.oschat.data.local.SessionManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    /** The server address used when the oschat.api.url system property is not set. */
    const val DEFAULT_BASE_URL = "http://localhost:8080/"

    /**
     * Shared by Retrofit, ApiErrorParser and SessionManager. A class with a generated adapter gets
     * that adapter; KotlinJsonAdapterFactory reads the others by reflection.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /** The base URL requests go to, read anew on every call. */
    fun baseUrl(): String = System.getProperty("oschat.api.url") ?: DEFAULT_BASE_URL

    /**
     * The token is read from SessionManager for each request, so a login or logout takes effect on
     * the next call; without a token the request goes out unchanged.
     */
    fun getApi(context: Context): OurSocialApi {
        val appContext = context.applicationContext
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SessionManager.getInstance(appContext).getToken()
                val request = if (token.isNullOrBlank()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(OurSocialApi::class.java)
    }
}
