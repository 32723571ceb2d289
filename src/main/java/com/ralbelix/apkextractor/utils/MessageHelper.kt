/*
 * Shows a short toast with the given text over the given activity.
 */
package com.ralbelix.apkextractor.utils

import android.app.Activity
import android.widget.Toast

/** Short messages to the user. */
object MessageHelper {
    fun showMessage(message: String, activity: Activity) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
