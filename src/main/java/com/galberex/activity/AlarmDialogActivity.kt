package com.galberex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galberex.dialog.AlarmScreenDialog
import com.galberex.util.Constants

// The full-screen alarm used below Android 10
class AlarmDialogActivity : AppCompatActivity(), AlarmScreenDialog.AlarmDialogListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        AlarmScreenDialog(this).apply {
            arguments = Bundle().apply {
                putString(Constants.EXTRA_EVENT_TITLE, intent.getStringExtra(Constants.EXTRA_EVENT_TITLE))
            }
        }.show(supportFragmentManager, AlarmScreenDialog::class.java.simpleName)
    }

    override fun onStopAlarming() {
        finish()
    }
}
