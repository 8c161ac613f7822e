/*
 * Answers the "getDeviceInfo" call on the "app_device_info" method channel with a map of facts
 * about the device. The map holds screen metrics, model, brand, SDK level, OS release, network
 * operator and an OS label. onAttachedToEngine sets both the channel and the application context,
 * so calls work only after attachment. onMethodCall routes the call to getDeviceInfo, which
 * gathers the values and uses two helpers for the lookups that can fail.
 */
package com.garnevio.video.plugins

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppDeviceInfoPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "app_device_info")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared here; the stored context stays referenced until the plugin
        // itself is dropped.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getDeviceInfo" -> getDeviceInfo(context, result)
            else -> result.notImplemented()
        }
    }

    private fun getDeviceInfo(context: Context, result: MethodChannel.Result) {
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val xdpi = metrics.xdpi
        val ydpi = metrics.ydpi
        val density = metrics.density
        val scaledDensity = metrics.scaledDensity
        val model = Build.MODEL
        val brand = Build.BRAND
        val sdkInt = Build.VERSION.SDK_INT
        val osVersion = Build.VERSION.RELEASE

        // Ints, floats and strings keep their types in the map, so the Dart side receives numbers
        // and text rather than all strings.
        val deviceInfo = mapOf(
            "width" to width,
            "height" to height,
            "xdpi" to xdpi,
            "ydpi" to ydpi,
            "density" to density,
            "scaledDensity" to scaledDensity,
            "model" to model,
            "brand" to brand,
            "sdkInt" to sdkInt,
            "networkOperator" to getNetworkOperator(context),
            // Harmony detection
            "os" to if (isHarmonyOs()) "Harmony" else "Android",
            "osVersion" to osVersion
        )
        result.success(deviceInfo)
    }

    private fun isHarmonyOs(): Boolean {
        return try {
            // Reflection lets this run on devices without the class. Any failure, such as a
            // missing class or method, lands in the catch and reports false.
            val clz = Class.forName("com.huawei.system.BuildEx")
            val method = clz.getMethod("getOsBrand")
            // The class is passed as the receiver, which a static method ignores. A null result
            // becomes an empty string, which never matches.
            val osBrandObj = method.invoke(clz)
            val osBrand = osBrandObj?.toString() ?: ""
            osBrand.equals("Harmony", ignoreCase = true)
        } catch (_: Throwable) {
            false
        }
    }

    private fun getNetworkOperator(context: Context): String {
        // Any exception, including a failed cast when no telephony service exists, yields an empty
        // string instead of an error reaching Flutter.
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.networkOperator
        } catch (e: Exception) {
            ""
        }
    }
}
