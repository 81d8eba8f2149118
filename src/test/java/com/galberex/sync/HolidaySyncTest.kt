/*
 * Runs the holiday and ad-settings workers against a local HolidayServer, then checks the event
 * table and CustomizationHelper's settings. setUp seeds one holiday and one manual event, starts
 * the server and points CalendarAPI at its origin through a system property. It then initializes
 * TestWork; tearDown clears the property and stops the server. The server records each request as
 * status and path, so tests can check which API bases were tried and in what order.
 */
package com.galberex.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.galberex.TestWork
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.stubs.HolidayServer
import com.galberex.util.CustomizationHelper
import com.galberex.web.CalendarAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.nio.file.Paths
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HolidaySyncTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dao = DBHelper.getInstance(context).DB.eventDAO()
    /**
     * Only the test where both bases fail expects this holiday to survive a sync.
     */
    private val oldHoliday = EventEntity.getHolidayEventFrom(1, "Old holiday", LocalDate.of(2026, 3, 3), LocalDate.of(2026, 3, 3))
    private lateinit var server: HolidayServer

    @Before
    fun setUp() {
        DBHelper.getInstance(context).DB.clearAllTables()
        dao.insertAll(listOf(oldHoliday,
            EventEntity.getUserManualEventFrom("Dentist", LocalDate.of(2026, 3, 4), null, LocalTime.of(9, 0), null, 0)))
        // A relative path resolves against the working directory, so the tests must run from the
        // directory that holds the stubs folder.
        server = HolidayServer.start(0, Paths.get("stubs/host/holidays.tsv"))
        System.setProperty(CalendarAPI.ORIGIN_PROPERTY, server.origin())
        TestWork.init(context)
    }

    @After
    fun tearDown() {
        System.clearProperty(CalendarAPI.ORIGIN_PROPERTY)
        server.stop()
    }

    /**
     * admin_event separates holidays from the seeded manual event.
     */
    private fun holidays() = dao.getAllForPeriodSync(LocalDate.of(2000, 1, 1), LocalDate.of(2100, 1, 1)).filter { it.admin_event }

    /**
     * Expected holidays come from the server's own US data. The ZZ test's request paths show the
     * country is taken from the default locale, so the other tests expect that locale's country to
     * be US.
     */
    private fun usHolidays() = server.holidays("US").map {
        EventEntity.getHolidayEventFrom(it.id, it.title, LocalDate.parse(it.startDate), LocalDate.parse(it.endDate))
    }

    private fun run(worker: Class<out ListenableWorker>) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(worker))
        TestWork.runPending()
    }

    @Test
    fun appSyncReplacesHolidaysWithCountrysAndStoresAdPrefs() {
        // the device is online (StartSyncService's work needs a validated network)
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // A validated capability on the active network makes the device count as online.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        StartSyncService.enqueueUpdateWorkRequest(context)
        TestWork.runPending()

        // The old holiday is gone and the country's holidays take its place, while the manual
        // event stays.
        assertEquals(usHolidays(), holidays())
        assertEquals(listOf("Dentist"), dao.getAllUserEvents().map { it.title })
        assertTrue(CustomizationHelper.getFetchAdminEventsStatus(context))
        val ads = server.adPrefs("US")
        assertEquals(ads.appId, CustomizationHelper.getAdmobAppId(context))
        assertEquals(ads.bannerAdId, CustomizationHelper.getBannerId(context))
        assertEquals(ads.inertialAdsId, CustomizationHelper.getInterstitialId(context))
        assertTrue(CustomizationHelper.isBannerEnabled(context))
        assertTrue(CustomizationHelper.isInterstitialEnabled(context))
    }

    @Test
    fun firstBaseFailingTakesHolidaysFromSecond() {
        // Starting from false lets the true afterwards show that the worker set it.
        CustomizationHelper.setFetchAdminEventsStatus(context, false)
        server.failBase("/www/api/")
        run(UpdateHolidaysWorker::class.java)

        // A 500 from the first base makes the worker send the same request under the second base.
        assertEquals(listOf("500 /www/api/events/gba?alias=US", "200 /api/events/gba?alias=US"), server.requests())
        assertEquals(usHolidays(), holidays())
        assertTrue(CustomizationHelper.getFetchAdminEventsStatus(context))
    }

    @Test
    fun bothBasesFailingRecordsFailureAndKeepsEarlierHolidays() {
        server.failBase("/www/api/")
        server.failBase("/api/")
        run(UpdateHolidaysWorker::class.java)

        // With no answer from either base, the stored holidays are kept as they were.
        assertEquals(listOf(oldHoliday), holidays())
        assertFalse(CustomizationHelper.getFetchAdminEventsStatus(context))
    }

    @Test
    fun countryServerLacksStoresNoAdPrefs() {
        val locale = Locale.getDefault()
        // The server has no ad settings for ZZ. The old locale is put back in finally, even if the
        // worker throws.
        Locale.setDefault(Locale("en", "ZZ"))
        try {
            run(UpdateAdPrefsWorker::class.java)
        } finally {
            Locale.setDefault(locale)
        }
        // Both bases answer 404 for that country, and nothing counts as loaded.
        assertEquals(listOf("404 /www/api/ad-mob/app?id=ZZ", "404 /api/ad-mob/app?id=ZZ"), server.requests())
        assertFalse(CustomizationHelper.hasAdPrefsLoaded(context))
    }
}
