/*
 * Each read of ID returns the next atomic counter value, starting at 1.
 */
package com.galberex.util

import java.util.concurrent.atomic.AtomicInteger

class NotificationID {
    companion object {
        private val counter = AtomicInteger(0)
        val ID: Int
            get() = counter.incrementAndGet()
    }
}
