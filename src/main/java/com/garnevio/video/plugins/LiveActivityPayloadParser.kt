/*
 * Turns a loosely typed argument map into one of four typed payloads, or into an error code and
 * message. parse reads "type" first and stops with INVALID_TYPE when ActivityType.fromRaw gives
 * null. It then reads linkUrl and languageCode, which are optional for every type, and hands the
 * map to the matching per-type parser. Each per-type parser checks its required keys in a fixed
 * order and returns INVALID_ARGUMENTS naming the first missing one, so one call reports at most
 * one missing key. Relative delays in seconds become absolute wall-clock times at parse time.
 */
package com.garnevio.video.plugins

internal object LiveActivityPayloadParser {
    fun parse(args: Map<*, *>): ParseResult {
        // Null when the key is absent or not a string; that null goes to fromRaw unchanged.
        val typeRaw = readString(args, "type")
        val type = ActivityType.fromRaw(typeRaw)
            ?: return ParseResult.Error("INVALID_TYPE", "Unknown activity type: $typeRaw")

        val linkUrl = readString(args, "linkUrl")
        val languageCode = readString(args, "languageCode")

        // As an expression with no else branch, this compiles only while these four branches cover
        // every ActivityType, so a new type forces a new branch here.
        return when (type) {
            ActivityType.ContinueWatching -> parseContinueWatching(args, linkUrl, languageCode)
            ActivityType.CheckIn -> parseCheckIn(args, linkUrl, languageCode)
            ActivityType.DailyReward -> parseDailyReward(args, linkUrl, languageCode)
            ActivityType.PlayletRecommendation -> parsePlayletRecommendation(args, linkUrl, languageCode)
        }
    }

    private fun parseContinueWatching(
        args: Map<*, *>,
        linkUrl: String?,
        languageCode: String?,
    ): ParseResult {
        // Strings are not checked for content, so an empty or blank name passes.
        val name = readString(args, "name")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing continue watching parameter: name")
        val coverUrl = readString(args, "coverUrl")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing continue watching parameter: coverUrl")
        val currentIndex = readInt(args, "currentIndex")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing continue watching parameter: currentIndex")
        val totalCount = readInt(args, "totalCount")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing continue watching parameter: totalCount")

        // Both keys are optional; without autoCloseTime, both auto-close fields stay null.
        val currentPlayTime = readString(args, "currentPlayTime")
        val autoCloseTime = readInt(args, "autoCloseTime")
        // For example, autoCloseTime 30 at a clock of 1,000,000 ms gives 1,030,000.
        val autoCloseAtMillis = autoCloseTime?.toFutureMillis()

        return ParseResult.Success(
            ContinueWatchingPayload(
                name = name,
                coverUrl = coverUrl,
                currentIndex = currentIndex,
                totalCount = totalCount,
                currentPlayTime = currentPlayTime,
                autoCloseTimeSeconds = autoCloseTime,
                autoCloseAtMillis = autoCloseAtMillis,
                linkUrl = linkUrl,
                languageCode = languageCode,
            )
        )
    }

    private fun parseCheckIn(
        args: Map<*, *>,
        linkUrl: String?,
        languageCode: String?,
    ): ParseResult {
        // The "reminderTime" key is stored as seconds. A negative value is accepted and gives a
        // due time in the past.
        val reminderTimeSeconds = readInt(args, "reminderTime")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing check-in parameter: reminderTime")
        return ParseResult.Success(
            CheckInPayload(
                reminderTimeSeconds = reminderTimeSeconds,
                reminderAtMillis = reminderTimeSeconds.toFutureMillis(),
                linkUrl = linkUrl,
                languageCode = languageCode,
            )
        )
    }

    private fun parseDailyReward(
        args: Map<*, *>,
        linkUrl: String?,
        languageCode: String?,
    ): ParseResult {
        // The daily reward reads the same "reminderTime" key as check-in, after the coin figure.
        val availableMaxBonusCoins = readInt(args, "availableMaxBonusCoins")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing daily reward parameter: availableMaxBonusCoins")
        val reminderTimeSeconds = readInt(args, "reminderTime")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing daily reward parameter: reminderTime")
        return ParseResult.Success(
            DailyRewardPayload(
                availableMaxBonusCoins = availableMaxBonusCoins,
                reminderTimeSeconds = reminderTimeSeconds,
                reminderAtMillis = reminderTimeSeconds.toFutureMillis(),
                linkUrl = linkUrl,
                languageCode = languageCode,
            )
        )
    }

    private fun parsePlayletRecommendation(
        args: Map<*, *>,
        linkUrl: String?,
        languageCode: String?,
    ): ParseResult {
        // All three keys are required and are checked in this order: name, description, coverUrl.
        val name = readString(args, "name")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing playlet recommendation parameter: name")
        val description = readString(args, "description")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing playlet recommendation parameter: description")
        val coverUrl = readString(args, "coverUrl")
            ?: return ParseResult.Error("INVALID_ARGUMENTS", "Missing playlet recommendation parameter: coverUrl")
        return ParseResult.Success(
            PlayletRecommendationPayload(
                name = name,
                description = description,
                coverUrl = coverUrl,
                linkUrl = linkUrl,
                languageCode = languageCode,
            )
        )
    }

    private fun Int.toFutureMillis(): Long {
        // Multiplying by 1000L widens to Long, so a large second count does not overflow Int; for
        // example, 90 gives now plus 90,000 ms.
        return System.currentTimeMillis() + this * 1000L
    }

    /**
     * A value of another type, such as a number, reads as absent and is not converted.
     */
    private fun readString(args: Map<*, *>, key: String): String? = args[key] as? String

    /**
     * Push data carry only strings, so a string of digits counts as well as a number.
     */
    private fun readInt(args: Map<*, *>, key: String): Int? = when (val value = args[key]) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull()
        else -> null
    }
}

/**
 * The result of parse; Error.code is either "INVALID_TYPE" or "INVALID_ARGUMENTS".
 */
internal sealed interface ParseResult {
    data class Success(val payload: LiveActivityPayload) : ParseResult
    data class Error(val code: String, val message: String) : ParseResult
}
