/*
 * Fetches ad settings for the current locale's country and stores them, trying a primary endpoint
 * first and then a backup. doWork calls loadAdPrefsFromWebAPI, which moves on to
 * loadAdPrefsFromSecondWebAPI after an unsuccessful HTTP response or any exception; only a failure
 * at the backup yields Result.failure. A successful response goes to saveAdPrefs. doWork then
 * records whether the fetch succeeded before it releases the stored context.
 */
package com.galberex.sync

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.web.AdPrefsGsonModel
import com.galberex.web.CalendarAPI
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UpdateAdPrefsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Nullable so that doWork can drop the reference after use; saveAdPrefs and the status call
     * read it before that happens.
     */
    private var mContext: Context? = context
    /**
     * Lenient parsing accepts slightly malformed JSON from either server.
     */
    private val mGson = GsonBuilder().setLenient().create()
    private val mRetrofit1 = Retrofit.Builder()
        .baseUrl(CalendarAPI.baseUrl("https://app.primary-api.example/www/api/"))
        .addConverterFactory(GsonConverterFactory.create(mGson))
        .build()
    private val mRetrofit2 = Retrofit.Builder()
        .baseUrl(CalendarAPI.baseUrl("https://app.backup-api.example/api/"))
        .addConverterFactory(GsonConverterFactory.create(mGson))
        .build()
    private val mCalendarAPI1 = mRetrofit1.create(CalendarAPI::class.java)
    private val mCalendarAPI2 = mRetrofit2.create(CalendarAPI::class.java)

    override fun doWork(): Result {
        Log.d(TAG, "doWork")
        val result = loadAdPrefsFromWebAPI()
        // This must run before mContext is cleared, because the status is saved through it.
        CustomizationHelper.setFetchAdminEventsStatus(mContext, result == Result.success())
        mContext = null
        return result
    }

    private fun loadAdPrefsFromWebAPI(): Result {
        Log.d(TAG, "loadAdPrefsFromWebAPI")
        val country = Constants.currentLocale.country
        val call = mCalendarAPI1.sendAdMobRequest(country)
        try {
            val response = call.execute()
            if (response.isSuccessful) {
                Log.d(TAG, "response1 - successful")
                saveAdPrefs(response.body())
                // Success here depends only on the HTTP status; saveAdPrefs may still store
                // nothing if fields are missing.
                return Result.success()
            } else {
                return loadAdPrefsFromSecondWebAPI()
            }
        } catch (e: Exception) {
            return loadAdPrefsFromSecondWebAPI()
        }
    }

    private fun loadAdPrefsFromSecondWebAPI(): Result {
        val country = Constants.currentLocale.country
        val call = mCalendarAPI2.sendAdMobRequest(country)
        try {
            val response = call.execute()
            return if (response.isSuccessful) {
                Log.d(TAG, "response - successful")
                saveAdPrefs(response.body())
                Result.success()
            } else {
                val errorBody = response.errorBody()
                Log.e(TAG, "Response to adPrefsTry2 was unsuccessful: ${errorBody?.string()}")
                Result.failure()
            }
        } catch (e: Exception) {
            print(e.message)
            return Result.failure()
        }
    }

    private fun saveAdPrefs(adPrefs: AdPrefsGsonModel?) {
        Log.d(TAG, "saving ad prefs:\n${adPrefs?.app_id}\n${adPrefs?.banner_ad_id}\n${adPrefs?.banner_status}\n${adPrefs?.inertial_ads_id}\n${adPrefs?.inertial_status}\n${adPrefs?.id}")
        try {
            val appId = adPrefs?.app_id
            val bannerId = adPrefs?.banner_ad_id
            // Status strings are parsed as base 10: "1" gives 1, a missing value gives -1, and a
            // non-numeric string throws an exception that is caught below.
            val bannerStatus = adPrefs?.banner_status?.toInt(10) ?: -1
            val interstitialId = adPrefs?.inertial_ads_id
            val interstitialStatus = adPrefs?.inertial_status?.toInt(10) ?: -1
            // Settings are passed to setAdsPref only when every id is present and both statuses
            // are zero or above; otherwise nothing is stored.
            if (appId != null && bannerId != null && bannerStatus > -1 && interstitialId != null && interstitialStatus > -1) {
                CustomizationHelper.setAdsPref(appId, bannerId, bannerStatus, interstitialId, interstitialStatus, mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "UpdateAdPrefsWorker"
    }
}
