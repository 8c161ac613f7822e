/*
 * Turns live-activity payloads into Android notifications from two entry points: the startActivity
 * method call, which replies over the channel, and handleBackgroundPush, which a push service
 * calls without the engine. Both pass their map to LiveActivityPayloadParser and, on success, to
 * the shared show. show resolves strings in the payload's language, builds the notification for
 * each payload kind and posts it under an ID fixed by the type. The channel handler uses the
 * context saved in onAttachedToEngine, so calls are served only after attachment.
 */
package com.garnevio.video.plugins

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import com.garnevio.video.MainActivity
import com.garnevio.video.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

/**
 * Native implementation of the `garnevio/live_activity` MethodChannel. On Android a live activity
 * is a notification, one per ActivityType, so a new payload of a type replaces the last.
 */
class LiveActivityPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * The application context, set on attach, outlives any activity and is what show posts
     * notifications with.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "garnevio/live_activity")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startActivity" -> {
                // Arguments that are not a map are parsed as an empty map instead of failing the
                // cast, so the parser's error reply covers them.
                when (val parsed = LiveActivityPayloadParser.parse(call.arguments as? Map<*, *> ?: emptyMap<Any, Any>())) {
                    is ParseResult.Error -> result.error(parsed.code, parsed.message, null)
                    is ParseResult.Success -> {
                        show(context, parsed.payload)
                        result.success(true)
                    }
                }
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL_ID = "live_activity"
        private const val NOTIFICATION_ID_BASE = 1000

        /**
         * The push names the type under "activityType". A payload that does not parse throws, so
         * the service hands the push on to Flutter.
         */
        fun handleBackgroundPush(context: Context, data: Map<String, String>) {
            // Copies "activityType" into "type" (null when absent), overriding any "type" in the
            // push, so the parser reads a push as it reads a channel call; every value here is a
            // string, e.g. {"activityType": "checkIn", "reminderTime": "60"}.
            when (val parsed = LiveActivityPayloadParser.parse(data + ("type" to data["activityType"]))) {
                is ParseResult.Error -> throw IllegalArgumentException(parsed.message)
                is ParseResult.Success -> show(context, parsed.payload)
            }
        }

        private fun show(context: Context, payload: LiveActivityPayload) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only default strings ship; languageCode picks the locale they resolve in.
            val res = payload.languageCode?.let {
                val config = Configuration(context.resources.configuration)
                config.setLocale(Locale.forLanguageTag(it))
                context.createConfigurationContext(config).resources
            } ?: context.resources
            // Runs on every show; re-creating an existing channel adds no new one and can update
            // its name, so the name follows the latest payload's language.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, res.getString(R.string.live_activity_channel), NotificationManager.IMPORTANCE_DEFAULT)
            )
            val intent = Intent(context, MainActivity::class.java)
                .setData(payload.linkUrl?.let(Uri::parse))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The request code is the type's ordinal, which keeps one content intent per type, and
            // FLAG_UPDATE_CURRENT lets a new payload of that type update it.
            val builder = Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(
                    PendingIntent.getActivity(
                        context, payload.type.ordinal, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            when (payload) {
                is ContinueWatchingPayload -> {
                    // The progress bar runs to totalCount with currentIndex done; with index 3,
                    // total 40 and play time 01:12 the English text reads "Episode 3 of 40 ·
                    // 01:12".
                    builder.setContentTitle(payload.name)
                        .setContentText(
                            if (payload.currentPlayTime == null) {
                                res.getString(R.string.continue_watching_episode, payload.currentIndex, payload.totalCount)
                            } else {
                                res.getString(R.string.continue_watching_episode_at, payload.currentIndex, payload.totalCount, payload.currentPlayTime)
                            }
                        )
                        .setProgress(payload.totalCount, payload.currentIndex, false)
                    // setTimeoutAfter takes a duration, so the absolute autoCloseAtMillis becomes
                    // the time left; a moment 90 s ahead gives 90000.
                    payload.autoCloseAtMillis?.let { builder.setTimeoutAfter(it - System.currentTimeMillis()) }
                    setCover(context, builder, payload.coverUrl)
                }
                is PlayletRecommendationPayload -> {
                    builder.setContentTitle(payload.name).setContentText(payload.description)
                    setCover(context, builder, payload.coverUrl)
                }
                is CheckInPayload -> builder.setContentTitle(res.getString(R.string.check_in_title))
                    .setContentText(res.getString(R.string.check_in_text))
                    .countDownTo(payload.reminderAtMillis)
                is DailyRewardPayload -> builder.setContentTitle(res.getString(R.string.daily_reward_title))
                    .setContentText(res.getString(R.string.daily_reward_text, payload.availableMaxBonusCoins))
                    .countDownTo(payload.reminderAtMillis)
            }
            // Two dailyReward payloads get the same ID, so the second replaces the first.
            manager.notify(NOTIFICATION_ID_BASE + payload.type.ordinal, builder.build())
        }

        /**
         * The cover shows only when it is already cached; the cacheCover push fetches it beforehand.
         */
        private fun setCover(context: Context, builder: Notification.Builder, coverUrl: String) {
            // With no cached file, or a file BitmapFactory cannot decode (it then returns null),
            // the notification gets no large icon.
            CoverCacheManager.getCachedFile(context, coverUrl)
                ?.let { BitmapFactory.decodeFile(it.absolutePath) }
                ?.let(builder::setLargeIcon)
        }

        /**
         * The when time is the absolute reminder moment, and the chronometer counts down to it; a
         * reminderTime of 60 puts it about a minute ahead.
         */
        private fun Notification.Builder.countDownTo(atMillis: Long) = setWhen(atMillis)
            .setShowWhen(true)
            .setUsesChronometer(true)
            .setChronometerCountDown(true)
    }
}
