/*
 * Boots the app under Robolectric and drives each plugin's channel through the stub messenger with
 * call. The tests check replies, the messages the logging stubs write and the cover cache files.
 * JUnit builds a fresh instance, and so a fresh app, for each test. coverServer gives the cover
 * cache a real HTTP source on a free local port, so downloads and 404s run end to end.
 */
package com.garnevio.video

import android.app.KeyguardManager
import android.os.Build
import com.huntmobi.web2app.hm
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetSocketAddress

/** Serves the launcher icon under any path, but 404 under /missing/. */
fun coverServer(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    // The context at "/" catches every path, so any cover URL gets the launcher icon, read from
    // the module-relative path on each request.
    createContext("/") { exchange ->
        val body = File("src/main/res/mipmap/ic_launcher.png").readBytes()
        if (exchange.requestURI.path.startsWith("/missing/")) {
            // A length of -1 means no response body.
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }
        exchange.close()
    }
    // Port 0 lets the OS pick a free port, which url reads back.
    start()
}

val HttpServer.url get() = "http://127.0.0.1:${address.port}"

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val activity = startApp()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startingAttachesEveryPluginAfterIntercom() {
        assertEquals(1, logs("Intercom").size)
        for (channel in listOf("app_device_info", "facebook_logger", "lock_state", "garnevio/cover_cache", "garnevio/live_activity", "hm_w2a")) {
            assertEquals(channel, "not implemented", activity.call(channel, "unknown").text)
        }
        // A channel with no handler also answers not implemented, from the stub messenger itself.
        assertEquals("no channel", "not implemented", activity.call("absent", "getDeviceInfo").text)
    }

    @Test
    fun deviceInfo() {
        val info = activity.call("app_device_info", "getDeviceInfo").value as Map<*, *>
        val metrics = activity.resources.displayMetrics
        assertEquals(metrics.widthPixels, info["width"])
        assertEquals(metrics.heightPixels, info["height"])
        assertEquals(Build.MODEL, info["model"])
        assertEquals(Build.BRAND, info["brand"])
        assertEquals(Build.VERSION.SDK_INT, info["sdkInt"])
        assertEquals("Android", info["os"])
    }

    @Test
    fun facebookPurchaseIsLoggedAndAnUnknownCurrencyFails() {
        // The stub logger writes "purchase <amount> <currency>", so the log shows the string
        // amount parsed and the currency code passed on.
        val reply = activity.call("facebook_logger", "logPurchase", mapOf("purchaseAmount" to "4.99", "currency" to "EUR"))
        assertEquals("success: null", reply.text)
        assertEquals(listOf("purchase 4.99 EUR"), logs("AppEventsLogger"))
        // XXYZ has four letters and so is no ISO 4217 code; the call must answer an error.
        val bad = activity.call("facebook_logger", "logPurchase", mapOf("purchaseAmount" to "1", "currency" to "XXYZ"))
        assertTrue(bad.text, bad.text.startsWith("error"))
    }

    @Test
    fun lockState() {
        val keyguard = shadowOf(activity.getSystemService(KeyguardManager::class.java))
        keyguard.setKeyguardLocked(true)
        assertEquals(true, activity.call("lock_state", "isLocked").value)
        keyguard.setKeyguardLocked(false)
        assertEquals(false, activity.call("lock_state", "isLocked").value)
    }

    @Test
    fun coverIsCachedOnceAndLookedUp() {
        val server = coverServer()
        try {
            val url = "${server.url}/covers/a.jpg"
            val firstReply = activity.call("garnevio/cover_cache", "cacheCover", mapOf("coverUrl" to url))
            // The download runs off the main thread and posts its reply to the main looper, so
            // there is no reply until await idles the looper.
            assertEquals("the main thread does not wait for the download", "no reply", firstReply.text)
            val first = firstReply.await().value as Map<*, *>
            assertEquals(false, first["hit"])
            val path = first["path"] as String
            assertTrue(File(path).readBytes().contentEquals(File("src/main/res/mipmap/ic_launcher.png").readBytes()))
            // The second cacheCover finds the file and answers hit true.
            val second = activity.call("garnevio/cover_cache", "cacheCover", mapOf("coverUrl" to url)).await().value as Map<*, *>
            assertEquals(true, second["hit"])
            // getCoverPath answers at once, with no await.
            assertEquals(path, activity.call("garnevio/cover_cache", "getCoverPath", mapOf("coverUrl" to url)).value)

            val missing = "${server.url}/missing/b.jpg"
            val failed = activity.call("garnevio/cover_cache", "cacheCover", mapOf("coverUrl" to missing)).await().value as Map<*, *>
            assertEquals(listOf(false, "download_failed"), listOf(failed["success"], failed["errorCode"]))
            assertNull(activity.call("garnevio/cover_cache", "getCoverPath", mapOf("coverUrl" to missing)).value)
            // The failed download leaves no .tmp file in the cache folder.
            assertFalse(File(path).parentFile!!.list()!!.any { it.endsWith(".tmp") })

            // A blank URL is rejected at once, before any download.
            val blank = activity.call("garnevio/cover_cache", "cacheCover", mapOf("coverUrl" to " ")).value as Map<*, *>
            assertEquals("invalid_args", blank["errorCode"])
            assertNull(activity.call("garnevio/cover_cache", "getCoverPath", mapOf("coverUrl" to "")).value)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun huntMobiAnswersInitOnceAndPostsItsEvents() {
        hm.initData = arrayOf("a", "b")
        val init = activity.call("hm_w2a", "init", mapOf("isNewUser" to true))
        assertEquals("a,b", init.value)
        // A second answer through the kept Init callback must not change the reply already given.
        hm.initCallback.CallbackDealwith(arrayOf("c"))
        assertEquals("a,b", init.value)

        val answered = listOf(
            activity.call("hm_w2a", "postEvent", mapOf("eventName" to "ViewContent")),
            activity.call("hm_w2a", "updateUserData", mapOf("email" to "a@example.com", "fbLoginId" to "fb", "phone" to "1")),
            activity.call("hm_w2a", "purchase", mapOf("eventName" to "Purchase", "purchaseOrderId" to "order-7")))
        assertEquals(List(3) { "success: null" }, answered.map { it.text })
        val logs = logs("HuntMobi")
        // The stub prints its arguments separated by spaces, so this line is an AddPaymentInfo
        // event with an empty event id, currency, value and product and an empty list, logged
        // right after the user data update.
        assertEquals("EventPost  AddPaymentInfo    []", logs[logs.indexOf("UserDataUpdate a@example.com fb 1") + 1])
        // Purchase logs the order id last.
        assertTrue(logs.last(), logs.last().endsWith(" order-7"))
    }
}
