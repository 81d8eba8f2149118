/*
 * Declares the Room database, which exposes events only through eventDAO.
 */
package com.galberex.database

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun eventDAO(): EventDAO
}
