/*
 * Checks live activities end to end, through the garnevio/live_activity channel and through pushes
 * delivered to LiveActivityFirebaseMessageService. What was posted is read from Robolectric's
 * NotificationManager shadow. handedToFlutter counts messages the stub Flutter messaging service
 * logged, so it tells whether the app's service kept a push or passed it on.
 */
package com.garnevio.video

import android.app.Notification
import com.garnevio.video.plugins.CoverCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    private val activity = startApp()

    private fun start(args: Map<String, Any?>) = activity.call("garnevio/live_activity", "startActivity", args)

    private fun handedToFlutter() = ShadowLog.getLogsForTag("FlutterFcm").size

    @Test
    fun eachTypeShowsItsNotification() {
        assertEquals("success: true", start(mapOf("type" to "continueWatching", "name" to "Vows", "coverUrl" to "http://127.0.0.1:9/a.jpg",
            "currentIndex" to 3, "totalCount" to 40, "currentPlayTime" to "01:12", "linkUrl" to "garnevio://play/42")).text)
        start(mapOf("type" to "playletRecommendation", "name" to "Tides", "description" to "New drama", "coverUrl" to "http://127.0.0.1:9/b.jpg"))
        start(mapOf("type" to "checkIn", "reminderTime" to 60))
        // A string coin count and a languageCode both pass; the next dailyReward replaces this
        // one, so the French text is never checked.
        start(mapOf("type" to "dailyReward", "availableMaxBonusCoins" to "120", "reminderTime" to 60, "languageCode" to "fr"))
        start(mapOf("type" to "dailyReward", "availableMaxBonusCoins" to 80, "reminderTime" to 60))

        // One notification per type: the second daily reward replaced the first.
        val shown = notifications().associateBy { it.title }
        // Five calls give four titles, and the two resource titles are English because only the
        // replaced payload asked for French.
        assertEquals(setOf("Vows", "Tides", "Daily check-in", "Daily reward"), shown.keys)
        val watching = shown.getValue("Vows")
        assertEquals("Episode 3 of 40 · 01:12", watching.text)
        // setProgress(40, 3): the max is totalCount and the progress is currentIndex.
        assertEquals(listOf(40, 3), listOf(watching.extras.getInt(Notification.EXTRA_PROGRESS_MAX), watching.extras.getInt(Notification.EXTRA_PROGRESS)))
        assertEquals("garnevio://play/42", shadowOf(watching.contentIntent).savedIntent.dataString)
        assertEquals("New drama", shown.getValue("Tides").text)
        assertEquals("Up to 80 bonus coins are waiting for you", shown.getValue("Daily reward").text)
        assertTrue(shown.getValue("Daily check-in").extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN))
    }

    @Test
    fun badPayloadsAnswerErrors() {
        assertEquals("error INVALID_TYPE: Unknown activity type: null", start(mapOf("name" to "x")).text)
        // Type names are matched as camelCase, so the capitalised name is unknown.
        assertEquals("error INVALID_TYPE: Unknown activity type: ContinueWatching", start(mapOf("type" to "ContinueWatching")).text)
        // The reply names the missing coverUrl, not the bad currentIndex.
        assertEquals("error INVALID_ARGUMENTS: Missing continue watching parameter: coverUrl",
            start(mapOf("type" to "continueWatching", "name" to "Vows", "currentIndex" to "x")).text)
        assertEquals("not implemented", activity.call("garnevio/live_activity", "stopActivity").text)
        // None of the failed calls posted a notification.
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun checkInPushCountsDownToItsReminder() {
        push(mapOf("activityType" to "checkIn", "reminderTime" to "60"))
        val shown = notifications().single()
        assertEquals("Daily check-in", shown.title)
        // A reminderTime of 60 puts when 55 to 60 seconds ahead, allowing for time spent since the
        // push.
        assertTrue(shown.`when` - System.currentTimeMillis() in 55_000..60_000)
        assertEquals(0, handedToFlutter())
    }

    @Test
    fun cacheCoverPushFetchesTheCoverThatContinueWatchingShows() {
        val server = coverServer()
        try {
            val coverUrl = "${server.url}/covers/c.png"
            // The cacheCover push downloads in the background, so the test polls the cache for up
            // to ten seconds.
            push(mapOf("action" to "cacheCover", "coverUrl" to coverUrl))
            val deadline = System.currentTimeMillis() + 10_000
            while (CoverCacheManager.getCachedFile(activity, coverUrl) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertNotNull(CoverCacheManager.getCachedFile(activity, coverUrl))

            push(mapOf("activityType" to "continueWatching", "name" to "Vows", "coverUrl" to coverUrl, "currentIndex" to "1", "totalCount" to "9"))
            // The large icon shows that show found the cover the push cached.
            assertNotNull(notifications().single().getLargeIcon())
            assertEquals(0, handedToFlutter())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun otherPushesGoOnToFlutter() {
        push(mapOf("title" to "New episodes"))
        // A known type that fails to parse is handed on too, as is a cacheCover push with a blank
        // URL.
        push(mapOf("activityType" to "dailyReward", "reminderTime" to "60"))
        push(mapOf("action" to "cacheCover", "coverUrl" to "", "activityType" to "unknown"))
        assertEquals(3, handedToFlutter())
        assertNull(notifications().firstOrNull())
    }
}
