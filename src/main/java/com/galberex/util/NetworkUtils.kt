/*
 * Reports whether the active network claims internet access.
 */
package com.galberex.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    fun isNetworkConnected(activity: Activity): Boolean {
        // A missing connectivity service and the absence of an active network both give false
        // instead of throwing.
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // This checks only the declared capability, not NET_CAPABILITY_VALIDATED, so a network
        // without working access can still give true.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
