package com.galberex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galberex.dialog.AlarmScreenDialog
import com.galberex.sync.AlarmSchedulerService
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

    // the next alarm is scheduled, as AudioAlarmService does when it stops
    override fun onStopAlarming() {
        AlarmSchedulerService.startService(this)
        finish()
    }
}
