/*
 * Holds app-wide keys, a notification channel id, a week start, vendor screen intents and column
 * lists for calendar queries, shared across screens and services. The projections fix the column
 * order of calendar cursors, so each column's index follows its place in the array.
 */
package com.galberex.util

import android.content.ComponentName
import android.content.Intent
import android.provider.CalendarContract
import org.threeten.bp.DayOfWeek
import java.util.Locale

object Constants {
    /**
     * The key for the event title extra. AlarmDialogActivity copies the title from its intent into
     * the alarm dialog's arguments under this same key.
     */
    const val EXTRA_EVENT_TITLE = "extraEventTitle"
    const val NOTIF_CHANNEL_ID = "NOTIFICATION_CONSTANTS_CHANNEL_ID"
    val WEEKDAY_START: DayOfWeek = DayOfWeek.MONDAY

    /**
     * This is a getter rather than a stored value, so every read returns the locale in force at
     * that moment.
     */
    val currentLocale: Locale
        get() = Locale.getDefault()

    // vendors' power-manager screens, where the user lets the app run in the background
    val POWERMANAGER_INTENTS = arrayOf(
        Intent().setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
        Intent().setComponent(ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
        Intent().setComponent(ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
        Intent().setComponent(ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
        Intent().setComponent(ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
        Intent().setComponent(ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
        Intent().setComponent(ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
        Intent().setComponent(ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
        Intent().setComponent(ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"))
    )

    /**
     * Order matters: a cursor from this projection has _ID at index 0 and OWNER_ACCOUNT at index
     * 3.
     */
    val CALENDAR_PROJECTION = arrayOf(
        CalendarContract.Calendars._ID,
        CalendarContract.Calendars.ACCOUNT_NAME,
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
        CalendarContract.Calendars.OWNER_ACCOUNT
    )

    // columns of CalendarContract.Instances: each occurrence of an event, with its own BEGIN and END
    val EVENT_PROJECTION = arrayOf(
        CalendarContract.Instances.EVENT_ID,
        CalendarContract.Instances.TITLE,
        CalendarContract.Instances.BEGIN,
        CalendarContract.Instances.END,
        CalendarContract.Instances.ALL_DAY,
        CalendarContract.Instances.HAS_ALARM,
        CalendarContract.Instances.CALENDAR_ID
    )
}
