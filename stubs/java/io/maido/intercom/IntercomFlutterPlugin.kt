// Stand-in for the Intercom Flutter plugin (a support service, not served): it only logs.
package io.maido.intercom

import android.app.Application
import android.util.Log

object IntercomFlutterPlugin {
    fun initSdk(application: Application, appId: String, androidApiKey: String) {
        Log.i("Intercom", "initialised for ${application.packageName} with app id $appId")
    }
}
