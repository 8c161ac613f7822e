// Stand-in for Flutter's FlutterEngine: the engine is not here. Its messenger is where the Dart
// side delivers method calls, and adding a plugin attaches it at once.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = BinaryMessenger()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
        fun add(plugin: FlutterPlugin) = plugin.onAttachedToEngine(binding)
    }
}
