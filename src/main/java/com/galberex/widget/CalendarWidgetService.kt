/*
 * Feeds the widget's event list. The factory loads today's events and the current month's events
 * from the database, sorts both by event time, and turns adapter positions into rows. The list
 * holds today's events (or one "no events" row), then a month-name header, then the month's events
 * (or one "no events" row). getCount and getViewAt both derive this layout from the two list
 * sizes, so they must change together. Data and colours reload in onCreate and in each
 * onDataSetChanged, which the widget triggers through notifyAppWidgetViewDataChanged.
 */
package com.galberex.widget

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.galberex.R
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import kotlin.math.max
import kotlin.math.min

class CalendarWidgetService: RemoteViewsService() {

    companion object {
        const val TAG = "CalendarWidgetService"
    }

    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        Log.d(TAG, "onGetViewFactory")
        // The intent, and with it the widget id, is not read, so every instance shows the same
        // rows.
        return CalendarRemoteViewsFactory(this)
    }

    /**
     * Inner so that it can call the service's getString and pass the service as the Context for
     * time formatting.
     */
    inner class CalendarRemoteViewsFactory(private val context: Context):RemoteViewsFactory{
        private var mData: List<EventEntity>?=null
        private var mEventsColor: Int
        private var mAlarmedEventsColor: Int
        private var mPrimaryColor: Int
        private var mTodayData:List<EventEntity>?=null
        private val dtfTime = DateTimeFormatter.ofPattern("hh:mm a")
        /**
         * The month abbreviation follows Constants.currentLocale; dtfDateStart prints only the day
         * and a dash, for ranges inside one month.
         */
        private val dtfDate = DateTimeFormatter.ofPattern("d MMM", Constants.currentLocale)
        private val dtfDateStart = DateTimeFormatter.ofPattern("d -")

        /**
         * Colours are read here and again on every reload in updateEventsData, so a customisation
         * change shows after the next data refresh.
         */
        init {
            mEventsColor = CustomizationHelper.getEventColor(context)
            mAlarmedEventsColor = CustomizationHelper.getAlarmedEventColor(context)
            mPrimaryColor = CustomizationHelper.getBackgroundColor(context)
        }

        override fun onCreate() {
            updateEventsData()
        }

        override fun onDataSetChanged() {
            Log.d(TAG, "onDataSetChanged")
            updateEventsData()
        }

        private fun updateEventsData(){
            val today = LocalDate.now()
            val currentYearMonth = YearMonth.of(today.year, today.month)
            val dbHelper = DBHelper.getInstance(context)
            // If DBHelper or its database is null, both lists become null and the widget shows the
            // two "no events" rows.
            val eventDAO = dbHelper?.getDB()?.eventDAO()
            mTodayData = eventDAO?.getAllForTodaySync(today)
            // For March the bounds passed are 1 March and 1 April, the day after the month's end.
            mData = eventDAO?.getAllForPeriodSync(currentYearMonth.atDay(1), currentYearMonth.atEndOfMonth().plusDays(1))
            mTodayData = mTodayData?.sortedWith(EventEntity.getEventTimeComparator())
            mData = mData?.sortedWith(EventEntity.getEventTimeComparator())
            mEventsColor = CustomizationHelper.getEventColor(context)
            mAlarmedEventsColor = CustomizationHelper.getAlarmedEventColor(context)
            mPrimaryColor = CustomizationHelper.getBackgroundColor(context)
        }

        override fun onDestroy() {}

        override fun getCount(): Int {
            val todayEventsCount = mTodayData?.size?:0
            val allEventsCount = mData?.size?:0
            // With 2 events today and 3 this month, this gives 2 + (3 + 1) = 6 rows, the +1 being
            // the header. With no events at all, it gives 1 + 2 = 3 rows: empty, header, empty.
            return if(todayEventsCount > 0) todayEventsCount + (if(allEventsCount > 0) allEventsCount+1 else 2) else 1 + (if(allEventsCount > 0) allEventsCount+1 else 2)
        }

        override fun getViewAt(adapterPosition: Int): RemoteViews? {
            val todaySize = mTodayData?.size ?: 0
            val monthSize = mData?.size ?: 0
            // Rows: today's events (or one empty row), month header, month events (or one empty row)
            val todayEventsCount = if(todaySize > 0) todaySize else 1
            // Counts the header as well, so monthSize 0 still yields the header plus one empty
            // row.
            val allEventsCount = if(monthSize > 0) monthSize + 1 else 2
            return when {
                adapterPosition < todayEventsCount -> {
                    if (todaySize == 0)
                        getEmptyItemView()
                    else
                        getTodayItemView(adapterPosition)
                }
                // With 2 events today the header sits at position 2, and positions 3 to 5 map to
                // month indices 0 to 2 in getMonthEvent.
                adapterPosition - todayEventsCount == 0 -> {
                    getMonthHeaderView()
                }
                monthSize == 0 -> {
                    getEmptyItemView()
                }
                else -> {
                    getMonthItemView(adapterPosition, todayEventsCount, allEventsCount)
                }
            }
        }

        private fun getMonthHeaderView(): RemoteViews {
            val rv = RemoteViews("com.galberex", R.layout.widget_header_item)
            val today = LocalDate.now()
            val monthName = today.month
            val fontColor = CustomizationHelper.getFontColor(context)
            rv.setTextViewText(R.id.tvHeaderTitle, FormatUtils.getMonthName(monthName))
            rv.setTextColor(R.id.tvHeaderTitle, fontColor)
            rv.setInt (R.id.tvHeaderTitle, "setBackgroundColor", mPrimaryColor)
            return rv
        }

        /**
         * Returns the "Error" row when getTodayEvent yields null, which happens when mTodayData is
         * null.
         */
        private fun getTodayItemView(adapterPosition: Int): RemoteViews?{
            val containsRiseAlarm: Boolean
            val event = getTodayEvent(adapterPosition)
            if(event!==null){
                // A Google event whose alarm is set at exactly 08:00 gets the plain event colour
                // and no time prefix.
                containsRiseAlarm = event.isGoogleEvent && event.isAlarmSet && event.alarm_time == LocalTime.of(8,0)
                val rv:RemoteViews = when {
                    event.isHolidayEvent -> RemoteViews("com.galberex", R.layout.widget_list_item_holiday)
                    event.isGoogleEvent || event.isBirthdayEvent -> RemoteViews("com.galberex", R.layout.widget_list_item_imported)
                    else -> {
                        RemoteViews("com.galberex", R.layout.widget_list_item).apply {
                            if(event.isAlarmSet && !containsRiseAlarm)
                                setTextColor(R.id.tvEventTitle, mAlarmedEventsColor)
                            else
                                setTextColor(R.id.tvEventTitle, mEventsColor)
                        }
                    }
                }
                // Holidays and birthdays show only their title. Other rows prefix the alarm time,
                // falling back to the event time, as "<time>: title".
                val timeStr = if((event.isHolidayEvent || event.isBirthdayEvent) || containsRiseAlarm){
                    ""
                }else{
                    val eventTime = event.alarm_time?:event.event_time
                    "${FormatUtils.getFormattedTime(eventTime,this@CalendarWidgetService)}: "
                }
                val title = "$timeStr${event.title?:""}"
                rv.setTextViewText(R.id.tvEventTitle, title)
                return rv
            }
            return getErrorItemView()
        }

        private fun getMonthItemView(adapterPosition: Int,todayEventsCount:Int, allEventsCount:Int): RemoteViews?{
            var containsRiseAlarm: Boolean?
            val event = getMonthEvent(adapterPosition,todayEventsCount, allEventsCount)
            if(event!==null){
                containsRiseAlarm = event.isGoogleEvent && event.isAlarmSet && event.alarm_time == LocalTime.of(8,0)
                val rv:RemoteViews = when {
                    event.isHolidayEvent -> RemoteViews("com.galberex", R.layout.widget_list_item_holiday)
                    event.isGoogleEvent || event.isBirthdayEvent -> RemoteViews("com.galberex", R.layout.widget_list_item_imported)
                    else -> {
                        RemoteViews("com.galberex", R.layout.widget_list_item).apply {
                            if(event.isAlarmSet && !containsRiseAlarm!!)
                                setTextColor(R.id.tvEventTitle, mAlarmedEventsColor)
                            else
                                setTextColor(R.id.tvEventTitle, mEventsColor)
                        }
                    }
                }
                var dateStr =""
                // Multi-day events in one month read "3 - 5 Mar", and those across months read "28
                // Feb - 2 Mar". Single-day events, and events with no end date, show only the
                // start, e.g. "3 Mar".
                if(event.end_date!==null && event.end_date != event.start_date) {
                    val startMonth = event.start_date?.monthValue
                    val endMonth = event.end_date?.monthValue
                    dateStr = if (startMonth == null || endMonth == null) {
                        event.start_date?.format(dtfDate) ?: ""
                    } else if (startMonth == endMonth) {
                        "${event.start_date?.format(dtfDateStart)} ${event.end_date?.format(dtfDate)}"
                    }else{
                        "${event.start_date?.format(dtfDate)} - ${event.end_date?.format(dtfDate)}"
                    }
                }else{
                    dateStr = event.start_date?.format(dtfDate) ?: ""
                }
                val timeStr = if((event.isHolidayEvent || event.isBirthdayEvent) || (containsRiseAlarm!==null && containsRiseAlarm)){
                    ""
                }else{
                    val eventTime = event.alarm_time?:event.event_time
                    ", ${FormatUtils.getFormattedTime(eventTime,this@CalendarWidgetService)}"
                }
                // The final text is the date, an optional ", <time>", then ": title", e.g. "3 Mar,
                // <time>: Lunch".
                val title = "$dateStr$timeStr: ${event.title?:""}"
                rv.setTextViewText(R.id.tvEventTitle, title)
                return rv
            }
            return getErrorItemView()
        }

        private fun getEmptyItemView(): RemoteViews? {
            val rv = RemoteViews("com.galberex", R.layout.widget_list_item)
            // Uses the plain layout and sets no colour, so the layout's own text colour applies.
            rv.setTextViewText(R.id.tvEventTitle, getString(R.string.no_events))
            return rv
        }

        private fun getErrorItemView(): RemoteViews? {
            val rv = RemoteViews("com.galberex", R.layout.widget_list_item)
            rv.setTextViewText(R.id.tvEventTitle, "Error")
            return rv
        }

        private fun getTodayEvent(adapterPosition: Int): EventEntity? {
            val sizeOfTodayEvents = mTodayData?.size?:0
            val lastPosition = if(sizeOfTodayEvents <= 0) 0 else sizeOfTodayEvents-1
            // Clamps the position into the list's index range. getViewAt only calls this when
            // today's list is non-empty.
            val checkedPosition = min(lastPosition, max(0, adapterPosition))
            return mTodayData?.get(checkedPosition)
        }

        private fun getMonthEvent(adapterPosition: Int, todayEventsCount: Int, allEventsCount: Int): EventEntity? {
            // Subtracts the today rows and the header, so with todayEventsCount 2, position 3
            // becomes index 0.
            var checkedPosition = adapterPosition - todayEventsCount - 1
            checkedPosition = when {
                checkedPosition < 0 -> 0
                checkedPosition >= allEventsCount -> allEventsCount-1
                else -> checkedPosition
            }
            return mData?.get(checkedPosition)
        }

        override fun getLoadingView(): RemoteViews? {
            // The host shows this layout in place of a row until getViewAt returns.
            return RemoteViews("com.galberex", R.layout.widget_loading_view)
        }

        override fun getViewTypeCount(): Int {
            // Rows are built from four layouts: plain, holiday, imported and header.
            return 4
        }

        override fun getItemId(position: Int): Long {
            // Ids are row positions, so the same event can get a different id after a reload, as
            // hasStableIds reports.
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }
    }
}
