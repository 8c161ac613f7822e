package com.garnevio.video.plugins

import android.content.Context
import com.facebook.appevents.AppEventsLogger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.math.BigDecimal
import java.util.Currency

/**
 * Native implementation of the `facebook_logger` MethodChannel.
 */
class FacebookLogPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "facebook_logger")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "logPurchase" -> {
                logPurchase(call)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * A missing argument passes null to the logger. A non-numeric amount or an unknown currency
     * code throws out of onMethodCall, and the engine answers the call with an error.
     */
    private fun logPurchase(call: MethodCall) {
        // BigDecimal parses the exact decimal string, so no floating-point rounding happens on the
        // amount.
        val purchaseAmount = call.argument<String>("purchaseAmount")?.let(::BigDecimal)
        val currency = call.argument<String>("currency")?.let(Currency::getInstance)
        // A new logger is created on every call and none is held between calls.
        val logger = AppEventsLogger.newLogger(context)
        logger.logPurchase(purchaseAmount, currency)
    }
}
