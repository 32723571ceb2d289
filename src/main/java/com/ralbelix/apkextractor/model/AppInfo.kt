package com.ralbelix.apkextractor.model

import android.graphics.drawable.Drawable

/**
 * Class to hold information about AppInfo installed in Android system.
 *
 * @property appName The name of the AppInfo.
 * @property packageName The package name of the AppInfo.
 * @property appIconDrawable The AppInfo icon drawable.
 * @property sourceDir The path to the APK of the AppInfo.
 * @property size The size of the AppInfo APK.
 * @property name The name of the main activity of the AppInfo.
 * @property installed The timestamp at which the AppInfo was installed.
 * @property updated The timestamp at which the AppInfo was last updated.
 * @property isSystemApp Whether or not the AppInfo is a system app.
 * @property versionName The version name of the AppInfo.
 *
 * @property rootPackage Contains root package info.
 */
data class AppInfo(
        val appName: String,
        val packageName: String,
        val appIconDrawable: Drawable,
        val sourceDir: String,
        val size: Long,
        val name:String,
        val installed:Long,
        val updated:Long,
        val isSystemApp: Boolean,
        val versionName:String
) {
  val rootPackage: String
    get() {
      // packageName is expected as "package/Activity", as built by loadInstalledApps. For example,
      // "com.example.app/MainActivity" gives "com.example.app".
      val end = packageName.indexOf("/")
      // With no "/", end is -1 and substring throws.
      return packageName.substring(0, end)
    }
}
