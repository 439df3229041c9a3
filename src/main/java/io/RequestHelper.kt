/*
 * Builds Retrofit clients for the two remote services, each with a Gson converter and an OkHttp
 * logging interceptor, and builds a new client on every call. Base URLs come from JVM system
 * properties, with a built-in fallback when a property is unset.
 */
package io

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RequestHelper {

    fun getJsonClient(): Retrofit {
        val httpLoggingInterceptor =
            HttpLoggingInterceptor()
        // NONE keeps auth traffic, including token bodies, out of the log; the push client uses
        // BASIC, which logs request and response lines only.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        val okhttp = OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
        return Retrofit.Builder().client(okhttp.build()).baseUrl(System.getProperty("mineconnect.authUrl", "https://authserver.mojang.com"))
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    fun getPushJsonClient(): Retrofit {
        val httpLoggingInterceptor =
            HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val okhttp = OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
        return Retrofit.Builder().client(okhttp.build()).baseUrl(System.getProperty("mineconnect.pushUrl", "https://push.notify-service.example"))
            .addConverterFactory(GsonConverterFactory.create()).build()
    }
}
