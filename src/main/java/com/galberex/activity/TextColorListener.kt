/*
 * Passes the hex code of each picked color to CustomizationHelper as the font color.
 */
package com.galberex.activity

import com.galberex.util.CustomizationHelper
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

class TextColorListener(private val activity: SettingsActivity) : ColorEnvelopeListener {
    override fun onColorSelected(envelope: ColorEnvelope?, fromUser: Boolean) {
        // Null envelopes or hex codes are skipped.
        envelope?.hexCode?.let { hexCode ->
            CustomizationHelper.setFontColor(hexCode, activity)
        }
    }
}
