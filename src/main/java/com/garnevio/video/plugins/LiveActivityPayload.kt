/*
 * Shared fields of every parsed live-activity payload; implementations stay in this module.
 */
package com.garnevio.video.plugins

internal sealed interface LiveActivityPayload {
    val type: ActivityType
    val linkUrl: String?
    val languageCode: String?
}
