/*
 * Holds one event read from JSON, with its dates kept as unparsed strings.
 */
package com.galberex.web

data class EventGsonModel(
    val id: Long?,
    val title: String?,
    val start_date: String?,
    val end_date: String?
)
