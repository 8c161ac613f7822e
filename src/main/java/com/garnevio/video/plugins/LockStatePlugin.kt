/*
 * Answers the lock_state channel's isLocked call with KeyguardManager.isKeyguardLocked, read fresh
 * on each call from the context saved on attach. Any other method replies not implemented.
 */
package com.garnevio.video.plugins

import android.app.KeyguardManager
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LockStatePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "lock_state")
        channel.setMethodCallHandler(this)
        // The application context is enough for getSystemService here and outlives the activity.
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isLocked" -> {
                // True while the device shows its lock screen.
                val keyguardManager =
                    context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                result.success(keyguardManager.isKeyguardLocked)
            }
            else -> result.notImplemented()
        }
    }
}
