/*
 * Starts the Intercom Flutter plugin's SDK once, when the application process is created and
 * before any activity runs.
 */
package com.garnevio.video

import android.app.Application
import io.maido.intercom.IntercomFlutterPlugin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        IntercomFlutterPlugin.initSdk(this,
            "YOUR_INTERCOM_APP_ID",
            "YOUR_INTERCOM_ANDROID_API_KEY")
    }
}
