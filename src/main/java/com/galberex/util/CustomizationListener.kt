/*
 * Receives settings changes, with one callback per setting. Most callbacks pass the new value, but
 * onAdmobPrefsChanged and onTimeFormatChanged pass nothing.
 */
package com.galberex.util

import android.net.Uri
import org.threeten.bp.DayOfWeek

interface CustomizationListener {
    fun onSubStatusChanged(isSubscribed: Boolean)
    fun onRewardWatchedStatusChanged(isRewardActive: Boolean)
    fun onBackgroundColorChanged(color: Int)
    fun onEventColorChanged(color: Int)
    fun onTextColorChanged(color: Int)
    fun onShowWeekNumberChanged(show: Boolean)
    fun onFirstWeekDayChanged(day: DayOfWeek)
    fun onTextFontChanged(font: String)
    fun onAdmobPrefsChanged()
    fun onTimeFormatChanged()
    fun onBackgroundImageChanged(uri: Uri?)
}
