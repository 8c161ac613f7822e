/*
 * Lists the live-activity kinds, each paired with the raw string that identifies it.
 */
package com.garnevio.video.plugins

enum class ActivityType(val raw: String) {
    ContinueWatching("continueWatching"),
    CheckIn("checkIn"),
    DailyReward("dailyReward"),
    PlayletRecommendation("playletRecommendation");

    companion object {
        /**
         * The match is exact and case-sensitive, so null, unknown or differently cased values give
         * null.
         */
        fun fromRaw(value: String?): ActivityType? = entries.firstOrNull { it.raw == value }
    }
}
