/*
 * Shows a single-choice dialog over a list of strings supplied by the caller and reports the
 * chosen index to a listener. In plain mode each row shows its string, and OK reports the index
 * only if a row is checked. In font mode each row is drawn in the typeface named by its string and
 * labelled by number; OK only records the index, and onDismiss reports it, so the listener hears
 * on every dismissal, with -1 when OK was not pressed. Title, mode and selection survive
 * recreation through the saved bundle, but the list and the listener must be set again.
 */
package com.galberex.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galberex.R

class PickSettingsDialog : BaseDialogFragment() {

    private var mList: RecyclerView? = null

    private val mAdapter = SettingsAdapter()
    private var mListener: OnClickListener? = null

    private var mData: ArrayList<String>? = null
    private var mTitle: String? = null
    private var isFonts: Boolean = false
    /**
     * Copied from the adapter only by the OK button in font mode, and read in onDismiss.
     */
    private var selectedIndex = -1

    companion object {

        /**
         * The list is kept by reference, not copied, so later changes by the caller show up in the
         * rows.
         */
        fun getInstance(listener: OnClickListener, title: String, array: ArrayList<String>, isFonts: Boolean): PickSettingsDialog {
            val pickSettingsDialog = PickSettingsDialog()
            pickSettingsDialog.mListener = listener
            pickSettingsDialog.mTitle = title
            pickSettingsDialog.mData = array
            pickSettingsDialog.isFonts = isFonts
            return pickSettingsDialog
        }
    }

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    fun setData(array: ArrayList<String>) {
        mData = array
    }

    /**
     * mData is not saved, so after recreation the list stays empty, with getItemCount returning 0,
     * until setData supplies it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mTitle != null) {
            outState.putString("title", mTitle)
        }
        outState.putBoolean("isFonts", isFonts)
        outState.putInt("selection", mAdapter.selectedItemIndex)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("title")) {
                mTitle = savedInstanceState.getString("title")
            }
            if (savedInstanceState.containsKey("isFonts")) {
                isFonts = savedInstanceState.getBoolean("isFonts")
            }
            if (savedInstanceState.containsKey("selection")) {
                // Written straight into the adapter, which onStart attaches only after this runs.
                mAdapter.selectedItemIndex = savedInstanceState.getInt("selection")
            }
        }

        return AlertDialog.Builder(context)
            .setTitle(mTitle).setView(R.layout.dialog_settings_picker)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (isFonts) {
                    selectedIndex = mAdapter.selectedItemIndex
                } else {
                    // getSelectedSetting is null when nothing is checked or mData is null, and in
                    // that case the listener is not called.
                    mAdapter.getSelectedSetting()?.let { _ ->
                        mListener?.onSubmit(mAdapter.selectedItemIndex)
                    }
                }
            }
            .setNegativeButton(R.string.cancel) {_, _-> }.create()
    }

    /**
     * Runs for OK, Cancel and any other dismissal; in font mode it reports selectedIndex, which
     * only the OK button sets.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isFonts) {
            mListener?.onSubmit(selectedIndex)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        mList = dialog?.findViewById<RecyclerView>(R.id.list)
        mList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mList?.adapter = mAdapter
    }

    /**
     * Changes the index without a notify call, so rows already shown keep their old check state
     * until they are rebound.
     */
    fun setSelectedItem(index: Int) {
        mAdapter.selectedItemIndex = index
    }

    interface OnClickListener {

        fun onSubmit(position: Int)
    }

    inner class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

        var selectedItemIndex = -1

        fun getSelectedSetting(): String? {
            // Any index of -1 or below counts as no selection.
            return if ((mData == null) || (selectedItemIndex <= -1)) {
                null
            } else {
                mData!![selectedItemIndex]
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.setting_item, parent, false))
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            mData?.let {
                val item = it[holder.adapterPosition]
                holder.bind(item)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var rbSetting: AppCompatCheckedTextView? = null

            init {
                rbSetting = itemView.findViewById<AppCompatCheckedTextView>(R.id.rbSetting)
                // Redraws the old checked row and checks this one directly; nothing is reported
                // until OK.
                rbSetting?.setOnClickListener {
                    if (selectedItemIndex > -1) {
                        notifyItemChanged(selectedItemIndex)
                    }
                    selectedItemIndex = adapterPosition
                    rbSetting?.isChecked = true
                }
            }

            fun bind(settingName: String) {
                rbSetting?.isChecked = adapterPosition == selectedItemIndex
                if (isFonts) {
                    mData?.let { data ->
                        val font = Typeface.create(data[adapterPosition], Typeface.NORMAL)
                        if (font != null) {
                            rbSetting?.typeface = font
                        }
                    }
                    // The label is the R.string.style text followed by a 1-based number, so row 0
                    // gets 1 and row 1 gets 2.
                    rbSetting?.text = "${getString(R.string.style)} ${adapterPosition + 1}"
                } else rbSetting?.text = settingName
            }
        }
    }
}
