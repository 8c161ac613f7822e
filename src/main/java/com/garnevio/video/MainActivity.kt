/*
 * Hosts the Flutter UI in an activity that supports picture-in-picture callbacks. It shows the
 * platform splash screen at launch and registers six native plugins with each Flutter engine it
 * configures.
 */
package com.garnevio.video

import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import cl.puntito.simple_pip_mode.PipCallbackHelperActivityWrapper
import com.garnevio.video.plugins.AppDeviceInfoPlugin
import com.garnevio.video.plugins.CoverCachePlugin
import com.garnevio.video.plugins.FacebookLogPlugin
import com.garnevio.video.plugins.HmW2aPlugin
import com.garnevio.video.plugins.LiveActivityPlugin
import com.garnevio.video.plugins.LockStatePlugin
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : PipCallbackHelperActivityWrapper() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate() 之前就调用它
        installSplashScreen()
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // A new instance of each plugin is built for every configured engine, so each plugin gets
        // its own attachment to that engine.
        flutterEngine.plugins.add(AppDeviceInfoPlugin())

        flutterEngine.plugins.add(FacebookLogPlugin())

        flutterEngine.plugins.add(LockStatePlugin())

        flutterEngine.plugins.add(CoverCachePlugin())

        flutterEngine.plugins.add(LiveActivityPlugin())

        flutterEngine.plugins.add(HmW2aPlugin())
    }
}
