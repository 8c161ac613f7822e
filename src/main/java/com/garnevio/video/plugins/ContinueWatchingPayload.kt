/*
 * Carries the data for a continue-watching live activity: name and cover, the current index out of
 * a total count, and optional play time and auto-close timing.
 */
package com.garnevio.video.plugins

internal data class ContinueWatchingPayload(
    val name: String,
    val coverUrl: String,
    val currentIndex: Int,
    val totalCount: Int,
    val currentPlayTime: String?,
    val autoCloseTimeSeconds: Int?,
    val autoCloseAtMillis: Long?,
    override val linkUrl: String?,
    override val languageCode: String?,
) : LiveActivityPayload {
    override val type = ActivityType.ContinueWatching
}
