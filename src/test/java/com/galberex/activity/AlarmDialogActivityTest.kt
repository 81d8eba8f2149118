/*
 * Opens AlarmDialogActivity with an event title extra and finds the AlarmScreenDialog it shows. It
 * checks that the title appears, and that both the dismiss button and a swipe to the right finish
 * the activity.
 */
package com.galberex.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.galberex.R
import com.galberex.dialog.AlarmScreenDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmDialogActivityTest {

    private fun open(): Pair<AlarmDialogActivity, View> {
        val ctx = RuntimeEnvironment.getApplication()
        val intent = Intent(ctx, AlarmDialogActivity::class.java).putExtra("extraEventTitle", "Wake up")
        val activity = Robolectric.buildActivity(AlarmDialogActivity::class.java, intent).setup().get()
        // Idling lets the fragment transaction from setup run; without it the lookup finds nothing
        // and the cast fails.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AlarmScreenDialog") as AlarmScreenDialog
        return activity to dialog.requireView()
    }

    @Test
    fun showsTheTitleAndFinishesOnDismiss() {
        val (activity, view) = open()
        assertEquals("Wake up", view.findViewById<TextView>(R.id.title).text)
        view.findViewById<View>(R.id.btnDismissSwipe).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun swipingRightDismissesToo() {
        val (activity, view) = open()
        val swipe = view.findViewById<View>(R.id.swipeButton)
        // A lone ACTION_UP at x equal to the swipe view's full width, with no ACTION_DOWN before
        // it, stands for a swipe ending at the right edge.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, swipe.width.toFloat(), 1f, 0))
        // Moves the main looper's clock on by a second, so delayed work posted by the touch runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }
}
