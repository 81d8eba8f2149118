/*
 * Checks the rows that CalendarWidgetService's view factory builds and what CalendarWidget's
 * update does. rows() creates the service, calls the factory's onCreate and inflates each
 * RemoteViews to read text and colour. Rows show today's events without a date, then the month's
 * name, then the month's events with their dates. An empty section shows "No events". The last
 * test adds a widget through the shadow AppWidgetManager and checks its header, its click and the
 * alarm that refreshes it at the next midnight.
 */
package com.galberex.widget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galberex.LaunchActivity
import com.galberex.R
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalendarWidgetTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val dao = DBHelper.getInstance(ctx).getDB().eventDAO()

    @Before
    fun clearDb() = DBHelper.getInstance(ctx).DB.clearAllTables()

    private fun rows(): List<TextView> {
        val service = Robolectric.buildService(CalendarWidgetService::class.java).create().get()
        val factory = service.onGetViewFactory(Intent())
        factory.onCreate()
        // Each row inflates to a bare TextView, so text and colour are read straight off it.
        return (0 until factory.count).map { factory.getViewAt(it)!!.apply(ctx, FrameLayout(ctx)) as TextView }
    }

    @Test
    fun listShowsTodayThenTheMonthsEvents() {
        val today = LocalDate.now()
        // another day of this month, later when there is one
        val other = if (today.dayOfMonth < today.lengthOfMonth()) today.plusDays(1) else today.minusDays(1)
        dao.insert(EventEntity.getHolidayEventFrom(7, "Flag Day", today, today))
        dao.insert(EventEntity.getGoogleCalendarEventFrom(3, "Team call", today.atTime(11, 0), false, false))
        dao.insert(EventEntity.getUserManualEventFrom("Dentist", today, today, LocalTime.of(9, 30), LocalTime.of(9, 0), 0))
        dao.insert(EventEntity.getUserManualEventFrom("Gym", other, other, LocalTime.of(18, 15), null, 0))

        val rows = rows()
        // For example, March 10 formats as "10 Mar" in an English locale.
        val d = DateTimeFormatter.ofPattern("d MMM", Locale.getDefault())
        // sorted by alarm (else event) time: holiday 01:01, Google 08:00 (its default alarm, no time shown), Dentist 09:00
        val todays = listOf("${today.format(d)}: Flag Day", "${today.format(d)}: Team call", "${today.format(d)}, 09:00: Dentist")
        val gym = "${other.format(d)}, 18:15: Gym"
        // Today's events appear again in the month section. When today is the month's last day,
        // the other day is yesterday and the Gym row comes before today's rows.
        assertEquals(
            listOf("Flag Day", "Team call", "09:00: Dentist", today.month.getDisplayName(TextStyle.FULL, Locale.getDefault())) +
                (if (other > today) todays + gym else listOf(gym) + todays),
            rows.map { it.text.toString() })
        // The three today rows are coloured by kind: holiday, Google event, manual event.
        val colors = listOf(R.color.adminEventTextColor, R.color.sync_event_color, R.color.blue).map { ctx.getColor(it) }
        assertEquals(colors, rows.take(3).map { it.currentTextColor })
        // Gym's row, a manual event shown only in the month section, is expected golden rather
        // than the blue of Dentist's today row.
        assertEquals(ctx.getColor(R.color.golden), rows.single { it.text.endsWith("Gym") }.currentTextColor)
    }

    @Test
    fun emptyMonthShowsNoEventsRowsAndEventsCarriedOverShowToday() {
        val today = LocalDate.now()
        val month = today.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
        // An empty table gives a "No events" row in each section.
        assertEquals(listOf("No events", month, "No events"), rows().map { it.text.toString() })

        // started last month: today's rows only, not the month's
        val start = today.withDayOfMonth(1).minusDays(1)
        dao.insert(EventEntity.getUserManualEventFrom("Trip", start, today, LocalTime.of(10, 0), null, 0))
        dao.insert(EventEntity.getUserManualEventFrom("Course", start, today, LocalTime.of(12, 0), null, 0))
        // Such events show in today's section only, which leaves the month section empty.
        assertEquals(listOf("10:00: Trip", "12:00: Course", month, "No events"), rows().map { it.text.toString() })
    }

    @Test
    fun onUpdateShowsTodayAndSchedulesTheMidnightUpdate() {
        val widgets = shadowOf(AppWidgetManager.getInstance(ctx))
        // createWidget runs the provider's onUpdate for the new widget.
        val id = widgets.createWidget(CalendarWidget::class.java, R.layout.widget_layout)
        val view = widgets.getViewFor(id)
        // The header reads like "Tuesday, 10 Mar" in an English locale.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMM", Locale.getDefault())),
            view.findViewById<TextView>(R.id.tvTodayText).text.toString())
        view.findViewById<View>(R.id.widgetRoot).performClick()
        assertEquals(LaunchActivity::class.java.name, shadowOf(ctx).nextStartedActivity.component?.className)

        // Exactly one alarm must be scheduled.
        val alarm = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        val midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Dividing and multiplying by 1000 drops the milliseconds, so a trigger at midnight plus
        // 250 ms still matches midnight.
        assertEquals(midnight, alarm.triggerAtTime / 1000 * 1000)
        val update = shadowOf(alarm.operation).savedIntent
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.action)
        assertEquals(CalendarWidget::class.java.name, update.component?.className)
        // The update names only this widget's id.
        assertArrayEquals(intArrayOf(id), update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
    }
}
