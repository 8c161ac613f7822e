// Stand-in for the simple_pip_mode plugin's activity wrapper (pub.dev, not served): a FlutterActivity.
package cl.puntito.simple_pip_mode

import io.flutter.embedding.android.FlutterActivity

open class PipCallbackHelperActivityWrapper : FlutterActivity()
