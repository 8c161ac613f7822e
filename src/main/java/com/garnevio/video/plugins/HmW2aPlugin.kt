/*
 * Bridges Flutter calls on the "hm_w2a" method channel to static calls on hm. onAttachedToEngine
 * must run first, because it sets the lateinit channel and the application context that init later
 * casts to Application. onMethodCall sends each of four method names to a private handler that
 * reads named arguments from the MethodCall and passes them on. Each handler answers the Dart
 * caller from inside the callback it hands over, not when it returns, so the Dart future completes
 * only once that callback fires.
 */
package com.garnevio.video.plugins

import android.app.Application
import android.content.Context

import com.huntmobi.web2app.hm
import com.huntmobi.web2app.utils.DataCallback
import com.huntmobi.web2app.utils.OutNetCallback

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class HmW2aPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Shared by every init call; it stops a second reply when the init callback fires more than
     * once.
     */
    private var initCallback: Boolean = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must use this same channel name, or its calls never reach this handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "hm_w2a")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the context and channel fields keep their values.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any other method name gets notImplemented, which Dart reports as MissingPluginException.
        when (call.method) {
            "init" -> init(call, result)
            "updateUserData" -> updateUserData(call, result)
            "purchase" -> purchase(call, result)
            "postEvent" -> postEvent(call, result)
            else -> result.notImplemented()
        }
    }

    private fun init(call: MethodCall, result: MethodChannel.Result) {
        val gatewaysUrl: String? = call.argument<String>("gatewaysUrl")
        val eventName: String? = call.argument<String>("eventName")
        // If isNewUser is missing or null, !! throws before hm.Init is reached and no reply is
        // sent.
        val isNewUser: Boolean = call.argument<Boolean>("isNewUser")!!
        val appName: String? = call.argument<String>("appName")
        // Each init call gets its own answer.
        initCallback = false
        hm.Init(
            context as Application?,
            gatewaysUrl,
            eventName,
            isNewUser,
            appName,
            object : DataCallback {
                // 返回值结果 ---------------> init
                override fun CallbackDealwith(data: Array<String>?) {
                    // A Flutter Result accepts one reply; after the first one, later callbacks
                    // return here.
                    if (initCallback) {
                        return
                    }
                    try {
                        // The data array is joined with commas, so ["a","b"] becomes "a,b", and a
                        // null array gives an empty string.
                        val response = data?.joinToString(",") ?: ""
                        result.success(response)
                        initCallback = true
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }

                override fun UpdateW2aDataEvent(data: String?) {
                }
            }
        )
    }

    private fun postEvent(call: MethodCall, result: MethodChannel.Result) {
        val eventId: String? = call.argument<String>("eventId")
        val eventName: String? = call.argument<String>("eventName")
        val currency: String? = call.argument<String>("currency")
        val value: String? = call.argument<String>("value")
        val product: String? = call.argument<String>("product")
        val args: List<*>? = call.argument<List<*>>("args")
        hm.EventPost(
            eventId,
            eventName,
            currency,
            value,
            product,
            args,
            object : OutNetCallback {
                override fun callbackDealwith(data: Any?) {
                    // The reply is always null; the data given to the callback is not passed back
                    // to Dart.
                    result.success(null)
                }

                override fun UpdateW2aDataEvent(data: String?) {
                }
            }
        )
    }

    private fun purchase(call: MethodCall, result: MethodChannel.Result) {
        val eventName: String? = call.argument<String>("eventName")
        val currency: String? = call.argument<String>("currency")
        val value: String? = call.argument<String>("value")
        val product: String? = call.argument<String>("product")
        val args: List<*>? = call.argument<List<*>>("args")
        val orderId: String? = call.argument<String>("purchaseOrderId")
        hm.Purchase(
            eventName,
            currency,
            value,
            product,
            args,
            orderId,
            object : OutNetCallback {
                override fun callbackDealwith(data: Any?) {
                    // As in postEvent, the reply is null, whatever data the callback gets.
                    result.success(null)
                }

                override fun UpdateW2aDataEvent(data: String?) {
                }
            }
        )
    }

    private fun updateUserData(call: MethodCall, result: MethodChannel.Result){
        val email: String? = call.argument("email")
        val associateId: String? = call.argument("fbLoginId")
        val phoneNumber = call.argument<String>("phone")
        hm.UserDataUpdate(email, associateId, phoneNumber, object : OutNetCallback {
            override fun callbackDealwith(data: Any?) {
                // 发送 AddPaymentInfo
                hm.EventPost("", "AddPaymentInfo", "", "","", emptyList<String>(), object : OutNetCallback {
                    override fun callbackDealwith(data: Any) {
                    }

                    override fun UpdateW2aDataEvent(data: String) {
                        // Ignore
                    }

                })
                // The reply does not wait for the AddPaymentInfo post; it is sent right after that
                // post is started.
                result.success(null)
            }

            override fun UpdateW2aDataEvent(data: String?) {
                // Ignore
            }

        })
    }
}
