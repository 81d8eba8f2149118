package com.galberex.web

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CalendarAPI {
    @GET("events/gba")
    fun sendEventsRequest(@Query("alias") alias: String): Call<List<EventGsonModel>>

    @GET("ad-mob/app")
    fun sendAdMobRequest(@Query("id") alias: String): Call<AdPrefsGsonModel>

    companion object {
        /**
         * JVM system property that points every API base URL at another origin, e.g.
         * "http://127.0.0.1:8089" for the stand-in server stubs/host/.../HolidayServer.java.
         */
        const val ORIGIN_PROPERTY = "galberex.api.origin"

        /**
         * Returns [url] unchanged unless the system property [ORIGIN_PROPERTY] is set; then the
         * url's origin (scheme, host, port) is replaced by the property's value and its path is
         * kept: "https://app.secondary.example/api/" -> "http://127.0.0.1:8089/api/".
         * The result always ends in "/", as Retrofit requires of a base URL.
         */
        fun baseUrl(url: String): String {
            val origin = System.getProperty(ORIGIN_PROPERTY)?.trim()?.trimEnd('/')
            val result = if (origin.isNullOrEmpty()) {
                url
            } else {
                val schemeEnd = url.indexOf("://")
                val pathStart = if (schemeEnd < 0) -1 else url.indexOf('/', schemeEnd + 3)
                origin + (if (pathStart < 0) "/" else url.substring(pathStart))
            }
            return if (result.endsWith("/")) result else "$result/"
        }
    }
}
