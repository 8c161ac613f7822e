package com.garnevio.video.push

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.garnevio.video.plugins.CoverCacheManager
import com.garnevio.video.plugins.LiveActivityPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService
import kotlin.concurrent.thread

/**
 * Custom FirebaseMessagingService that intercepts selected push messages.
 *
 * When a push arrives with a known action or activityType
 * (e.g. activityType=continueWatching), we handle it natively in Kotlin.
 *
 * All other messages are forwarded to the standard Flutter handler.
 */
class LiveActivityFirebaseMessageService : FlutterFirebaseMessagingService() {

    private val TAG = "LiveActivityFirebase"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        Log.d(TAG, "onMessageReceived: data=$data")

        // ── 优先处理：后台预下载封面缓存 ──
        if (data["action"] == "cacheCover") {
            val coverUrl = data["coverUrl"]
            // A missing or blank coverUrl falls through to the activityType check below.
            if (!coverUrl.isNullOrBlank()) {
                Log.d(TAG, "Intercepting cacheCover push natively")
                try {
                    // Caching runs on its own thread so this callback returns without waiting for
                    // the download.
                    thread {
                        CoverCacheManager.cacheCover(applicationContext, coverUrl)
                    }
                    return // 已交由后台线程处理，不再转发给 Flutter
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to start cacheCover thread: ${e.message}")
                    // A cacheCover message with a usable coverUrl is never forwarded, even if the
                    // thread fails to start.
                    return
                }
            }
        }

        // ── 由 LiveActivity 插件原生处理的 activityType ──
        val activityType = data["activityType"]
        // A missing activityType is null and matches none of these, so the message goes to
        // Flutter.
        if (activityType in listOf("continueWatching", "playletRecommendation", "checkIn", "dailyReward")) {
            Log.d(TAG, "Intercepting $activityType push natively")
            try {
                LiveActivityPlugin.handleBackgroundPush(applicationContext, data)
                return // Consumed — don't pass to Flutter
            } catch (e: Exception) {
                // No return here, so a failed native handling still reaches Flutter via super.
                Log.e(TAG, "Failed to handle background push natively: ${e.message}", e)
            }
        }

        // ── 常规：其余消息交给 Flutter 层处理 ──
        super.onMessageReceived(remoteMessage)
    }
}
