/*
 * Shows a remove-ads dialog with two options, buying a subscription or watching a rewarded video
 * ad, and passes both checkbox states to a listener when OK is pressed. onCreateDialog builds the
 * dialog from a layout, and onStart then looks up its views and wires them. The OK handler reads
 * the checkboxes at the moment it is clicked. The video controls are disabled unless a rewarded ad
 * is reported available.
 */
package com.galberex.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.galberex.R
import com.galberex.util.AdmobHelper

class RemoveAdsDialog : BaseDialogFragment() {

    private var btnBuySub: View? = null
    private var btnWatchVideoAd: View? = null
    private var cbSubChecked: CheckBox? = null
    private var cbRewardedAdChecked: CheckBox? = null
    private var mListener: OnClickListener? = null

    fun setListener(listener: OnClickListener) {
        this.mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context this falls back to the inherited dialog, which lacks this layout, the
        // buttons and the listener callback.
        val dialog = context?.let {
            AlertDialog.Builder(it)
                    .setView(R.layout.dialog_remove_ads)
                    .setPositiveButton(R.string.ok) { _, _ -> mListener?.onSubmit(cbSubChecked?.isChecked == true, cbRewardedAdChecked?.isChecked == true) }
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .create()
        } ?: return super.onCreateDialog(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        btnBuySub = dialog?.findViewById(R.id.btnBuySubscription)
        btnWatchVideoAd = dialog?.findViewById(R.id.btnRewardedAd)
        cbSubChecked = dialog?.findViewById(R.id.cbSubscriptionChecked)
        cbRewardedAdChecked = dialog?.findViewById(R.id.cbRewardedAdChecked)
        // Counts as unavailable when there is no context, when getInstance returns null or when no
        // ad is ready, so both video controls are disabled.
        val isVideoAdAvailable = context?.let { AdmobHelper.getInstance(it)?.isRewardedAdAvailable(it) } ?: false
        btnWatchVideoAd?.isEnabled = isVideoAdAvailable
        cbRewardedAdChecked?.isEnabled = isVideoAdAvailable


        // Tapping either button area flips its checkbox, letting the whole row act as the toggle.
        btnBuySub?.setOnClickListener { cbSubChecked?.toggle() }
        btnWatchVideoAd?.setOnClickListener { cbRewardedAdChecked?.toggle() }
    }

    companion object {
        /**
         * The listener is held only in a field, so this factory is the path that attaches it.
         */
        fun getInstance(listener: OnClickListener): RemoveAdsDialog {
            val dialog = RemoveAdsDialog()
            dialog.setListener(listener)
            return dialog
        }
    }

    interface OnClickListener {
        fun onSubmit(removeAds: Boolean, watchVideoAd: Boolean)
    }
}
