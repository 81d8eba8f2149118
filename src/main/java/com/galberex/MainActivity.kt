/*
 * Shows one month as a grid of day cells, with two event lists under it: the events of the
 * selected day and the events of the whole month. Every date change goes through selectDate,
 * whether it comes from the launching or new intent, a tapped cell or the month picker. When the
 * month changes, selectDate observes the view model's month query, and each emission redraws the
 * grid and rebinds both lists. Event dialogs report back through the listener methods, which write
 * through the DAO on a background thread; the screen then refreshes only through that same
 * LiveData. Preference callbacks redraw, rebind, swap the ad views or recreate the screen.
 */
package com.galberex

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galberex.activity.SettingsActivity
import com.galberex.adapter.EventAdapterNoAds
import com.galberex.adapter.EventAdapterWithAds
import com.galberex.adapter.EventsAdapter
import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity
import com.galberex.dialog.ConfirmEditEventDialog
import com.galberex.dialog.CreateEventDialog
import com.galberex.dialog.DeleteEventDialog
import com.galberex.dialog.DownloadAppDialog
import com.galberex.dialog.EditEventDialog
import com.galberex.dialog.ExitDialog
import com.galberex.dialog.MonthPickerDialog
import com.galberex.dialog.RemoveAdsDialog
import com.galberex.dialog.SystemOverlayDialog
import com.galberex.sync.AlarmSchedulerService
import com.galberex.util.AdmobHelper
import com.galberex.util.BatteryOptimizationUtil
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.util.CustomizationListener
import com.galberex.util.FormatUtils
import com.galberex.util.PlayBillingClient
import com.galberex.viewmodel.EventViewModel
import com.google.android.gms.ads.OnUserEarnedRewardListener
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.TemporalAdjusters
import org.threeten.bp.temporal.WeekFields

class MainActivity : AppCompatActivity(), CustomizationListener, EventsAdapter.OnEventClickListener,
    DownloadAppDialog.OnClickListener, CreateEventDialog.OnClickListener, EditEventDialog.OnClickListener {

    private lateinit var mCustomizationHelper: CustomizationHelper
    private lateinit var mViewModel: EventViewModel
    private lateinit var mToolbar: Toolbar
    private lateinit var mDayAdapter: EventsAdapter
    /**
     * Null until setupMonthAdapter picks one of the two adapter types from the ad state. It is
     * swapped whenever that state changes, so code that reaches it checks its type first.
     */
    private var mMonthAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    /**
     * The month whose events are observed. It stays uninitialized until the first selectDate,
     * which uses that to start the first observation.
     */
    private lateinit var mMonth: YearMonth
    /**
     * The day drawn in bold and listed in the day list. It is today until an intent or a tap
     * selects another day.
     */
    private var mSelected: LocalDate = LocalDate.now()
    /**
     * The latest emission for mMonth. It is empty until the first emission arrives, so a draw
     * before then shows no event days.
     */
    private var mMonthEvents: List<EventEntity> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views take it.
        setTheme(CustomizationHelper.getCurrentThemeResId(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The toolbar is built in code with its own theme wrapper and put first in the root
        // layout, above the inflated content.
        mToolbar = Toolbar(ContextThemeWrapper(this, CustomizationHelper.getCurrentToolbarThemeResId(this)))
        findViewById<LinearLayout>(R.id.root).addView(mToolbar, 0)
        setSupportActionBar(mToolbar)

        mViewModel = ViewModelProvider(this).get(EventViewModel::class.java)
        mDayAdapter = EventsAdapter(this)
        findViewById<RecyclerView>(R.id.rvDayEvents).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mDayAdapter
        }
        findViewById<RecyclerView>(R.id.rvMonthEvents).layoutManager = LinearLayoutManager(this)
        // The month adapter and the banner must exist before selectDate, because its bindLists
        // fills whichever adapter was chosen.
        setupMonthAdapter()
        setupBanner()
        // The listener is registered here and removed in onDestroy, so preference changes reach
        // only a living activity.
        mCustomizationHelper = CustomizationHelper(this, this)
        mCustomizationHelper.registerPrefListener()
        selectDate(intent)

        // On a restore the fragment manager brings back any dialog that was showing, so the
        // prompts are shown only at first creation. The battery dialog is not shown through
        // supportFragmentManager, so nothing brings it back.
        if (savedInstanceState == null) {
            if (!CustomizationHelper.isDownloadAppActive(this)) {
                DownloadAppDialog.getInstance(this).show(supportFragmentManager, "downloadApp")
            }
            BatteryOptimizationUtil.getBatteryOptimizationDialog(this)?.show()
        }
    }

    override fun onDownloadClick() {
        // Opens a market: URI that names the package held in the new_app_package string.
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + getString(R.string.new_app_package))))
    }

    override fun onRemindClick() = CustomizationHelper.setRemindDownloadApp(this)

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps the new intent as the activity's intent, and its selectedDate extra is
        // applied at once.
        setIntent(intent)
        selectDate(intent)
    }

    override fun onDestroy() {
        // Pairs with registerPrefListener in onCreate. The ads adapter, if it is in use, is
        // cleared as well.
        mCustomizationHelper.unregisterPrefListener()
        (mMonthAdapter as? EventAdapterWithAds)?.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The exit dialog replaces the normal back action while the preference asks for it;
        // otherwise the activity finishes as usual.
        if (CustomizationHelper.shouldShowExitDialog(this)) {
            ExitDialog.getInstance().show(supportFragmentManager, "exit")
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_create_event -> CreateEventDialog.getInstance(mSelected, this).show(supportFragmentManager, "createEvent")
            R.id.action_pick_month -> MonthPickerDialog.getInstance(object : MonthPickerDialog.OnClickListener {
                // The chosen month opens on its first day. Picking 7 and 2031 selects 1 July 2031
                // and starts observing July.
                override fun onSubmit(month: Int, year: Int) = selectDate(YearMonth.of(year, month).atDay(1))
            }).show(supportFragmentManager, "pickMonth")
            R.id.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.action_remove_ads -> RemoveAdsDialog.getInstance(object : RemoveAdsDialog.OnClickListener {
                override fun onSubmit(removeAds: Boolean, watchVideoAd: Boolean) {
                    // Both choices may be ticked, and each is acted on independently. Text from
                    // the billing callback is shown as a long toast.
                    if (removeAds) PlayBillingClient.getInstance(application).buySubscription(this@MainActivity) {
                        Toast.makeText(this@MainActivity, it, Toast.LENGTH_LONG).show()
                    }
                    // The reward is recorded only inside the earned-reward callback.
                    if (watchVideoAd) AdmobHelper.getInstance(this@MainActivity).showRewardedAd(this@MainActivity,
                        OnUserEarnedRewardListener { CustomizationHelper.setRewardWatched(this@MainActivity) })
                }
            }).show(supportFragmentManager, "removeAds")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSubmit(event: EventEntity) {
        // The event is expanded into its occurrences, and all of them are inserted off the main
        // thread. The screen updates when the month LiveData emits.
        inBackground { it.insertAll(EventEntity.getRecurringEventsFrom(event)) }
        // below Android 10 the alarm screen is started over other apps
        if (event.isAlarmSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
            // canDrawOverlays exists from API 23, so the prompt is limited to API 23 through 28.
            // It appears only for events with an alarm, and only when the overlay permission is
            // missing.
            SystemOverlayDialog().show(supportFragmentManager, "overlay")
        }
    }

    override fun onEditEvent(event: EventEntity, position: Int) {
        // A recurring event first asks whether the edit covers the whole series. A single event
        // goes straight to the edit dialog with updateAll false.
        if (event.isRecurring) {
            ConfirmEditEventDialog.getInstance(true, object : ConfirmEditEventDialog.OnClickListener {
                override fun onSubmit(updateAll: Boolean) = editEvent(event, updateAll)
            }).show(supportFragmentManager, "confirmEdit")
        } else {
            editEvent(event, false)
        }
    }

    private fun editEvent(event: EventEntity, updateAll: Boolean) {
        // updateAll is true only when it came through the confirmation dialog, and that dialog is
        // shown only for recurring events.
        EditEventDialog(event, updateAll, this).show(supportFragmentManager, "editEvent")
    }

    override fun onSubmit(event: EventEntity?, updateAll: Boolean) {
        // A null event from the dialog is ignored, and nothing is written.
        if (event == null) return
        inBackground { dao ->
            if (updateAll) {
                // the series is replaced: each new occurrence gets its own row
                dao.deleteAllRecurringEventsBy(event.repeat_event_id!!)
                // The id of the edited row is dropped because that row was just deleted along with
                // the rest of its series.
                event.event_id = null
                dao.insertAll(EventEntity.getRecurringEventsFrom(event))
            } else {
                // Only this row changes; the other occurrences keep their values.
                dao.update(event)
            }
        }
    }

    override fun onDeleteEvent(event: EventEntity, position: Int) {
        // The dialog is told whether the event recurs. deleteAll then removes every row that
        // shares its repeat_event_id; otherwise only this row is removed.
        DeleteEventDialog.getInstance(event.isRecurring, object : DeleteEventDialog.OnClickListener {
            override fun onSubmit(deleteAll: Boolean) = inBackground { dao ->
                if (deleteAll) dao.deleteAllRecurringEventsBy(event.repeat_event_id!!) else dao.deleteSingleEvent(event)
            }
        }).show(supportFragmentManager, "deleteEvent")
    }

    // DB work off the main thread, then the alarms (and the widget) are rescheduled
    private fun inBackground(work: (EventDAO) -> Unit) = Thread {
        // Each call starts its own thread. The rescheduling is started on that thread only after
        // the DAO work has returned.
        work(DBHelper.getInstance(this).DB.eventDAO())
        AlarmSchedulerService.startService(this)
    }.start()

    /**
     * The extra is read as an ISO date such as 2031-05-17, and today is selected when the extra is
     * missing. LocalDate.parse throws on text in any other form.
     */
    private fun selectDate(intent: Intent?) =
        selectDate(intent?.getStringExtra("selectedDate")?.let { LocalDate.parse(it) } ?: LocalDate.now())

    private fun selectDate(date: LocalDate) {
        mSelected = date
        // A new observation starts only when the month changes. A tap inside the shown month, such
        // as 20 June while June is shown, only redraws.
        if (!::mMonth.isInitialized || YearMonth.from(date) != mMonth) {
            mMonth = YearMonth.from(date)
            mViewModel.clearPreviousObservers(this)
            // Each emission replaces mMonthEvents and redraws the grid and both lists. If
            // getEventsForMonth returns null, nothing is observed.
            mViewModel.getEventsForMonth(mMonth)?.observe(this) {
                mMonthEvents = it
                drawGrid()
                bindLists()
            }
        }
        // Drawing runs at once, before any emission, so the new date appears in bold and in the
        // toolbar straight away. The events follow when the LiveData delivers them.
        drawGrid()
        bindLists()
    }

    private fun drawGrid() {
        // All styling is read from preferences on every call. That is why the style callbacks
        // below only need to call drawGrid.
        val background = CustomizationHelper.getBackgroundColor(this)
        val font = CustomizationHelper.getFontColor(this)
        val firstDay = CustomizationHelper.getFirstDayOfWeek(this)
        val showWeeks = CustomizationHelper.getShowWeekNumber(this)
        val eventColor = CustomizationHelper.getEventColor(this)
        val alarmedEventColor = CustomizationHelper.getAlarmedEventColor(this)
        mToolbar.setBackgroundColor(background)
        mToolbar.setTitleTextColor(font)
        mToolbar.setSubtitleTextColor(font)
        // The title is the capitalised month name and the year, such as "July 2031". The subtitle
        // is the selected date in the toolbar pattern and the current locale.
        supportActionBar?.title = FormatUtils.firstLetterUpperCase(FormatUtils.getMonthName(mMonth.month)) + " " + mMonth.year
        supportActionBar?.subtitle = mSelected.format(
            DateTimeFormatter.ofPattern(FormatUtils.getToolbarDateFormatPattern(), Constants.currentLocale))
        findViewById<FrameLayout>(R.id.calendarFrame).setBackgroundColor(background)
        findViewById<ImageView>(R.id.ivBackground).setImageURI(CustomizationHelper.getBackgroundImage(this))

        val grid = findViewById<LinearLayout>(R.id.calendarGrid)
        // The grid is rebuilt from scratch on every call. Row 0 holds the weekday names, with an
        // empty cell first when week numbers are on.
        grid.removeAllViews()
        var row = addRow(grid)
        if (showWeeks) addCell(row, "", font)
        for (i in 0L..6L) addCell(row, firstDay.plus(i).getDisplayName(TextStyle.SHORT, Constants.currentLocale), font)
        // Starts on the last firstDay on or before the 1st. For March 2030 with Monday first, 1
        // March is a Friday, so the first row begins on 25 February and the 1 lands in column 4.
        var day = mMonth.atDay(1).with(TemporalAdjusters.previousOrSame(firstDay))
        // Adds one row per week until the row start passes the month's last day. Each row always
        // has seven day cells, with blanks for days outside the month.
        while (!day.isAfter(mMonth.atEndOfMonth())) {
            row = addRow(grid)
            // The week number uses firstDay as the start of the week and a minimum of 4 days in
            // the first week. With Sunday first, the row starting on 24 February 2030 is week 9.
            if (showWeeks) addCell(row, day.get(WeekFields.of(firstDay, 4).weekOfWeekBasedYear()).toString(), font)
            for (i in 0..6) {
                val date = day
                day = day.plusDays(1)
                // Days outside the month get a blank cell with no tag and no click handler. day
                // still advances, so the columns stay aligned.
                if (YearMonth.from(date) != mMonth) {
                    addCell(row, "", font)
                    continue
                }
                val cell = addCell(row, date.dayOfMonth.toString(), font)
                // The date is stored as the cell's tag, so the cell can be found by its date
                // through findViewWithTag.
                cell.tag = date
                val events = eventsOn(date)
                // Any event on the day colours the cell. If at least one of those events has an
                // alarm set, the alarmed colour is used.
                if (events.isNotEmpty()) cell.setBackgroundColor(if (events.any { it.isAlarmSet }) alarmedEventColor else eventColor)
                if (date == mSelected) cell.setTypeface(cell.typeface, Typeface.BOLD)
                cell.setOnClickListener { selectDate(date) }
            }
        }
    }

    private fun addRow(grid: LinearLayout) = LinearLayout(this).also { grid.addView(it) }

    private fun addCell(row: LinearLayout, text: String, color: Int) = TextView(this).also {
        it.text = text
        it.gravity = Gravity.CENTER
        it.setTextColor(color)
        it.setPadding(0, 8, 0, 8)
        // A width of 0 with weight 1 makes every cell in a row share the width equally, so an
        // 8-cell row with week numbers has narrower cells. The padding is in pixels.
        row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * An event counts for a date when start_date <= date <= end_date, with both ends inclusive. A
     * null start or end makes the comparison null, which is not false, so such an event never
     * matches.
     */
    private fun eventsOn(date: LocalDate) =
        mMonthEvents.filter { it.start_date?.isAfter(date) == false && it.end_date?.isBefore(date) == false }

    private fun bindLists() {
        // Both adapters get fresh ArrayList copies. The day list is filtered to mSelected, while
        // the month list gets all of mMonthEvents.
        mDayAdapter.setEvents(ArrayList(eventsOn(mSelected)))
        // Each of the two adapter types has its own branch. While mMonthAdapter is still null,
        // nothing happens.
        when (val adapter = mMonthAdapter) {
            is EventAdapterWithAds -> adapter.setEvents(ArrayList(mMonthEvents))
            is EventAdapterNoAds -> adapter.setEvents(ArrayList(mMonthEvents))
        }
    }

    // ads are on while not subscribed, no reward is active and the banner is enabled
    private fun setupMonthAdapter() {
        (mMonthAdapter as? EventAdapterWithAds)?.clear()
        // A subscribed user, for example, gets EventAdapterNoAds whatever the banner setting is.
        mMonthAdapter = if (!CustomizationHelper.getSubStatus(this) && !CustomizationHelper.isRewardActive(this) &&
            CustomizationHelper.isBannerEnabled(this)) EventAdapterWithAds(this, this) else EventAdapterNoAds(this, this)
        findViewById<RecyclerView>(R.id.rvMonthEvents).adapter = mMonthAdapter
        // The new adapter starts empty, so it is filled at once from the current mMonthEvents.
        bindLists()
    }

    private fun setupBanner() {
        val container = findViewById<FrameLayout>(R.id.bannerContainer)
        // Any earlier banner is removed first. The helper may return null, which leaves the
        // container empty.
        container.removeAllViews()
        // The banner width is the screen width converted from pixels to dp.
        AdmobHelper.getInstance(this).getBannerView(FormatUtils.pxToDp(resources.displayMetrics.widthPixels), this)?.let {
            // the helper keeps one banner for every screen
            (it.parent as? ViewGroup)?.removeView(it)
            // A view can have only one parent, so it is detached from the earlier container before
            // it is added here.
            container.addView(it)
        }
    }

    private fun refreshAds() {
        // The banner and the month list are both rebuilt, because both depend on the same ad
        // state.
        setupBanner()
        setupMonthAdapter()
    }

    override fun onSubStatusChanged(isSubscribed: Boolean) = refreshAds()
    override fun onRewardWatchedStatusChanged(isRewardActive: Boolean) = refreshAds()
    override fun onAdmobPrefsChanged() {
        // The changed ad prefs are handed to AdmobHelper before the views are rebuilt from it.
        AdmobHelper.getInstance(this).updateAdmobPrefs(this)
        refreshAds()
    }
    /**
     * Style changes only need a redraw, because drawGrid reads every colour and week setting
     * itself.
     */
    override fun onBackgroundColorChanged(color: Int) = drawGrid()
    override fun onTextColorChanged(color: Int) = drawGrid()
    override fun onShowWeekNumberChanged(show: Boolean) = drawGrid()
    override fun onFirstWeekDayChanged(day: DayOfWeek) = drawGrid()
    override fun onBackgroundImageChanged(uri: Uri?) = drawGrid()
    /**
     * A time-format change affects only the list rows, not the grid.
     */
    override fun onTimeFormatChanged() = bindLists()
    /**
     * recreate runs onCreate again, where setTheme applies the current theme.
     */
    override fun onTextFontChanged(font: String) = recreate()

    // event days in the grid are drawn in the event colour as well
    override fun onEventColorChanged(color: Int) {
        drawGrid()
        bindLists()
    }
}
