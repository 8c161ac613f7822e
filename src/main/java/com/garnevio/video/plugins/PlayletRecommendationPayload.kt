/*
 * Payload for a playlet recommendation; show titles it with name, sets description as its text and
 * adds the cached cover.
 */
package com.garnevio.video.plugins

internal data class PlayletRecommendationPayload(
    val name: String,
    val description: String,
    val coverUrl: String,
    override val linkUrl: String?,
    override val languageCode: String?,
) : LiveActivityPayload {
    override val type = ActivityType.PlayletRecommendation
}
