/*
 * Holds one process-wide AppDatabase file named galberex.db. It is built on the first getInstance
 * call from the application context, so it holds no Activity.
 */
package com.galberex.database;

import android.content.Context;

import androidx.room.Room;

public class DBHelper {
  private static DBHelper sInstance;

  public final AppDatabase DB;

  private DBHelper(Context context) {
    // the broadcast receivers query on the main thread
    DB = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "galberex.db")
        .allowMainThreadQueries()
        .build();
  }

  /**
   * Synchronized, so concurrent first calls build only one database; the context passed on any
   * later call is ignored.
   */
  public static synchronized DBHelper getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new DBHelper(context);
    }
    return sInstance;
  }

  public AppDatabase getDB() {
    return DB;
  }
}
