package com.garnevio.video

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start (not a test: surefire's default run leaves this name out). Boots the app as Android
 * does, then plays the Dart side and FCM from the file named by -Dcalls, one JSON object a line:
 * {"channel": C, "method": M, "args": {...}} or {"push": {...}}.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = startApp()
        File(System.getProperty("calls")).forEachLine { line ->
            if (line.isBlank()) return@forEachLine
            println("> $line")
            val json = JSONObject(line)
            val before = notifications()
            if (json.has("push")) {
                @Suppress("UNCHECKED_CAST")
                push(plain(json.getJSONObject("push")) as Map<String, String>)
            } else {
                @Suppress("UNCHECKED_CAST")
                val args = plain(json.optJSONObject("args")) as Map<String, Any?>?
                println("reply: " + activity.call(json.getString("channel"), json.getString("method"), args).await().text)
            }
            (notifications() - before.toSet()).forEach { println("notification: ${it.title} | ${it.text}") }
        }
    }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
