/*
 * Runs the app's launch path under Robolectric with native graphics, then prints and saves what
 * the main screen shows. It starts HolidayServer over a TSV file and publishes its origin in a
 * system property. It gives the application its process name and a validated network, then opens
 * LaunchActivity from a launcher intent and polls until that activity starts another one. That
 * started intent builds MainActivity, which gets about five seconds of sleeps and main-looper
 * idles. Its visible texts are then printed and its decor view is drawn at 1080×1920 into a PNG,
 * and the server is stopped in the finally block whatever fails.
 */
package com.galberex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galberex.stubs.HolidayServer
import com.galberex.web.CalendarAPI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Paths

// The README's start command: the host's part only. It starts the holiday server stand-in, opens
// LaunchActivity as Android does, lets the app run until MainActivity shows, prints the screen's texts
// and saves a picture of it. It clicks nothing.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Port 0 is passed, so the address the activities reach is read back through origin() and
        // never assumed.
        val server = HolidayServer.start(0, Paths.get("stubs/host/holidays.tsv"))
        // The property is set before any activity is built, so everything started below already
        // sees this server's origin.
        System.setProperty(CalendarAPI.ORIGIN_PROPERTY, server.origin())
        try {
            // what the device gives the app: its own process, and a working network
            val app = RuntimeEnvironment.getApplication()
            ShadowApplication.setProcessName(app.applicationInfo.processName)
            val cm = app.getSystemService(ConnectivityManager::class.java)
            // The active network gets capabilities carrying NET_CAPABILITY_VALIDATED, so any
            // connectivity check through ConnectivityManager finds a validated network.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            val launcher = Robolectric.buildActivity(LaunchActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
            var next: Intent? = null
            // Each pass drains the main looper before checking for a started activity, and the
            // sleep gives background threads time to post their results; the loop has no upper
            // bound.
            while (next == null) {
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(launcher).nextStartedActivity
                Thread.sleep(50)
            }
            // MainActivity is built from exactly the intent LaunchActivity started, so any extras
            // it carries arrive.
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            // 100 passes of 50 ms give roughly five seconds of wall time.
            repeat(100) { // background work (holidays, database) reaches the screen through the main thread
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
            val root = main.window.decorView
            println("Server requests: ${server.requests()}")
            println("Screen of ${main.javaClass.simpleName}:")
            printTexts(root)
            // Exact measure specs force 1080×1920 whatever size Robolectric's display has; layout
            // must follow measure before draw.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // FileOutputStream fails if the target directory does not exist under the working
            // directory.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        } finally {
            server.stop()
        }
    }

    /**
     * Walks the tree depth-first in child order and stops at any view that is not VISIBLE, so a
     * GONE layout hides every text inside it; blank texts are skipped.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
