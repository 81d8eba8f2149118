/*
 * Downloads holiday events for the current locale's country and replaces the stored admin events
 * with them. The worker tries the first API client, falls back to the second when the first call
 * fails or throws, and reports success only when one of them returns a successful response. The
 * outcome is recorded through CustomizationHelper, then AlarmSchedulerService is started on the
 * main thread whatever the outcome. The context is cleared last, so database writes must happen
 * before doWork returns.
 */
package com.galberex.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.web.CalendarAPI
import com.galberex.web.EventGsonModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UpdateHolidaysWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    /**
     * Nullable so doWork can drop it after use; addEventsToDB reads it and does nothing once it is
     * null.
     */
    private var mContext: Context? = context
    private val mGson: Gson = GsonBuilder().setLenient().create()
    /**
     * Both clients share the lenient Gson instance; the second one is used only when the first
     * request fails.
     */
    private val mRetrofit1: Retrofit = Retrofit.Builder()
        .baseUrl(CalendarAPI.baseUrl("https://app.primary.example/www/api/"))
        .addConverterFactory(GsonConverterFactory.create(mGson))
        .build()
    private val mRetrofit2: Retrofit = Retrofit.Builder()
        .baseUrl(CalendarAPI.baseUrl("https://app.secondary.example/api/"))
        .addConverterFactory(GsonConverterFactory.create(mGson))
        .build()
    private val mCalendarAPI1: CalendarAPI = mRetrofit1.create(CalendarAPI::class.java)
    private val mCalendarAPI2: CalendarAPI = mRetrofit2.create(CalendarAPI::class.java)

    override fun doWork(): Result {
        Log.d(TAG, "doWork")

        val result = loadHolidaysDataFromWebAPI()

        // Stores true only for Result.success(), so a failure from both APIs is recorded as false.
        CustomizationHelper.setFetchAdminEventsStatus(mContext,
            (result == Result.success()))

        val ctx = mContext
        if (ctx != null) {
            // Posting to the main looper moves the service start off the worker's background
            // thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                AlarmSchedulerService.startService(ctx)
            }
        }
        // Must stay after the post and the database writes, which both need the context.
        mContext = null
        return result
    }

    private fun loadHolidaysDataFromWebAPI(): Result {
        Log.d(TAG, "loadHolidaysDataFromWebAPI")

        val eventsTry1: Call<List<EventGsonModel>> =
            mCalendarAPI1.sendEventsRequest(Constants.currentLocale.country)
        // A non-2xx response and a thrown exception both lead to the second API, so only the
        // second API's result can be failure.
        return try {
            val response: Response<List<EventGsonModel>> = eventsTry1.execute()
            if (response.isSuccessful) {
                Log.d(TAG, "response1 - successful")
                addEventsToDB(response.body())
                Result.success()
            } else {
                Log.e(TAG, "Response to eventsTry1 was unsuccessful: "+response.errorBody()?.string())
                loadHolidaysDataFromSecondWebAPI()
            }
        } catch (e: Exception) {
            print(e.message)
            loadHolidaysDataFromSecondWebAPI()
        }
    }

    /**
     * Last attempt, with no further fallback: any error here ends the work as failure.
     */
    private fun loadHolidaysDataFromSecondWebAPI(): Result {
        val eventsTry2: Call<List<EventGsonModel>> =
            mCalendarAPI2.sendEventsRequest(Constants.currentLocale.country)

        return try {
            val response: Response<List<EventGsonModel>> = eventsTry2.execute()
            if (response.isSuccessful) {
                Log.d(TAG, "response2 - successful")
                addEventsToDB(response.body())
                Result.success()
            } else {
                Log.e(TAG, "Response to eventsTry2 was unsuccessful: "+response.errorBody()?.string())
                Result.failure()
            }
        } catch (e: Exception) {
            print(e.message)
            Result.failure()
        }
    }

    private fun addEventsToDB(events: List<EventGsonModel>?) {
        if (mContext == null) return

        val eventDAO: EventDAO? = DBHelper.getInstance(mContext!!)?.db?.eventDAO()
        // A successful response with a null body still counts as success but leaves the stored
        // events untouched.
        if (events == null) return; //Do not delete old events if new ones failed to be downloaded

        // Deleting before inserting means a non-null empty list clears all admin events and adds
        // none.
        eventDAO?.deleteAllAdminEvents()

        val eventsEntities: MutableList<EventEntity> = ArrayList()

        for (eventGsonModel: EventGsonModel in events) {
            // Models that EventEntity.from cannot convert are skipped, not stored.
            val item: EventEntity = EventEntity.from(eventGsonModel) ?: continue
            eventsEntities.add(item)
        }

        eventDAO?.insertAll(eventsEntities)
    }

    companion object {
        const val TAG = "UpdateHolidaysWorker"
    }
}
