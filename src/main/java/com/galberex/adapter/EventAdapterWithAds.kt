/*
 * Shows events in a RecyclerView with native ad rows mixed in. setEvents builds a display list of
 * events plus AdPlaceholder markers, and each row's view type, holder and binding follow the class
 * of its item in that list. Ads arrive through an AdmobHelper observer registered at construction.
 * Each update replaces the ad array and rebinds the placeholder rows on the main thread. Edit and
 * delete taps go to the listener, and clear() unregisters the observer.
 */
package com.galberex.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.galberex.R
import com.galberex.database.EventEntity
import com.galberex.util.AdmobHelper
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils
import com.google.android.gms.ads.nativead.NativeAd

class EventAdapterWithAds(context: Context, listener: EventsAdapter.OnEventClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mData: ArrayList<EventEntity> = ArrayList()
    private var mDataOriginal: ArrayList<EventEntity> = ArrayList()
    /**
     * Display list read by every adapter method: events in order with placeholders inserted.
     */
    private var mRecyclerViewItemsFiltered: ArrayList<Any> = ArrayList()
    /**
     * Null until the first ad callback; until then ad rows bind a null ad.
     */
    private var mAdsArray: ArrayList<NativeAd>? = null
    private val mNativeAdsObserver = object : AdmobHelper.NativeAdsCallback {
        override fun onNativeAdsChanged(data: ArrayList<NativeAd>) {
            mAdsArray = data
            notifyAdsLoaded()
        }
    }

    private var mAdmobHelper: AdmobHelper? = AdmobHelper.getInstance(context)
    private val mContext: Context = context
    private var mDefaultTypeface: Typeface? = null
    private var mHasCustomOffset = false
    private var mListener: EventsAdapter.OnEventClickListener? = listener
    /**
     * OFFSET is the number of events between placeholders and SHIFT the index of the first one.
     */
    private var OFFSET = 1
    private var SHIFT = 5

    init {
        mAdmobHelper?.addNativeAdsObserver(mNativeAdsObserver)
    }

    /**
     * Pairs with the observer registration in init; after it, ad updates no longer reach this
     * adapter.
     */
    fun clear() {
        mAdmobHelper?.removeNativeAdsObserver(mNativeAdsObserver)
    }

    /**
     * Returns null only out of range; an in-range position is cast to EventEntity, so it must hold
     * an event.
     */
    fun getEvent(position: Int): EventEntity? {
        return if (position in mRecyclerViewItemsFiltered.indices) {
            mRecyclerViewItemsFiltered[position] as EventEntity
        } else {
            null
        }
    }

    private fun notifyAdsLoaded() {
        // Posting keeps notifyItemChanged on the UI thread whatever thread the ad callback used.
        Handler(Looper.getMainLooper()).post {
            for (item in mRecyclerViewItemsFiltered) {
                if (item is AdPlaceholder) {
                    // indexOf matches this exact placeholder, since AdPlaceholder keeps identity
                    // equality.
                    notifyItemChanged(mRecyclerViewItemsFiltered.indexOf(item))
                }
            }
        }
    }

    private fun getNextNativeAd(position: Int): NativeAd? {
        var position = position
        if (mAdsArray == null || mAdsArray!!.isEmpty()) {
            return null
        }
        // Maps the row to an ad slot: with OFFSET 1, rows 5 and 7 give slots 2 and 3.
        position /= OFFSET + 1
        val max = mAdsArray!!.size - 1
        var index = position
        // With three ads (max 2), slot 3 requests more ads and reuses ad 0; a negative slot uses
        // ad 0 without requesting.
        if (position < 0 || position > max) {
            // Out of the loaded ads: ask for more and fall back to the first one
            if (position > max) {
                mAdmobHelper?.requestMoreNativeAds()
            }
            index = 0
        }
        return mAdsArray!![index]
    }

    /**
     * Placeholders move only at the next setEvents, but getNextNativeAd uses the new value at
     * once.
     */
    fun setOffset(customOffset: Int) {
        OFFSET = customOffset
        mHasCustomOffset = true
    }

    private fun getOffset(): Int {
        return OFFSET
    }

    fun setEvents(data: ArrayList<EventEntity>) {
        mDataOriginal = data
        mData = data
        generateData()
        notifyDataSetChanged()
    }

    // Inserts an ad placeholder after every OFFSET events, starting at SHIFT
    private fun generateData() {
        // With OFFSET 1, SHIFT 5 and six events: j=5 inserts (size 7), j=7 equals the size and
        // appends (size 8), j=9 ends the loop, giving events 0–4, ad, event 5, ad.
        if (mData.size > 0) {
            mRecyclerViewItemsFiltered.clear()
            mRecyclerViewItemsFiltered.addAll(mData)
            var i = 0
            do {
                val j = i * (getOffset() + 1) + SHIFT
                if (j < mRecyclerViewItemsFiltered.size) {
                    mRecyclerViewItemsFiltered.add(j, AdPlaceholder())
                } else if (j == mRecyclerViewItemsFiltered.size) {
                    mRecyclerViewItemsFiltered.add(AdPlaceholder())
                }
                i++
            } while (j <= mRecyclerViewItemsFiltered.size)
            return
        }
        mRecyclerViewItemsFiltered.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Built once from the font preference and reused for every event row.
        if (mDefaultTypeface == null) {
            mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.NORMAL)
        }
        return if (viewType != NATIVE_AD_VIEW_TYPE) {
            EventViewHolder(inflater.inflate(R.layout.edit_event_list_item, parent, false))
        } else {
            NativeAdViewHolder(inflater.inflate(R.layout.native_ad_list_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < mRecyclerViewItemsFiltered.size) {
            val item = mRecyclerViewItemsFiltered[adapterPosition]
            when (holder.itemViewType) {
                EVENT_VIEW_TYPE -> populateEventView(item as EventEntity, holder as EventViewHolder)
                // The ad is null while none are loaded.
                NATIVE_AD_VIEW_TYPE -> (holder as NativeAdViewHolder).bind(getNextNativeAd(adapterPosition))
            }
        }
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItemsFiltered.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mRecyclerViewItemsFiltered[position] is AdPlaceholder) {
            NATIVE_AD_VIEW_TYPE
        } else EVENT_VIEW_TYPE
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
            // The handlers read adapterPosition at tap time, so they act on the row's current
            // event.
            btnEdit?.setOnClickListener {
                val event = mRecyclerViewItemsFiltered[adapterPosition] as EventEntity
                mListener?.onEditEvent(event, adapterPosition)
            }

            btnDelete?.setOnClickListener {
                val event = mRecyclerViewItemsFiltered[adapterPosition] as EventEntity
                mListener?.onDeleteEvent(event, adapterPosition)
            }
        }

        fun bind(event: EventEntity) {
            val dateTime = FormatUtils.getDateTimeTextFor(event, "d MMM yyyy", mContext)
            // The alarm icon shows only for user events with an alarm set.
            if (event.isUserEvent) {
                if (event.isAlarmSet) {
                    ivAlarm?.visibility = View.VISIBLE
                } else {
                    ivAlarm?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
            }

            eventTitle?.text = "$dateTime: ${event.title}"
            eventTitle?.typeface = mDefaultTypeface

            // User events get both buttons, events flagged isGoogleEvent only delete, others none.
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

    /**
     * Data-less marker for an ad row; its ad is chosen from its position at bind time.
     */
    class AdPlaceholder

    companion object {
        const val EVENT_VIEW_TYPE = 0
        const val NATIVE_AD_VIEW_TYPE = 1
    }
}
