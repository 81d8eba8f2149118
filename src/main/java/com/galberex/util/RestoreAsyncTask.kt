/*
 * Imports events into the event table from a CSV document picked by URI, on a background thread,
 * and reports the outcome to a callback. doInBackground opens the URI read-only, checks the header
 * row, parses the remaining rows into EventEntity objects and then inserts each one, keeping or
 * clearing its ID depending on what is already stored. The result is null on success or an error
 * text, and onPostExecute hands it to RestoreCallback on the main thread.
 */
package com.galberex.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.AsyncTask

import com.galberex.csv.CSVReader
import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity

import java.io.FileInputStream

class RestoreAsyncTask(
    uri: Uri, callback: RestoreCallback?, context: Context
) : AsyncTask<Void, Void, String?>() {
    /**
     * Resolved once, at construction. When it is null, every dao?.insert below does nothing and
     * the task still returns null, the success value.
     */
    private val dao: EventDAO? = DBHelper.getInstance(context)?.db?.eventDAO()
    private val uri: Uri
    private val mCallback: RestoreCallback?
    private val contentResolver: ContentResolver = context.contentResolver

    init {
        this.uri = uri
        mCallback = callback
    }

    override fun doInBackground(vararg params: Void?): String? {
        return try {
            contentResolver.openFileDescriptor(uri, "r")?.use { parcelFileDescriptor ->
                FileInputStream(parcelFileDescriptor.fileDescriptor).use { fis ->
                    val columns = EventEntity.getColumnNames()
                    val reader = CSVReader(fis.bufferedReader())

                    var row: Array<String>?
                    var lnum = 0
                    row = reader.readNext()
                    // The header is checked only by its field count. With five column names, a
                    // four-field first row returns Wrong format and nothing is inserted. Data rows
                    // are not counted here; EventEntity.from decides on each one.
                    if(row != null && row.size == columns.size){
                        val events = ArrayList<EventEntity>()
                        while (row != null) {
                            // the first row holds the column names
                            if (lnum > 0) {
                                // Rows for which from returns null are skipped without an error.
                                EventEntity.from(row)?.let { events.add(it) }
                            }
                            row = reader.readNext()
                            lnum++
                        }

                        // All parsing finishes before the first insert, so an exception while
                        // reading part-way through the file inserts nothing.
                        for (event in events) {
                            if (event.event_id != null) {
                                val eventsList: List<EventEntity>? = dao?.getEventById(event.event_id!!)
                                if (eventsList != null) {
                                    // No stored row has this ID, so the event is inserted with its
                                    // ID kept.
                                    if (eventsList.isEmpty()) {
                                        dao?.insert(event)
                                    } else if (eventsList[0].title != event.title) {
                                        event.event_id = null
                                        dao?.insert(event)
                                    }
                                } else {
                                    dao?.insert(event)
                                }
                            } else {
                                dao?.insert(event)
                            }
                        }

                    }else {
                        return  "Wrong format"
                    }

                    reader.close()
                }
            }
            // This is also reached when openFileDescriptor returns null, so that case also reports
            // success.
            null
        } catch (e: Exception) {
            // The exception message can itself be null, and the callback then receives the same
            // value as on success.
            e.message
        }
    }

    override fun onPostExecute(error: String?) {
        mCallback?.onRestoreFinished(error)
    }


    /**
     * Receives null on success, Wrong format for a bad header, or an exception message.
     */
    interface RestoreCallback {
        fun onRestoreFinished(error: String?)
    }

}
