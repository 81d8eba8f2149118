/*
 * Shows a list of events as rows, each with a date-prefixed title, an alarm icon and edit and
 * delete buttons, and passes button taps to a listener. setEvents swaps in a new backing list and
 * redraws every row. The first view holder creation builds one typeface from the font preference,
 * and every row reuses it. Each holder's bind call sets icon and button visibility from the
 * event's flags.
 */
package com.galberex.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.galberex.R
import com.galberex.database.EventEntity
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils

class EventAdapterNoAds(context: Context, listener: EventsAdapter.OnEventClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mData: ArrayList<EventEntity> = ArrayList()
    private val mContext: Context = context
    private var mDefaultTypeface: Typeface? = null
    private var mListener: EventsAdapter.OnEventClickListener? = listener

    /**
     * Returns null instead of throwing when the position is out of range, for example position 5
     * in a 3-item list.
     */
    fun getEvent(position: Int): EventEntity? {
        return if (position in mData.indices) {
            mData[position]
        } else {
            null
        }
    }

    /**
     * Stores the given list itself rather than a copy, then redraws all rows because no finer
     * change notice is sent.
     */
    fun setEvents(data: ArrayList<EventEntity>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Built only once, from the first parent's context, so later changes to the font
        // preference do not reach rows made by this adapter.
        if (mDefaultTypeface == null) {
            mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.NORMAL)
        }
        val itemView = inflater.inflate(R.layout.edit_event_list_item, parent, false)
        return EventViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions at or past the list end are skipped, so that row keeps whatever it last
        // showed.
        if (position < mData.size) {
            val event = mData[position]
            populateEventView(event, holder as EventViewHolder)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return EVENT_VIEW_TYPE
    }

    private fun populateEventView(event: EventEntity, viewHolder: EventViewHolder) {
        viewHolder.bind(event)
    }
    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val eventTitle: TextView? = itemView.findViewById(R.id.eventTitle)
        private val btnEdit: AppCompatImageButton? = itemView.findViewById(R.id.btnEdit)
        private val btnDelete: AppCompatImageButton? = itemView.findViewById(R.id.btnDelete)
        private val ivAlarm: ImageView? = itemView.findViewById(R.id.ivAlarm)

        init {
            btnEdit?.setOnClickListener {
                // The position is read when the click happens, so it matches where the row sits at
                // that moment rather than where it was first bound.
                val event = mData[adapterPosition]
                mListener?.onEditEvent(event, adapterPosition)
            }

            btnDelete?.setOnClickListener {
                val event = mData[adapterPosition]
                mListener?.onDeleteEvent(event, adapterPosition)
            }
        }

        fun bind(event: EventEntity) {
            val dateTime = FormatUtils.getDateTimeTextFor(event, "d MMM yyyy", mContext)
            // The alarm icon shows only for user events that have an alarm set, and every other
            // event hides it.
            if (event.isUserEvent) {
                if (event.isAlarmSet) {
                    ivAlarm?.visibility = View.VISIBLE
                } else {
                    ivAlarm?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
            }

            // With the "d MMM yyyy" pattern the title reads as a day, a short month name and a
            // four-digit year, then a colon and the event title.
            eventTitle?.text = "$dateTime: ${event.title}"
            eventTitle?.typeface = mDefaultTypeface

            // User events show both buttons, Google events show only delete, and all other events
            // show neither.
            if (event.isUserEvent) {
                btnEdit?.visibility = View.VISIBLE
                btnDelete?.visibility = View.VISIBLE
            } else {
                if (event.isGoogleEvent) {
                    btnEdit?.visibility = View.GONE
                    btnDelete?.visibility = View.VISIBLE
                } else {
                    btnEdit?.visibility = View.GONE
                    btnDelete?.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * getItemViewType returns this value for every position, so all rows share one layout.
         */
        const val EVENT_VIEW_TYPE = 0
    }
}
