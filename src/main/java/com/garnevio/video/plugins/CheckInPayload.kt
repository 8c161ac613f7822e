/*
 * Carries the data for a check-in live activity, giving its reminder both as seconds and as an
 * absolute time in milliseconds.
 */
package com.garnevio.video.plugins

internal data class CheckInPayload(
    val reminderTimeSeconds: Int,
    val reminderAtMillis: Long,
    override val linkUrl: String?,
    override val languageCode: String?,
) : LiveActivityPayload {
    override val type = ActivityType.CheckIn
}
