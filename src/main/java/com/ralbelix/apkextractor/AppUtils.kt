package com.ralbelix.apkextractor

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import java.security.MessageDigest
import java.util.Locale

/**
 * Links out of the app (market pages, feedback e-mail) and the app's signing key.
 */
object AppUtils {

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No app found to open this", Toast.LENGTH_SHORT).show()
        }
    }

    fun rateApp(activity: Activity) {
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
    }

    fun openDeveloperPage(activity: Activity) {
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Ralbelix")))
    }

    fun sendFeedbackEmail(activity: Activity, email: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getString(R.string.app_name))
        start(activity, intent)
    }

    /**
     * The SHA-1 fingerprint of the app's signing certificate, as an Android API key restriction
     * names it (AA:BB:...), or null when the app has no signature.
     */
    @JvmStatic
    fun getAndroidApiKey(context: Context): String? {
        @Suppress("DEPRECATION")
        val signature = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures?.firstOrNull() ?: return null
        return MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
            .joinToString(":") { String.format(Locale.US, "%02X", it) }
    }
}

/** A byte count in B, KB, MB, GB... with two decimals above bytes. */
fun Long.formatSize(): String {
    if (this < 1024) return "$this B"
    val exp = (Math.log(toDouble()) / Math.log(1024.0)).toInt()
    return String.format(Locale.US, "%.2f %sB", this / Math.pow(1024.0, exp.toDouble()), "KMGTPE"[exp - 1])
}
