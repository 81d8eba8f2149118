/*
 * Shows a list of EventEntity rows in a RecyclerView, one event_item layout per row, and passes
 * edit and delete taps to an optional OnEventClickListener. The adapter owns the list that
 * getItemCount, onBindViewHolder and the holder's click handlers all read. setEvents, resetEvents
 * and removeEvent change that list, and each then makes the matching notify call.
 * onCreateViewHolder builds a normal and a bold typeface once from the font preference. bind then
 * sets each row's text, visibility, color and typeface from the event's user, alarm, holiday, sync
 * and birthday flags.
 */
package com.galberex.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.galberex.R
import com.galberex.database.EventEntity
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils
import org.threeten.bp.format.DateTimeFormatter

class EventsAdapter(listener: OnEventClickListener?) :
    RecyclerView.Adapter<EventsAdapter.EventsViewHolder>() {

    /**
     * setEvents stores the caller's list itself rather than a copy, so the caller and this adapter
     * share one ArrayList.
     */
    private var mEvents = ArrayList<EventEntity>()
    private var mListener: OnEventClickListener? = listener

    private val dtfTime: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a")
    /**
     * Both typefaces are created on the first onCreateViewHolder and kept after that, so they
     * reflect the font preference read at that moment.
     */
    private var mDefaultTypeface: Typeface? = null
    private var mBoldTypeface : Typeface? = null

    /**
     * Returns null instead of throwing for any index outside 0 until size, for example -1 or size
     * itself.
     */
    fun getEvent(position: Int): EventEntity? {
        return if (position >= 0 && position < mEvents.size) {
            mEvents[position]
        } else null
    }

    fun setEvents(events: ArrayList<EventEntity>) {
        mEvents = events
        notifyDataSetChanged()
    }

    fun resetEvents() {
        mEvents = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Finds the row with indexOf, which relies on EventEntity equality, then removes it and
     * notifies only that row so the rest of the list keeps its views.
     */
    fun removeEvent(event: EventEntity) {
        mEvents?.run {
            val index = indexOf(event)
            this.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (mDefaultTypeface == null) {
            mDefaultTypeface = Typeface.create(
                CustomizationHelper.getFontPref(parent.context),
                Typeface.NORMAL
            )
        }
        if (mBoldTypeface == null) {
            mBoldTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.BOLD)
        }
        val view = inflater.inflate(R.layout.event_item, parent, false)
        return EventsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mEvents.size
    }

    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) {
        // Looks the event up by the holder's adapterPosition rather than by the position argument.
        holder.bind(mEvents[holder.adapterPosition])
    }

    interface OnEventClickListener {
        fun onEditEvent(event: EventEntity, position: Int)
        fun onDeleteEvent(event: EventEntity, position: Int)
    }

    /**
     * The holder is inner so its click handlers can read the owning adapter's mEvents and
     * mListener. Every view is looked up as nullable and used through ?., so if the layout lacks
     * an id, that view is simply skipped.
     */
    inner class EventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val eventDateTime: TextView? = itemView.findViewById(R.id.eventDateTime)
        private val eventTime: TextView? = itemView.findViewById(R.id.time_view)
        private val alarmTypeView: TextView? = itemView.findViewById(R.id.alarm_type_view)
        private val eventTypeView: ImageView? = itemView.findViewById(R.id.event_type_view)
        private val ivAlarm: ImageView? = itemView.findViewById(R.id.ivAlarm)
        private val btnEdit: AppCompatImageButton? = itemView.findViewById(R.id.btnEdit)
        private val btnDelete: AppCompatImageButton? = itemView.findViewById(R.id.btnDelete)
        private val eventTitle: TextView? = itemView.findViewById(R.id.eventTitle)
        private val alarmViewContent: LinearLayout? = itemView.findViewById(R.id.alarm_view_content)
        private val divider: View? = itemView.findViewById(R.id.divider)

        /**
         * Listeners are attached once per holder, not on every bind. They read adapterPosition at
         * click time, so a recycled holder reports the row it currently shows.
         */
        init {
            btnEdit?.setOnClickListener {
                mListener?.onEditEvent(mEvents[adapterPosition], adapterPosition)
            }

            btnDelete?.setOnClickListener {
                mListener?.onDeleteEvent(mEvents[adapterPosition], adapterPosition)
            }
        }

        fun bind(event: EventEntity) {
            eventTitle?.text = event.title
            // Only user events that have an alarm show the alarm icon, alarm block and divider;
            // every other event hides all three.
            if (event.isUserEvent) {

                if (event.isAlarmSet) {
                    ivAlarm?.visibility = View.VISIBLE
                    alarmViewContent?.visibility = View.VISIBLE
                    divider?.visibility = View.VISIBLE
                } else {
                    ivAlarm?.visibility = View.GONE
                    alarmViewContent?.visibility = View.GONE
                    divider?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
                alarmViewContent?.visibility = View.GONE
                divider?.visibility = View.GONE
            }

            // Prefer the alarm time over the event's own time when one is set
            val eventTimeOfDay = event.alarm_time ?: event.event_time

            val timeText = FormatUtils.getFormattedTime(eventTimeOfDay, itemView.context)
            eventTime?.text = timeText

            // A user event without an alarm shows no alarm block, so the formatted time is
            // appended to the date after a single space.
            var dateText: String = FormatUtils.getDateTextFor(event, "d MMMM")
            if (event.isUserEvent && !event.isAlarmSet) {
                dateText += String.format(" %s", timeText)
            }

            eventDateTime?.text = dateText

            val alarmChoices: Array<String> =
                itemView.context.resources.getStringArray(R.array.alarm_repeat_arrays)
            // alarm_repeat_position indexes into the alarm_repeat_arrays string resource and is
            // read even when the repeat label ends up hidden.
            val repeat: String = alarmChoices[event.alarm_repeat_position]
            alarmTypeView?.text = repeat

            // User events get both edit and delete, synced and birthday events get only delete,
            // and all other events get neither.
            if (event.isUserEvent) {
                btnEdit?.visibility = View.VISIBLE
                btnDelete?.visibility = View.VISIBLE
            } else if (event.isGoogleEvent || event.isBirthdayEvent) {
                btnEdit?.visibility = View.GONE
                btnDelete?.visibility = View.VISIBLE
            } else {
                btnEdit?.visibility = View.GONE
                btnDelete?.visibility = View.GONE
            }

            if (event.isAlarmSet) {
                alarmTypeView?.visibility = View.VISIBLE
            } else {
                alarmTypeView?.visibility = View.GONE
            }

            val eventColor: Int
            // Holiday events use the admin colors and the bold face, and only the title, date and
            // type icon are recolored.
            if (event.isHolidayEvent) {
                val adminEventTextColor =
                    itemView.context.resources.getColor(R.color.adminEventTextColor)
                val adminEventColor = itemView.context.resources.getColor(R.color.adminEventColor)

                eventTitle?.setTextColor(adminEventTextColor)
                eventDateTime?.setTextColor(adminEventTextColor)

                if (mDefaultTypeface != null){
                    eventTitle?.typeface = mBoldTypeface
                }
                eventTypeView?.setColorFilter(adminEventColor)
            } else {
                if (mDefaultTypeface != null){
                    eventTitle?.typeface  = mDefaultTypeface
                }
                // Colors are chosen in this order: alarmed user event, plain user event, synced or
                // birthday event, then black for everything else.
                if (event.isUserEvent) {
                    eventColor = if (event.isAlarmSet) CustomizationHelper.getAlarmedEventColor(
                        itemView.context
                    ) else {
                        CustomizationHelper.getEventColor(itemView.context)
                    }
                } else if (event.isGoogleEvent || event.isBirthdayEvent) {
                    eventColor = itemView.context.resources.getColor(R.color.sync_event_color)
                } else {
                    eventColor = itemView.context.resources.getColor(R.color.black)
                }

                eventTitle?.setTextColor(eventColor)
                eventDateTime?.setTextColor(eventColor)
                alarmTypeView?.setTextColor(eventColor)
                eventTime?.setTextColor(eventColor)
                eventTypeView?.setColorFilter(eventColor)
            }
        }
    }
}
