// Stand-in for the firebase_messaging Flutter plugin's service (pub.dev, not served), over the real
// FirebaseMessagingService. onMessageReceived stands for handing the message to Dart: it logs it.
package io.flutter.plugins.firebase.messaging

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class FlutterFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i("FlutterFcm", "handed to Flutter: ${remoteMessage.data}")
    }
}
