/*
 * Holds ad settings read from JSON; every field is nullable, so a missing key leaves null.
 */
package com.galberex.web

data class AdPrefsGsonModel(
    val id: String?,
    val app_id: String?,
    val banner_ad_id: String?,
    val banner_status: String?,
    val inertial_ads_id: String?,
    val inertial_status: String?
)
