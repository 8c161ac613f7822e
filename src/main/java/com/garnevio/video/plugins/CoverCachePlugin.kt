package com.garnevio.video.plugins

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Native implementation of `garnevio/cover_cache` MethodChannel.
 *
 * - cacheCover: download cover image for given coverUrl if not cached.
 * - getCoverPath: return local file path if cached, otherwise null.
 */
class CoverCachePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    /**
     * The application context is kept because it stays valid for as long as the engine is
     * attached.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "garnevio/cover_cache")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "cacheCover" -> {
                val coverUrl = call.argument<String>("coverUrl")
                // A missing or blank URL is answered through success() with a failure map, not
                // result.error, so callers check the "success" key in both cases.
                if (coverUrl.isNullOrBlank()) {
                    result.success(
                        mapOf(
                            "success" to false,
                            "errorCode" to "invalid_args",
                            "errorMessage" to "coverUrl is required"
                        )
                    )
                    return
                }
                // The download runs on its own thread, off the main thread that delivered the call;
                // the reply is posted back to the main thread when it ends.
                Thread {
                    val reply = CoverCacheManager.cacheCover(context, coverUrl)
                    Handler(Looper.getMainLooper()).post { result.success(reply) }
                }.start()
            }

            "getCoverPath" -> {
                val coverUrl = call.argument<String>("coverUrl")
                if (coverUrl.isNullOrBlank()) {
                    // A missing URL answers null, the same as a cache miss, so callers cannot tell
                    // the two apart.
                    result.success(null)
                    return
                }
                result.success(CoverCacheManager.getCachedFile(context, coverUrl)?.absolutePath)
            }

            else -> result.notImplemented()
        }
    }
}
