/*
 * Home-screen widget provider that rebuilds every placed instance of the widget. Each instance
 * gets a tap target that opens LaunchActivity, today's date in the customised header colours, and
 * a list whose rows come from CalendarWidgetService. onEnabled and onUpdate both lead into
 * updateWidget, and onUpdate also starts the periodic update alarm. Other code calls
 * notifyWidgetDataChanged to mark the list data stale and broadcast ACTION_APPWIDGET_UPDATE back
 * to this provider, so onUpdate runs again.
 */
package com.galberex.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.galberex.LaunchActivity
import com.galberex.R
import com.galberex.sync.AlarmSchedulerService
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class CalendarWidget : AppWidgetProvider() {

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.d("CalendarWidget", "onEnabled")
        // onEnabled receives no ids, so every current instance is looked up through the manager.
        context?.let { ctx ->
            val appWidgetManager = AppWidgetManager.getInstance(ctx)
            updateWidget(
                ctx,
                appWidgetManager,
                appWidgetManager.getAppWidgetIds(ComponentName(ctx, CalendarWidget::class.java))
            )
        }
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.d("CalendarWidget", "onUpdate")
        updateWidget(context, appWidgetManager, appWidgetIds)

        // The alarm is started on every onUpdate, including each one caused by
        // notifyWidgetDataChanged.
        context?.let {
            // Enable widget auto updates
            AlarmSchedulerService.startWidgetUpdateAlarm(it)
        }
    }

    private fun updateWidget(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // Nothing is built when appWidgetIds is null; a null appWidgetManager still builds the
        // views but publishes nothing.
        appWidgetIds?.forEach { appWidgetId ->
            // Init intent to set it as a click event handler for the widget root
            val clickIntent = Intent(context, LaunchActivity::class.java)
            clickIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Every instance uses request code 777 with an identical intent, so all instances
            // resolve to the same PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                777, clickIntent, PendingIntent.FLAG_IMMUTABLE
            )

            // Set content for the remote views - rootView, list adapter and other views instances
            val rv = RemoteViews("com.galberex", R.layout.widget_layout)
            rv.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent)

            val svcIntent = Intent(context, CalendarWidgetService::class.java)
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Extras are ignored when intents are compared, so copying the intent into its data
            // URI makes each widget id's service intent distinct; without this, all instances
            // would share one cached factory.
            svcIntent.data = Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME))
            rv.setRemoteAdapter(R.id.listEvents, svcIntent)

            // The date is taken when this runs and stays unchanged until the next update.
            rv.setTextViewText(
                R.id.tvTodayText, LocalDate.now().format(
                    DateTimeFormatter.ofPattern(
                        FormatUtils.getWidgetDateFormatPattern(), Constants.currentLocale
                    )
                )
            )
            rv.setTextColor(R.id.tvTodayText, CustomizationHelper.getFontColor(context))
            rv.setInt(
                R.id.tvTodayText,
                "setBackgroundColor",
                CustomizationHelper.getBackgroundColor(context)
            )
            appWidgetManager?.updateAppWidget(appWidgetId, rv)
        }

        //Update list when new data is available
        appWidgetIds?.let { appWidgetManager?.notifyAppWidgetViewDataChanged(it, R.id.listEvents) }
    }

    companion object {
        fun notifyWidgetDataChanged(context: Context) {
            val mgr = AppWidgetManager.getInstance(context)
            val ids = mgr.getAppWidgetIds(ComponentName(context, CalendarWidget::class.java))
            // Makes each bound list factory run onDataSetChanged and reload its events.
            mgr.notifyAppWidgetViewDataChanged(ids, R.id.listEvents)
            val intent = Intent(context, CalendarWidget::class.java)
            // The broadcast reaches this provider's onUpdate, which redraws the date and colours
            // and restarts the alarm.
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            context.sendBroadcast(intent)
        }
    }
}
