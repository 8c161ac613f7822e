/*
 * Holds a parsed daily reward: the coin figure, the reminder delay in seconds and its absolute due
 * time.
 */
package com.garnevio.video.plugins

internal data class DailyRewardPayload(
    val availableMaxBonusCoins: Int,
    val reminderTimeSeconds: Int,
    val reminderAtMillis: Long,
    override val linkUrl: String?,
    override val languageCode: String?,
) : LiveActivityPayload {
    override val type: ActivityType = ActivityType.DailyReward
}
