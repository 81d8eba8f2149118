/*
 * Shows an alarm-sound picker dialog that lists a bundled anthem followed by the device's ringtone
 * and alarm sounds, plays a preview when a row is tapped, and gives the chosen title and URI to a
 * listener on OK. onCreateDialog fills the shared mData list and the mRingtonesMap title-to-URI
 * map through loadRingtones. onStart then finds the RecyclerView in the created dialog and
 * attaches the adapter. The adapter and the dialog share one selection index, and playback uses a
 * single MediaPlayer that onStop releases.
 */
package com.galberex.dialog

import android.app.Dialog
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galberex.R
import com.galberex.util.CustomizationHelper

class PickRingtoneDialog : BaseDialogFragment() {

    /**
     * Looked up in onStart, after the AlertDialog has inflated its layout.
     */
    private var mListRingtones: RecyclerView? = null
    private val mAdapter = RingtonesAdapter()
    private var mListener: OnClickListener? = null

    /**
     * mData holds titles in display order and mRingtonesMap maps each title to its URI, so titles
     * must be unique and a later sound with an existing title is skipped.
     */
    private var mData: ArrayList<String> = ArrayList()
    private val mRingtonesMap: HashMap<String, Uri> = HashMap()

    /**
     * The only preview player: playSound releases any earlier one before creating a new one, and
     * stopPlaying sets it back to null.
     */
    private var mp: MediaPlayer? = null

    companion object {

        /**
         * The listener is held only in a field, not in the saved state, so after the fragment is
         * recreated it stays null until setListener is called.
         */
        fun getInstance(listener: OnClickListener): PickRingtoneDialog {
            val pickRingtoneDialog = PickRingtoneDialog()
            pickRingtoneDialog.mListener = listener
            return pickRingtoneDialog
        }
    }

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    /**
     * Saving the adapter's index lets a recreated dialog keep the user's pick rather than going
     * back to the current alarm sound.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mAdapter != null) {
            outState.putInt("selection", mAdapter.getSelectedIndex())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)

        // A value of -1 means there is no saved pick, so loadRingtones falls back to the row of
        // the stored alarm sound.
        var selection = -1
        if (savedInstanceState != null && savedInstanceState.containsKey("selection")) {
            selection = savedInstanceState.getInt("selection")
        }
        loadRingtones(selection)

        return AlertDialog.Builder(context)
            .setTitle(getString(R.string.alarm_sound)).setView(R.layout.dialog_settings_picker)
            .setPositiveButton(R.string.ok) { _, _ ->
                var uri: Uri? = null
                var name: String? = null
                // A selection of -1, or a title missing from the map, ends the click without
                // calling the listener, so pressing OK with nothing chosen just closes the dialog.
                val selectedIndex: Int = mAdapter.getSelectedIndex()
                if (selectedIndex > -1) {
                    name = mData[selectedIndex]
                    uri = mRingtonesMap[name]
                }
                if (uri == null || name == null) {
                    return@setPositiveButton
                }
                mListener?.onSubmit(uri, name)
            }
            .setNegativeButton(R.string.cancel) {_, _-> }.create()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        mListRingtones = dialog?.findViewById<RecyclerView>(R.id.list)
        mListRingtones?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListRingtones?.adapter = mAdapter
    }

    /**
     * Stopping here ends any preview once the dialog leaves the screen, including after OK or
     * Cancel.
     */
    override fun onStop() {
        super.onStop()
        stopPlaying()
    }

    private fun playSound(uri: Uri) {
        try {
            if (mp != null) {
                stopPlaying()
            }
            // MediaPlayer.create returns null when the URI cannot be played, and the safe call on
            // start allows for that; other failures are caught and only logged.
            mp = MediaPlayer.create(context, uri)
            mp?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopPlaying() {
        try {
            mp?.stop()
            mp?.release()
            mp = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds both collections from scratch, then picks the row to check. A saved selectedIndex
     * above -1 wins; otherwise it uses the row whose URI matches the stored alarm sound, or -1
     * when none matches.
     */
    private fun loadRingtones(selectedIndex: Int) {
        mRingtonesMap.clear()
        mData.clear()
        val currentSound = CustomizationHelper.getAlarmSound(context)
        // The bundled anthem is always the first entry, device sounds follow
        val anthem = Uri.parse("android.resource://com.galberex/raw/anthem_id")
        val name = getString(R.string.anthem_name)
        mRingtonesMap[name] = anthem
        mData.add(name)
        // index starts at 0 only when the stored sound is the anthem, and i counts cursor rows
        // from 1 because the anthem takes 0.
        var index = if ((currentSound.toString() == anthem.toString())) 0 else -1
        var i = 1
        val ringtoneManager = RingtoneManager(context)
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE or RingtoneManager.TYPE_ALARM)
        val cursor = ringtoneManager.cursor
        while (cursor.moveToNext()) {
            val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
            val uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)
            if ((title != null) && (uri != null)) {
                // The first sound with a given title wins, which keeps mData and the map in step.
                if (mRingtonesMap.containsKey(title)) {
                    continue
                }
                val ringtone = Uri.parse(uri)
                mRingtonesMap[title] = ringtone
                mData.add(title)
                if ((index == -1) && (currentSound != null) && (currentSound.toString() == uri)) {
                    index = i
                }
            }
            // i advances for every cursor row, including rows that were skipped.
            i++
        }
        cursor.close()
        if (selectedIndex > -1) {
            mAdapter.setSelection(selectedIndex)
        } else {
            mAdapter.setSelection(index)
        }
    }

    interface OnClickListener {

        fun onSubmit(uri: Uri, title: String)
    }

    /**
     * Tracks the checked row's index and reads its rows from the enclosing dialog's mData and
     * mRingtonesMap.
     */
    inner class RingtonesAdapter : RecyclerView.Adapter<RingtonesAdapter.ViewHolder>() {

        var selectedItemIndex = -1

        /**
         * Notifying both the old and the new position makes the previously checked row redraw
         * unchecked and the new one redraw checked.
         */
        fun setSelection(index: Int) {
            if (selectedItemIndex > -1) {
                notifyItemChanged(selectedItemIndex)
            }
            selectedItemIndex = index
            if (selectedItemIndex > -1) {
                notifyItemChanged(selectedItemIndex)
            }
        }

        fun getSelectedIndex(): Int {
            return selectedItemIndex
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.setting_item, parent, false))
        }

        override fun getItemCount() = mData.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Reads the holder's current adapter position rather than the position argument.
            val item = mData[holder.adapterPosition]
            holder.bind(item)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var rbRingtone: AppCompatCheckedTextView? = null

            init {
                rbRingtone = itemView.findViewById<AppCompatCheckedTextView>(R.id.rbSetting)
                // A tap redraws the old checked row, checks this one directly without a rebind,
                // and plays its sound as a preview; the listener is told only on OK.
                rbRingtone?.setOnClickListener {
                    if (selectedItemIndex > -1) {
                        notifyItemChanged(selectedItemIndex)
                    }
                    selectedItemIndex = adapterPosition
                    rbRingtone?.isChecked = true
                    val item = mData[adapterPosition]
                    val ringtone = mRingtonesMap[item]
                    if (ringtone != null) {
                        playSound(ringtone)
                    }
                }
            }

            fun bind(ringtoneName: String) {
                rbRingtone?.isChecked = adapterPosition == selectedItemIndex
                rbRingtone?.text = ringtoneName
            }
        }
    }
}
