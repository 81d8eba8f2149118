/*
 * Creates the single AppOpenManager when the process starts, which activities reach by casting
 * their application to App, and gives WorkManager a default configuration.
 */
package com.galberex

import android.app.Application
import androidx.work.Configuration
import com.galberex.util.AppOpenManager

class App : Application(), Configuration.Provider {

    lateinit var appOpenManager: AppOpenManager

    override fun onCreate() {
        super.onCreate()
        appOpenManager = AppOpenManager(this)
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().build()
}
