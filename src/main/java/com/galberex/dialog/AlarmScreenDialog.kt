/*
 * Shows a full-screen alarm dialog with the event title from the arguments and the current date
 * and time, loops the configured alarm sound, and can wake the screen over the lock screen.
 * Ringing ends in stopAlarming, which is reached from the dismiss control, a right swipe,
 * cancelling the dialog or a one-minute timer. stopAlarming stops and releases the player,
 * dismisses the dialog and notifies the listener. If the dialog goes away without stopAlarming,
 * onDestroy drops the timer and releases the player.
 */
package com.galberex.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.galberex.R
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The listener comes through the constructor and is told each time stopAlarming runs.
 */
class AlarmScreenDialog(private val mListener: AlarmDialogListener) : AppCompatDialogFragment() {

    private var mp: MediaPlayer? = null
    private val mHandler = Handler()
    private var mTitle: String? = null

    /**
     * Posted when the view is built, so an alarm nobody answers stops by itself after one minute.
     */
    private val mRunnable = Runnable {
        stopAlarming()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            Dialog(it, R.style.MyCustomTheme).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.let {params ->
                    params.gravity = Gravity.CENTER
                    // Masking with the inverse clears only the FLAG_DIM_BEHIND bit, so what lies
                    // behind the dialog is not dimmed.
                    params.flags = params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                }

                // These flags let the alarm show over the keyguard, turn the screen on and keep it
                // on while it rings.
                window?.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                )

                // Assigning the attributes back to the window applies the gravity and flag edits
                // made in place above.
                window?.attributes = window?.attributes
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_alarm, container, false).also {
            // The title is read from the arguments under extraEventTitle. Without arguments, the
            // title view gets null.
            mTitle = arguments?.getString("extraEventTitle")

            val titleText = it.findViewById<TextView>(R.id.title)
            val dateText = it.findViewById<TextView>(R.id.date)
            val timeText = it.findViewById<TextView>(R.id.time)

            titleText?.text = mTitle

            val now = LocalTime.now()
            val today = LocalDate.now()

            val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(FormatUtils.getAlarmDateFormatPattern(), Constants.currentLocale)
            dateText?.text = today.format(dateFormatter)
            timeText?.text = FormatUtils.getFormattedTime(now, requireActivity())

            it.findViewById<ImageView>(R.id.btnDismissSwipe)
                ?.setOnClickListener {
                    // Removing the pending timer first keeps it from running stopAlarming a second
                    // time later.
                    mHandler.removeCallbacks(mRunnable)
                    stopAlarming()
                }

            // A right swipe simulates a click on the dismiss image, so it takes the same path.
            it.findViewById<com.galberex.util.SwipeButton>(R.id.swipeButton)?.setSwipeListener(object : com.galberex.util.SwipeButton.SwipeListener { override fun onSwipeRight() { it.findViewById<ImageView>(R.id.btnDismissSwipe).performClick() } })

            context?.let {context ->
                try {
                    // A failure leaves the alarm silent: if create returns null the safe calls
                    // skip it, and any exception is only printed.
                    mp = MediaPlayer.create(context, CustomizationHelper.getAlarmSound(context))
                    mp?.isLooping = true
                    mp?.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 1*60*1000 ms is 60 000 ms, one minute.
            mHandler.postDelayed(mRunnable, 1*60*1000L)
        }
    }

    // back press or a touch outside stops the alarm as the dismiss control does
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        stopAlarming()
    }

    // destroyed with its activity (rotation): the new activity's dialog rings again
    override fun onDestroy() {
        mHandler.removeCallbacks(mRunnable)
        mp?.release()
        mp = null
        super.onDestroy()
    }

    private fun stopAlarming() {
        try {
            mp?.stop()
            mp?.release()
            mp = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing KEEP_SCREEN_ON lets the display time out normally once ringing stops.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        dialog?.dismiss()
        // Called even when the player was already null, so every path into this method notifies
        // the listener.
        mListener.onStopAlarming()
    }

    interface AlarmDialogListener {
        fun onStopAlarming()
    }
}
