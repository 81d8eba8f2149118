/*
 * Exports every user event to a CSV document at the given Uri on a background thread, then passes
 * the outcome to an optional callback on the main thread. doInBackground writes a header row of
 * column names, then one row per event. Its result flows to onPostExecute: null means the write
 * finished or the descriptor could not be opened, and a string is the caught exception's message.
 */
package com.galberex.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.galberex.csv.CSVWriter
import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity
import java.io.FileOutputStream

class BackupAsyncTask(
    private val uri: Uri,
    callback: BackupCallback?,
    context: Context
) : AsyncTask<Void, Void, String?>() {

    /**
     * Resolved once, when the task is built; if any link in the chain is null, only the header row
     * gets written.
     */
    private val dao: EventDAO? = DBHelper.getInstance(context)?.db?.eventDAO()
    private val contentResolver: ContentResolver = context.contentResolver
    private val mCallback: BackupCallback?

    override fun doInBackground(vararg params: Void?): String? {
        return try {
            // Closing the descriptor, the stream and the writer through use and close flushes the
            // buffered rows to the document.
            contentResolver.openFileDescriptor(uri, "w")?.use {
                FileOutputStream(it.fileDescriptor).use { fos ->
                    CSVWriter(fos.writer().buffered()).apply {
                        // Writing header
                        writeNext(EventEntity.getColumnNames())
                        // Writing events
                        dao?.getAllUserEvents()?.forEach { event ->
                            writeNext(event.getBackupArray())
                        }
                    }.close()
                }
            } ?: return null
            return null
        } catch (e: Exception) {
            // Any exception while opening or writing ends up here, so the callback receives its
            // message instead of a crash.
            e.message
        }
    }

    override fun onPostExecute(error: String?) {
        mCallback?.onBackupFinished(error)
    }


    interface BackupCallback {
        fun onBackupFinished(error: String?)
    }

    init {
        mCallback = callback
    }
}
