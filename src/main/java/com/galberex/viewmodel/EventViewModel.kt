/*
 * Exposes event rows from the database as LiveData obtained through DBHelper's DAO. The user-event
 * query is built once and cached. Each month or all-events request replaces the shared
 * mEventsForMonth field, so clearPreviousObservers and allEventsForCurrentMonth act on whichever
 * query was requested last.
 */
package com.galberex.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import org.threeten.bp.YearMonth

class EventViewModel(application: Application) : AndroidViewModel(application) {
    private var mEventsForMonth: LiveData<List<EventEntity>>? = null
    private var mUserEvents: LiveData<List<EventEntity>>? = null

    fun getUserEvents(): LiveData<List<EventEntity>>? {
        // If any link in the DBHelper chain yields null, the field stays null and the query is
        // tried again on the next call.
        if (mUserEvents == null) {
            mUserEvents = DBHelper.getInstance(getApplication())
                ?.getDB()
                ?.eventDAO()?.getUserEvent()
        }
        return mUserEvents
    }

    fun getEventsForMonth(month: YearMonth): LiveData<List<EventEntity>>? {
        val eventDAO = DBHelper.getInstance(getApplication())
            ?.getDB()
            ?.eventDAO()
        val dStart = month.atDay(1)
        // The end is one day past the month, e.g. March 2024 gives 1 March to 1 April.
        val dEnd = month.atEndOfMonth().plusDays(1)
        mEventsForMonth = eventDAO?.getAllForPeriod(dStart, dEnd)
        return mEventsForMonth
    }

    fun clearPreviousObservers(owner: LifecycleOwner) {
        // To detach the old query, call this before requesting a new month, because the field is
        // then overwritten.
        if (mEventsForMonth !== null)
            mEventsForMonth?.removeObservers(owner)
    }

    val allEventsForCurrentMonth: List<EventEntity>?
        get() {
            // This is null until a query has been requested and has emitted a value.
            return mEventsForMonth?.value
        }

    val allEvents: LiveData<List<EventEntity>>?
        get() {
            val eventDAO = DBHelper.getInstance(getApplication())
                ?.getDB()
                ?.eventDAO()
            mEventsForMonth = eventDAO?.getAll()
            return mEventsForMonth
        }
}
