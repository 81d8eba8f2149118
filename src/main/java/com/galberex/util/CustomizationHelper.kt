/*
 * Stores and reads the app's user settings, ad configuration and time stamps in the default
 * SharedPreferences, and turns changes to selected keys into callbacks on a CustomizationListener.
 * The companion object's static getters and setters do all the reading and writing, and each one
 * fetches the default preferences from the context it is given. Several getters fall back to a
 * resource or constant value when nothing valid is stored. An instance only observes: after
 * registerPrefListener, each change to a watched key is re-read through the matching getter and
 * pushed to the listener, so callers should pair it with unregisterPrefListener. The colour
 * setters and time-format changes also ask CalendarWidget to refresh.
 */
package com.galberex.util

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.preference.PreferenceManager
import com.galberex.R
import com.galberex.widget.CalendarWidget
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * The instance is the preference observer; it reads values only through the companion getters, so
 * a callback always carries the same value a direct getter call would return at that moment.
 */
class CustomizationHelper(customizationListener: CustomizationListener, private val mContext: Context?) : OnSharedPreferenceChangeListener {

    /**
     * Receives every forwarded change. All calls on it are null-safe, so a null listener makes the
     * callbacks do nothing.
     */
    private var mListener: CustomizationListener? = customizationListener

    /**
     * SharedPreferences holds registered listeners weakly, so the owner must keep this helper
     * referenced or the callbacks silently stop.
     */
    fun registerPrefListener() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        prefs?.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Must be called with the same instance that was registered, otherwise the registration and
     * its listener stay in place.
     */
    fun unregisterPrefListener() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only the keys in the when branches are forwarded. Any other key, including the ad status
     * keys, the app and interstitial IDs and the sync flags, is just logged. Removing a watched
     * key also triggers this, and the getter then reports its default, for example false for the
     * reward or null for the photo.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Log.d(TAG, " pref $key was changed")
        when (key) {
            PREF_SUB -> mListener?.onSubStatusChanged(getSubStatus(mContext))
            PREF_REWARD_WATCHED -> mListener?.onRewardWatchedStatusChanged(isRewardActive(mContext))
            PREF_COLOR_BG -> mListener?.onBackgroundColorChanged(getBackgroundColor(mContext))
            PREF_COLOR_EVENT -> mListener?.onEventColorChanged(getEventColor(mContext))
            PREF_COLOR_FONT -> mListener?.onTextColorChanged(getFontColor(mContext))
            PREF_SHOW_WEEK_NUMBERS -> mListener?.onShowWeekNumberChanged(getShowWeekNumber(mContext))
            PREF_FIRST_WEEK_DAY -> mListener?.onFirstWeekDayChanged(getFirstDayOfWeek(mContext))
            PREF_FONT -> mListener?.onTextFontChanged(getFontPref(mContext))
            // setAdsPref writes five ad keys in one commit, but only a change to the banner ID
            // produces a callback. The listener gets no value and must read what it needs itself.
            PREF_ADMOB_BANNER_ID -> { mListener?.onAdmobPrefsChanged() }
            PREF_TIME_FORMAT -> {
                // setTimeFormat does not refresh the widget itself. This branch does, so the
                // widget picks up a new format only while some helper is registered and has a
                // non-null context.
                mListener?.onTimeFormatChanged(); mContext?.let { CalendarWidget.notifyWidgetDataChanged(it) }
            }
            PREF_CALENDAR_PHOTO -> mListener?.onBackgroundImageChanged(getBackgroundImage(mContext))
        }
    }

    /**
     * Keys of the default SharedPreferences entries. Renaming one leaves any value already stored
     * under the old string unreadable.
     */
    companion object {
        const val TAG = "CustomizationHelper"
        const val PREF_EXIT_TIMESTAMP = "prefExit"
        const val PREF_TIME_FORMAT = "prefTimeFormat"
        const val PREF_SUB = "prefSub"
        const val PREF_APP_ID = "admobAppId"
        const val PREF_ADMOB_BANNER_ID = "admobBannerId"
        const val PREF_ADMOB_BANNER_STATUS = "admobBannerStatus"
        const val PREF_ADMOB_INTERSTITIAL_ID = "admobInterstitialId"
        const val PREF_ADMOB_INTERSTITIAL_STATUS = "admobInterstitialStatus"
        const val PREF_SYNC_GOOGLE_EVENTS = "syncGoogleEvents"
        const val PREF_SYNC_BD_EVENTS = "syncBirthdayEvents"
        const val PREF_COLOR_BG = "colorBg"
        const val PREF_COLOR_EVENT = "colorEvent"
        const val PREF_CALENDAR_PHOTO = "calendarPhoto"
        const val PREF_COLOR_FONT = "colorFont"
        const val PREF_SHOW_WEEK_NUMBERS = "showWeekNumbers"
        const val PREF_FIRST_WEEK_DAY = "firstWeekDay"
        const val PREF_FONT = "font"
        const val PREF_IS_FIRST_RUN = "isFirstRun"
        const val PREF_REWARD_WATCHED = "rewardWatchedAt"
        const val PREF_ALARM_SOUND = "alarmSound"
        const val PREF_ALARM_SOUND_TITLE = "alarmSoundTitle"
        const val PREF_HOLIDAYS_LAST_UPDATE = "holidaysLastUpdate"
        const val PREF_DOWNLOAD_APP = "pref_download_app"
        const val PREF_LAUNCH_ADS_DAYS = "pref_launch_ads_days"
        const val PREF_ENTER_TO_APP_COUNT = "pref_enter_to_app_count"
        const val PREF_FETCH_ADMIN_EVENTS_FAILED = "pref_fetch_admin_events_failed"

        /**
         * Stores the current instant as epoch milliseconds, the same form that isDownloadAppActive
         * reads back.
         */
        fun setRemindDownloadApp(context: Context?) {
            if (context == null) return
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            val t = ZonedDateTime.of(LocalDate.now(), LocalTime.now(), ZoneId.systemDefault())
            editor?.putLong(PREF_DOWNLOAD_APP, t.toInstant().toEpochMilli())?.commit()
        }

        /**
         * Returns the stored pattern, or "HH:mm" when none has been saved yet.
         */
        fun getTimeFormat(context: Context?): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getString(PREF_TIME_FORMAT, "HH:mm") ?: "HH:mm"
        }

        fun setTimeFormat(context: Context?, format: String) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            editor?.putString(PREF_TIME_FORMAT, format)?.commit()
        }

        /**
         * Returns -1 until setExitLastTime has run once, so callers can tell "never" apart from a
         * real epoch-millisecond time.
         */
        fun getExitLastTime(context: Context?): Long {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getLong(PREF_EXIT_TIMESTAMP, -1L) ?: -1
        }

        /**
         * Writes System.currentTimeMillis, which uses the same epoch-millisecond scale as the
         * ZonedDateTime-based stamps elsewhere in this class.
         */
        fun setExitLastTime(context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            editor?.putLong(PREF_EXIT_TIMESTAMP, System.currentTimeMillis())?.commit()
        }

        /**
         * Commits synchronously. A registered helper then reports the change through
         * onSubStatusChanged.
         */
        fun setSubStatus(status: Boolean, context: Context?) {
            if (context == null) return
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            editor?.putBoolean(PREF_SUB, status)?.commit()
        }

        // The download reminder stays active for 720 hours after it was set
        fun isDownloadAppActive(context: Context?): Boolean {
            // For example, a reminder set 700 hours ago is still active. At exactly 720 hours (30
            // days) isAfter is false, because the comparison is strict.
            val t = ZonedDateTime.of(LocalDate.now(), LocalTime.now(), ZoneId.systemDefault())
            if (context == null) return false
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // -1 marks "never set", so any stored value of 0 or more counts as a real time.
            var lastTime: Long = prefs?.getLong(PREF_DOWNLOAD_APP, -1) ?: -1
            return if (lastTime > -1) {
                ZonedDateTime.of(LocalDateTime.ofInstant(Instant.ofEpochMilli(lastTime), ZoneId.systemDefault()), ZoneId.systemDefault()).plusHours(720L).isAfter(t)
            } else false
        }

        /**
         * Returns false both for a null context and before any value is stored.
         */
        fun getSubStatus(context: Context?): Boolean {
            if (context == null) return false
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPref.getBoolean(PREF_SUB, false)
        }

        /**
         * Deletes an expired or absent reward stamp. When a stamp is actually removed, a
         * registered helper reports false through onRewardWatchedStatusChanged.
         */
        fun updateRewardWatchedStatus(context: Context?) {
            if (context != null && !isRewardActive(context)) {
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = sharedPref?.edit()
                editor?.remove(PREF_REWARD_WATCHED)?.apply()
            }
        }

        /**
         * Each call overwrites the stamp, so the 24-hour window always restarts from the latest
         * call.
         */
        fun setRewardWatched(context: Context?) {
            if (context == null) return
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            val t = ZonedDateTime.of(LocalDate.now(), LocalTime.now(), ZoneId.systemDefault())
            editor?.putLong(PREF_REWARD_WATCHED, t.toInstant().toEpochMilli())?.commit()
        }

        // A watched reward stays active for 24 hours
        fun isRewardActive(context: Context?): Boolean {
            // The stamp is turned back into a zoned time in the current system zone before the 24
            // hours are added. For example, a reward watched at 10:00 is active until just before
            // 10:00 the next day.
            val t = ZonedDateTime.of(LocalDate.now(), LocalTime.now(), ZoneId.systemDefault())
            if (context == null) return false
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var lastTime: Long = prefs?.getLong(PREF_REWARD_WATCHED, -1) ?: -1
            return if (lastTime > -1) {
                ZonedDateTime.of(LocalDateTime.ofInstant(Instant.ofEpochMilli(lastTime), ZoneId.systemDefault()), ZoneId.systemDefault()).plusHours(24L).isAfter(t)
            } else false
        }

        fun setAlarmSoundTitle(title: String, context: Context?) {
            setStringPref(context, title, PREF_ALARM_SOUND_TITLE)
        }

        fun getAlarmSoundTitle(context: Context?): String {
            // Checks the stored title first, then the anthem_name string. It returns an empty
            // title only when the context is null.
            return getStringPref(context, PREF_ALARM_SOUND_TITLE) ?: context?.getString(R.string.anthem_name) ?: ""
        }

        /**
         * Stored as the URI's string form, which getAlarmSound parses back.
         */
        fun setAlarmSound(uri: Uri, context: Context?) {
            setStringPref(context, uri.toString(), PREF_ALARM_SOUND)
        }

        fun getAlarmSound(context: Context?): Uri {
            // Falls back to a raw-resource URI inside this package when no sound has been chosen
            // or the context is null.
            return Uri.parse(getStringPref(context, PREF_ALARM_SOUND) ?: "android.resource://com.galberex/raw/anthem_id")
        }

        /**
         * All five values go into one editor and one commit, so readers never see a half-written
         * set. A null context skips the write entirely.
         */
        fun setAdsPref(appId: String, bannerId: String, bannerStatus: Int,
                       interstitialId: String, interstitialStatus: Int, context: Context?) {
            if (context != null) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs?.edit()
                editor?.putString(PREF_APP_ID, appId)
                editor?.putString(PREF_ADMOB_BANNER_ID, bannerId)
                editor?.putInt(PREF_ADMOB_BANNER_STATUS, bannerStatus)
                editor?.putString(PREF_ADMOB_INTERSTITIAL_ID, interstitialId)
                editor?.putInt(PREF_ADMOB_INTERSTITIAL_STATUS, interstitialStatus)
                editor?.commit()
            }
        }

        /**
         * Only checks that the three ID strings are stored. The two status values are not checked.
         */
        fun hasAdPrefsLoaded(context: Context?): Boolean {
            return getAdmobAppId(context) != null && getBannerId(context) != null && getInterstitialId(context) != null
        }

        fun getAdmobAppId(context: Context?): String? {
            return getStringPref(context, PREF_APP_ID)
        }

        private fun setAdmobAppId(context: Context?, value: String?) {
            setStringPref(context, value, PREF_APP_ID)
        }

        fun getBannerId(context: Context?): String? {
            return getStringPref(context, PREF_ADMOB_BANNER_ID)
        }

        private fun setBannerId(context: Context?, value: String?) {
            setStringPref(context, value, PREF_ADMOB_BANNER_ID)
        }

        fun getInterstitialId(context: Context?): String? {
            return getStringPref(context, PREF_ADMOB_INTERSTITIAL_ID)
        }

        private fun setInterstitialId(context: Context?, value: String?) {
            setStringPref(context, value, PREF_ADMOB_INTERSTITIAL_ID)
        }

        /**
         * Only a stored status of exactly 1 enables the banner. A missing value reads as 0, so the
         * banner stays off until setAdsPref or setBannerStatus stores 1.
         */
        fun isBannerEnabled(context: Context?): Boolean {
            return getIntPref(context, PREF_ADMOB_BANNER_STATUS) == 1
        }

        fun isInterstitialEnabled(context: Context?): Boolean {
            return getIntPref(context, PREF_ADMOB_INTERSTITIAL_STATUS) == 1
        }

        fun setBannerStatus(context: Context?, value: Int) {
            setIntPref(context, value, PREF_ADMOB_BANNER_STATUS)
        }

        private fun setInterstitialStatus(context: Context?, value: Int) {
            setIntPref(context, value, PREF_ADMOB_INTERSTITIAL_STATUS)
        }

        /**
         * Writes with apply, so the value is visible in memory at once and reaches disk later,
         * unlike the commit calls elsewhere.
         */
        private fun setIntPref(context: Context?, value: Int, prefName: String) {
            if (context == null) return
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()

            editor?.putInt(prefName, value)?.apply()
        }

        /**
         * Returns 0 both for a null context and for a missing key, so callers cannot tell the two
         * apart.
         */
        private fun getIntPref(context: Context?, prefName: String): Int {
            if (context == null) return 0
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            return prefs?.getInt(prefName, 0) ?: 0
        }

        private fun setStringPref(context: Context?, value: String?, prefName: String) {
            if (context == null) return
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()

            editor?.putString(prefName, value)?.apply()
        }

        /**
         * Returns null for a null context or a missing key. The ad-ID getters and hasAdPrefsLoaded
         * rely on that null.
         */
        private fun getStringPref(context: Context?, prefName: String): String? {
            if (context == null) return null
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            return prefs?.getString(prefName, null)
        }

        /**
         * The stored epoch milliseconds are shown as local time in the current system zone. For
         * example, a value saved at 12:00 in one zone reads back at a different clock time if the
         * device zone changes.
         */
        fun getHolidaysLastUpdate(context: Context?): LocalDateTime? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val lastTime = prefs?.getLong(PREF_HOLIDAYS_LAST_UPDATE, -1) ?: -1
            return if (lastTime > -1) {
                LocalDateTime.ofInstant(Instant.ofEpochMilli(lastTime), ZoneId.systemDefault())
            } else {
                null
            }
        }

        fun setHolidaysLastUpdate(context: Context?, dateTime: LocalDateTime) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The given local date-time is taken to be in the system zone before it is converted
            // to epoch milliseconds, which mirrors getHolidaysLastUpdate.
            val t = ZonedDateTime.of(dateTime, ZoneId.systemDefault())
            val editor = prefs?.edit()
            editor?.putLong(PREF_HOLIDAYS_LAST_UPDATE, t.toInstant().toEpochMilli())?.apply()
        }

        fun getSyncGoogleEvents(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getBoolean(PREF_SYNC_GOOGLE_EVENTS, false) ?: false
        }

        fun setSyncGoogleEvents(state: Boolean, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            editor?.putBoolean(PREF_SYNC_GOOGLE_EVENTS, state)?.apply()
        }

        fun getSyncBDEvents(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getBoolean(PREF_SYNC_BD_EVENTS, false) ?: false
        }

        fun setSyncBDEvents(state: Boolean, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            editor?.putBoolean(PREF_SYNC_BD_EVENTS, state)?.apply()
        }

        /**
         * Starts from the colorPrimary resource, or from gray without a context. A stored string
         * replaces that only if Color.parseColor accepts it. For example, "#FF0000" becomes red,
         * while an unparsable string leaves the default in place.
         */
        fun getBackgroundColor(context: Context?): Int {
            var backgroundColor = context?.resources?.getColor(R.color.colorPrimary) ?: Color.GRAY
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val savedColor = prefs?.getString(PREF_COLOR_BG, null)
            if (savedColor != null) {
                try {
                    backgroundColor = Color.parseColor(savedColor)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            return backgroundColor
        }

        fun setBackgroundColor(colorCode: String, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Prepends "#" when it is missing, so "FF0000" is stored as "#FF0000", the form
            // Color.parseColor expects.
            val correctedCode = if (colorCode.startsWith("#")) colorCode else "#$colorCode"
            val editor = prefs?.edit()
            // The commit finishes before the widget is told to refresh, so the widget reads the
            // new colour.
            editor?.putString(PREF_COLOR_BG, correctedCode)?.commit()
            if (context != null) CalendarWidget.notifyWidgetDataChanged(context)
        }

        fun setBackgroundImage(context: Context?, file: Uri?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()
            // A null URI deletes the key rather than storing a null string. getBackgroundImage
            // then returns null, and a registered listener receives that null.
            if (file == null) {
                editor?.remove(PREF_CALENDAR_PHOTO)?.apply()
            } else {
                editor?.putString(PREF_CALENDAR_PHOTO, (file).toString())?.apply()
            }
        }

        fun getBackgroundImage(context: Context?): Uri? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val uri = prefs?.getString(PREF_CALENDAR_PHOTO, null)
            return if (uri != null) {
                Uri.parse(uri)
            } else {
                null
            }
        }

        fun getFontColor(context: Context?): Int {
            // Works like getBackgroundColor, but uses the date_font_color resource or white as the
            // fallback.
            var fontColor = context?.resources?.getColor(R.color.date_font_color) ?: Color.WHITE
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val savedColor = prefs?.getString(PREF_COLOR_FONT, null)
            if (savedColor != null) {
                try {
                    fontColor = Color.parseColor(savedColor)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            return fontColor
        }

        fun setFontColor(colorCode: String, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val correctedCode = if (colorCode.startsWith("#")) colorCode else "#$colorCode"
            val editor = prefs?.edit()
            editor?.putString(PREF_COLOR_FONT, correctedCode)?.commit()
            if (context != null) CalendarWidget.notifyWidgetDataChanged(context)
        }

        fun getEventColor(context: Context?): Int {
            // Works like getBackgroundColor, but uses the golden resource or green as the
            // fallback.
            var eventColor = context?.resources?.getColor(R.color.golden) ?: Color.GREEN
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val savedColor = prefs?.getString(PREF_COLOR_EVENT, null)
            if (savedColor != null) {
                try {
                    eventColor = Color.parseColor(savedColor)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            return eventColor
        }

        /**
         * Reads the same stored event colour as getEventColor. Only the fallback differs (the blue
         * resource or Color.BLUE), so once a colour is saved, both methods return it.
         */
        fun getAlarmedEventColor(context: Context?): Int {
            var eventColor = context?.resources?.getColor(R.color.blue) ?: Color.BLUE
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val savedColor = prefs?.getString(PREF_COLOR_EVENT, null)
            if (savedColor != null) {
                try {
                    eventColor = Color.parseColor(savedColor)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            return eventColor
        }

        fun setEventColor(colorCode: String, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Uses the same "#" normalisation as the other colour setters. The value is committed
            // before the widget refresh.
            val correctedCode = if (colorCode.startsWith("#")) colorCode else "#$colorCode"
            val editor = prefs?.edit()
            editor?.putString(PREF_COLOR_EVENT, correctedCode)?.commit()
            if (context != null) CalendarWidget.notifyWidgetDataChanged(context)
        }

        fun getShowWeekNumber(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getBoolean(PREF_SHOW_WEEK_NUMBERS, false) ?: false
        }

        fun setShowWeekNumber(state: Boolean, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()

            editor?.putBoolean(PREF_SHOW_WEEK_NUMBERS, state)?.apply()
        }

        /**
         * The stored int is passed to DayOfWeek.of, which accepts only 1 (Monday) to 7 (Sunday).
         * Without a stored value, Constants.WEEKDAY_START's number is used.
         */
        fun getFirstDayOfWeek(context: Context?): DayOfWeek {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return DayOfWeek.of(prefs?.getInt(
                    PREF_FIRST_WEEK_DAY, Constants.WEEKDAY_START.value) ?: Constants.WEEKDAY_START.value)
        }

        fun setFirstDayOfWeek(day: DayOfWeek, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()

            // Stores the ISO day number, for example 7 for Sunday, which getFirstDayOfWeek turns
            // back into a DayOfWeek.
            editor?.putInt(PREF_FIRST_WEEK_DAY, day.value)?.apply()
        }

        fun getFontPref(context: Context?): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Defaults to the "sans-serif-condensed-light" family name. getCurrentThemeResId
            // compares the stored value against string resources.
            return prefs?.getString(PREF_FONT, "sans-serif-condensed-light") ?: "sans-serif-condensed-light"
        }

        fun setFontPref(fontFamily: String, context: Context?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()

            editor?.putString(PREF_FONT, fontFamily)?.apply()
        }

        /**
         * Compares the stored font name with the dancing_value and carrois_value strings. Any
         * other value, including the default family, and a null context both give the Roboto
         * theme.
         */
        fun getCurrentThemeResId(context: Context?): Int {
            if (context == null) return R.style.RobotoAppTheme
            return if (getFontPref(context) == context.getString(R.string.dancing_value)) {
                R.style.CursiveAppTheme
            } else if (getFontPref(context) == context.getString(R.string.carrois_value)) {
                R.style.CarroisAppTheme
            } else {
                R.style.RobotoAppTheme
            }
        }

        /**
         * Uses the same choice as getCurrentThemeResId, but returns toolbar styles, so the two
         * stay in step for a given font value.
         */
        fun getCurrentToolbarThemeResId(context: Context?): Int {
            if (context == null) return R.style.ToolbarRobotoTheme
            return if (getFontPref(context) == context.getString(R.string.dancing_value)) {
                R.style.ToolbarCursiveTheme
            } else if (getFontPref(context) == context.getString(R.string.carrois_value)) {
                R.style.ToolbarCarroisTheme
            } else {
                R.style.ToolbarRobotoTheme
            }
        }

        fun shouldShowExitDialog(context: Context?): Boolean {
            return true
        }

        // Launcher ads show at most once a day, after the entry counter has reached 3
        fun allow2ShowLauncherAds(context: Context): Boolean {
            // Starting from the default count of 1, the first call of a day stores 2 and returns
            // false. The next call stores 3 and returns false. The following call sees 3, records
            // today, resets the count to 1 and returns true. Later calls that day return false
            // without touching the counter.
            return PreferenceManager.getDefaultSharedPreferences(context).let {
                // LocalDate.toString gives the ISO yyyy-MM-dd form, so comparing these strings
                // compares calendar days in the system zone.
                val currDay = LocalDate.now().toString()
                val prevDay = it.getString(PREF_LAUNCH_ADS_DAYS, "")
                val count = it.getInt(PREF_ENTER_TO_APP_COUNT, 1)

                if (currDay != prevDay) {
                    if (count >= 3) {
                        it.edit().putString(PREF_LAUNCH_ADS_DAYS, currDay).apply()
                        it.edit().putInt(PREF_ENTER_TO_APP_COUNT, 1).apply()
                        true
                    } else {
                        it.edit().putInt(PREF_ENTER_TO_APP_COUNT, count +1).apply()
                        false
                    }
                } else {
                    false
                }
            }
        }

        fun setFetchAdminEventsStatus(context: Context?, status: Boolean) {
            // The apply inside the scope function is the editor's own apply, which writes the flag
            // asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
                putBoolean(PREF_FETCH_ADMIN_EVENTS_FAILED, status)
                apply()
            }
        }

        fun getFetchAdminEventsStatus(context: Context?): Boolean {
            // Defaults to true when no status has been stored.
            return PreferenceManager.getDefaultSharedPreferences(context)?.getBoolean(PREF_FETCH_ADMIN_EVENTS_FAILED, true) ?: true
        }

        fun isFirstRun(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns true until setFirstRun stores false.
            return prefs?.getBoolean(PREF_IS_FIRST_RUN, true) ?: true
        }

        /**
         * Any Boolean may be stored, so passing true makes isFirstRun report true again.
         */
        fun setFirstRun(context: Context?, firstRun: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs?.edit()

            editor?.putBoolean(PREF_IS_FIRST_RUN, firstRun)?.apply()
        }
    }
}
