package com.galberex.web

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CalendarAPI {
    @GET("events/gba")
    fun sendEventsRequest(@Query("alias") alias: String): Call<List<EventGsonModel>>

    @GET("ad-mob/app")
    fun sendAdMobRequest(@Query("id") alias: String): Call<AdPrefsGsonModel>
}
