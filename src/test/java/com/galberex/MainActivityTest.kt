/*
 * Drives MainActivity under Robolectric against the app's Room database. The tests create, edit
 * and delete events through its dialogs, select dates by intent, picker and tap, redraw the grid
 * on preference changes and swap the ad views on subscription state. DAO writes run on the
 * activity's own threads and LiveData delivers on the main looper, so checks on the screen go
 * through waitFor, which alternates idling the looper with real sleeps. Fragment dialogs are found
 * by the tags MainActivity shows them with.
 */
package com.galberex

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galberex.adapter.EventAdapterNoAds
import com.galberex.adapter.EventAdapterWithAds
import com.galberex.adapter.EventsAdapter
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.util.CustomizationHelper
import com.galberex.util.PlayBillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The same DAO the activity writes through, used here to check the stored rows directly.
     */
    private val dao = DBHelper.getInstance(ctx).DB.eventDAO()

    @Before
    fun setUp() {
        // Tables are emptied before each test, so counts such as 104 start from zero.
        DBHelper.getInstance(ctx).DB.clearAllTables()
        TestWork.init(ctx)
    }

    private fun intent(date: String) = Intent(ctx, MainActivity::class.java).putExtra("selectedDate", date)

    /**
     * The default date is fixed at 14 March 2030, so grid positions and stored dates can be
     * asserted.
     */
    private fun open(date: String = "2030-03-14") = Robolectric.buildActivity(MainActivity::class.java, intent(date)).setup().get()

    // the activity's DB work and Room's LiveData run on other threads
    private fun waitFor(cond: () -> Boolean) {
        // Waits up to 300 rounds of 20 ms looper time plus 20 ms of real sleep, about 12 seconds
        // of wall time, before failing.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun MainActivity.menu(item: Int, tag: String): DialogFragment {
        // clickMenuItem runs onOptionsItemSelected. Idling lets the fragment transaction commit,
        // so the dialog can then be found by its tag.
        shadowOf(this).clickMenuItem(item)
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun MainActivity.clickInDayList(button: Int, tag: String): AlertDialog? {
        val list = findViewById<RecyclerView>(R.id.rvDayEvents)
        // The day list fills only after the LiveData emits, so the test waits for the first row
        // before clicking its button.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null when the tagged dialog is not an AlertDialog. Callers use the result only
        // for the confirm and delete dialogs.
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as? AlertDialog
    }

    private fun MainActivity.dayTitles() = (findViewById<RecyclerView>(R.id.rvDayEvents).adapter as EventsAdapter)
        .let { a -> (0 until a.itemCount).map { a.getEvent(it)?.title } }

    private fun MainActivity.editTitle(tag: String, title: String) {
        val view = supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        view.findViewById<EditText>(R.id.etEventName).setText(title)
        view.findViewById<View>(R.id.btnOK).performClick()
    }

    private fun AlertDialog.ok(checked: Boolean) {
        // Dialogs without the recurring checkbox skip this step, because findViewById returns null
        // for them.
        findViewById<CheckBox>(R.id.cbRecurringAsWell)?.isChecked = checked
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun createEditAndDeleteAnEventThroughTheScreen() {
        val a = open()
        val create = a.menu(R.id.action_create_event, "createEvent")
        create.requireView().findViewById<View>(R.id.btnOK).performClick()
        // An empty name is refused with a toast, and the dialog stays open.
        assertEquals("Event name is empty", ShadowToast.getTextOfLatestToast())
        assertTrue(create.dialog!!.isShowing)
        a.editTitle("createEvent", "Dentist")
        waitFor { a.dayTitles() == listOf("Dentist") }
        assertEquals(LocalDate.of(2030, 3, 14), dao.getAllUserEvents().single().start_date)

        // A single event opens the edit dialog directly, with no confirmation step.
        a.clickInDayList(R.id.btnEdit, "editEvent")
        a.editTitle("editEvent", "Doctor")
        waitFor { a.dayTitles() == listOf("Doctor") }
        assertEquals(listOf("Doctor"), dao.getAllUserEvents().map { it.title })

        a.clickInDayList(R.id.btnDelete, "deleteEvent")!!.ok(false)
        waitFor { a.dayTitles().isEmpty() }
        assertTrue(dao.getAllUserEvents().isEmpty())
    }

    @Test
    fun weeklySeriesEditedOnceThenAsAWholeThenDeletedAsAWhole() {
        val a = open()
        val create = a.menu(R.id.action_create_event, "createEvent")
        // Spinner position 1 gives a weekly repeat, which is stored as 104 rows, one per
        // occurrence.
        create.requireView().findViewById<Spinner>(R.id.spAlarmPeriods).setSelection(1)
        a.editTitle("createEvent", "Gym")
        waitFor { a.dayTitles() == listOf("Gym") }
        assertEquals(104, dao.getAllUserEvents().size)

        // this occurrence only: it keeps its weekly repeat
        a.clickInDayList(R.id.btnEdit, "confirmEdit")!!.ok(false)
        a.editTitle("editEvent", "Swim")
        waitFor { a.dayTitles() == listOf("Swim") }
        // Only the edited row changed: it kept repeat position 1, and the other 103 rows are still
        // titled Gym.
        assertEquals(listOf(1), dao.getAllUserEvents().filter { it.title == "Swim" }.map { it.alarm_repeat_position })
        assertEquals(103, dao.getAllUserEvents().count { it.title == "Gym" })

        // the whole series is replaced, one row per occurrence
        a.clickInDayList(R.id.btnEdit, "confirmEdit")!!.ok(true)
        val edit = a.supportFragmentManager.findFragmentByTag("editEvent")!!.requireView()
        // Submitting waits until the dialog's start-date field is enabled.
        waitFor { edit.findViewById<TextView>(R.id.tvStartDate).isEnabled }
        a.editTitle("editEvent", "Run")
        waitFor { a.dayTitles() == listOf("Run") }
        val series = dao.getAllUserEvents()
        // The whole series was deleted and rebuilt from the edited event. The Gym and Swim rows
        // are gone, and 104 Run rows remain.
        assertEquals(104, series.size)
        assertTrue(series.all { it.title == "Run" && it.alarm_repeat_position == 1 })

        a.clickInDayList(R.id.btnDelete, "deleteEvent")!!.ok(true)
        waitFor { a.dayTitles().isEmpty() }
        assertTrue(dao.getAllUserEvents().isEmpty())
    }

    @Test
    fun monthPickerShowsThatMonthWithItsEvents() {
        dao.insertAll(listOf(EventEntity.getUserManualEventFrom(
            "Trip", LocalDate.of(2031, 7, 20), null, LocalTime.of(9, 0), null, 0)))
        val a = open()
        val picker = a.menu(R.id.action_pick_month, "pickMonth").dialog as AlertDialog
        val now = LocalDate.now()
        // The picker opens on today's month and year, not on the month being shown.
        assertEquals(now.monthValue to now.year, picker.findViewById<NumberPicker>(R.id.npMonth)!!.value to picker.findViewById<NumberPicker>(R.id.npYear)!!.value)
        picker.findViewById<NumberPicker>(R.id.npMonth)!!.value = 7
        picker.findViewById<NumberPicker>(R.id.npYear)!!.value = 2031
        picker.ok(false)
        assertEquals("July 2031", a.supportActionBar!!.title)
        // With the default ad prefs, the month list uses EventAdapterNoAds. The trip on 20 July
        // 2031 appears there once July's LiveData emits.
        val month = a.findViewById<RecyclerView>(R.id.rvMonthEvents).adapter as EventAdapterNoAds
        waitFor { month.getEvent(0)?.title == "Trip" }
    }

    @Test
    fun selectedDateExtraNewIntentAndTapSelectTheDate() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent("2031-05-17")).setup()
        val bar = controller.get().supportActionBar!!
        // The toolbar title shows the month and year, and the subtitle shows the selected date.
        assertEquals("May 2031" to "17 May 2031", bar.title to bar.subtitle)
        // newIntent goes through onNewIntent, which moves to June and the new date at once.
        controller.newIntent(intent("2031-06-02"))
        assertEquals("June 2031" to "2 June 2031", bar.title to bar.subtitle)
        // The cell found by its date tag selects that day. June is already shown, so only the
        // subtitle changes.
        controller.get().findViewById<View>(R.id.calendarGrid).findViewWithTag<View>(LocalDate.of(2031, 6, 20)).performClick()
        assertEquals("20 June 2031", bar.subtitle)
    }

    @Test
    fun downloadPromptCanWaitAndBackAsksBeforeExit() {
        val a = open()
        // Tapping Not now sets the remind state. Pressing back then opens the exit dialog instead
        // of finishing.
        a.supportFragmentManager.findFragmentByTag("downloadApp")!!.requireView().findViewById<View>(R.id.btnNotNow).performClick()
        assertTrue(CustomizationHelper.isDownloadAppActive(ctx))
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("exit")!!.isAdded)
        assertFalse(a.isFinishing)
    }

    // the process is restarted: the system rebuilds the screen and its dialogs from the saved state
    private fun restore(controller: ActivityController<MainActivity>): MainActivity {
        val state = Bundle()
        // saveInstanceState stores the open dialogs in the bundle before the old activity is torn
        // down.
        controller.saveInstanceState(state).pause().stop().destroy()
        return Robolectric.buildActivity(MainActivity::class.java, intent("2030-03-14")).setup(state).get()
    }

    @Test
    fun createDialogStillSavesWhenRestored() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent("2030-03-14")).setup()
        controller.get().menu(R.id.action_create_event, "createEvent")
        // The create dialog comes back from the saved state and still saves through the new
        // activity.
        val a = restore(controller)
        a.editTitle("createEvent", "Dentist")
        waitFor { a.dayTitles() == listOf("Dentist") }
    }

    @Test
    fun downloadPromptAndEditDialogStillWorkWhenRestored() {
        dao.insertAll(listOf(EventEntity.getUserManualEventFrom(
            "Dentist", LocalDate.of(2030, 3, 14), null, LocalTime.of(9, 0), null, 0)))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent("2030-03-14")).setup()
        controller.get().clickInDayList(R.id.btnEdit, "editEvent")
        val a = restore(controller)
        // This download prompt is the restored one: onCreate shows a new prompt only when there is
        // no saved state.
        a.supportFragmentManager.findFragmentByTag("downloadApp")!!.requireView().findViewById<View>(R.id.btnNotNow).performClick()
        assertTrue(CustomizationHelper.isDownloadAppActive(ctx))
        a.editTitle("editEvent", "Doctor")
        waitFor { a.dayTitles() == listOf("Doctor") }
        assertEquals(listOf("Doctor"), dao.getAllUserEvents().map { it.title })
    }

    @Test
    fun firstDayAndWeekNumberChangesRedrawTheGrid() {
        val grid = open().findViewById<LinearLayout>(R.id.calendarGrid)
        fun row(i: Int) = (grid.getChildAt(i) as LinearLayout).let { r -> (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }
        // With the default Monday start, row 1 puts the 1st in column 4.
        assertEquals("Mon", row(0)[0])
        assertEquals(4, row(1).indexOf("1")) // 1 March 2030 is a Friday

        CustomizationHelper.setFirstDayOfWeek(DayOfWeek.SUNDAY, ctx)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Sun", row(0)[0])
        // A Sunday start moves the 1st to column 5, because the row now begins on 24 February.
        assertEquals(5, row(1).indexOf("1"))

        CustomizationHelper.setShowWeekNumber(true, ctx)
        shadowOf(Looper.getMainLooper()).idle()
        // Week numbers add a leading cell to every row, the header row included.
        assertEquals(8, row(0).size)
        // Week 9 comes first, then five blank cells for 24 to 28 February, then Friday 1 and
        // Saturday 2 March.
        assertEquals(listOf("9", "", "", "", "", "", "1", "2"), row(1))
    }

    @Test
    fun purchaseWithBadSignatureLeavesTheAppUnsubscribed() {
        CustomizationHelper.setAdsPref("app", "banner", 1, "interstitial", 0, ctx)
        val a = open()
        fun monthAdapter() = a.findViewById<RecyclerView>(R.id.rvMonthEvents).adapter
        // A banner setting of 1 with no subscription and no reward gives the ads adapter and one
        // banner view.
        assertTrue(monthAdapter() is EventAdapterWithAds)
        assertEquals(1, a.findViewById<ViewGroup>(R.id.bannerContainer).childCount)

        val json = """{"orderId":"o1","packageName":"com.galberex","productId":"pay_co","purchaseTime":1,
            "purchaseState":0,"purchaseToken":"token","acknowledged":true}"""
        // The purchase arrives with an OK result, yet the subscription pref stays false and the
        // ads adapter remains.
        PlayBillingClient(ctx).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, "YmFkIHNpZ25hdHVyZQ==")))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CustomizationHelper.getSubStatus(ctx))
        assertTrue(monthAdapter() is EventAdapterWithAds)

        // a subscription that is in force takes the ads off the screen
        CustomizationHelper.setSubStatus(true, ctx)
        // The pref change reaches the activity's listener, which rebuilds the banner and the month
        // list.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(monthAdapter() is EventAdapterNoAds)
        assertEquals(0, a.findViewById<ViewGroup>(R.id.bannerContainer).childCount)
    }

    @Test
    fun removeAdsWithoutAStoreOrAnAdStaysUnpaidAndSaysWhy() {
        val a = open()
        val dialog = a.menu(R.id.action_remove_ads, "removeAds").dialog as AlertDialog
        dialog.findViewById<CheckBox>(R.id.cbSubscriptionChecked)!!.isChecked = true
        dialog.findViewById<CheckBox>(R.id.cbRewardedAdChecked)!!.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both paths report asynchronously, so the test waits for the first toast.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // no billing service on this device, and the rewarded ad is not filled
        assertEquals("Failed to connect", ShadowToast.getTextOfLatestToast())
        // Neither the subscription nor the reward was granted.
        assertFalse(CustomizationHelper.getSubStatus(a) || CustomizationHelper.isRewardActive(a))
    }
}
