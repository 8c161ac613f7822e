package com.garnevio.video

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.garnevio.video.push.LiveActivityFirebaseMessageService
import com.google.firebase.messaging.RemoteMessage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side and FCM for the start and the tests: the app as Android starts it. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Delivers a method call to a channel through the engine's messenger and keeps the reply. */
fun MainActivity.call(channel: String, method: String, args: Map<String, Any?>? = null) =
    Reply().also { flutterEngine!!.dartExecutor.send(channel, MethodCall(method, args), it) }

fun push(data: Map<String, String>) =
    Robolectric.buildService(LiveActivityFirebaseMessageService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("start").setData(data).build())

fun notifications(): List<Notification> =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

class Reply : MethodChannel.Result {
    var value: Any? = null
    var text = "no reply"

    /** Runs the main looper, where a plugin posts a reply from another thread, until the reply comes. */
    fun await() = apply {
        val deadline = System.currentTimeMillis() + 30_000
        while (text == "no reply" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (text == "no reply") Thread.sleep(10)
        }
    }

    override fun success(result: Any?) {
        value = result
        text = "success: $result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        text = "error $errorCode: $errorMessage"
    }

    override fun notImplemented() {
        text = "not implemented"
    }
}
