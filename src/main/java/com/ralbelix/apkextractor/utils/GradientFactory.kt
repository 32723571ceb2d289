/*
 * Builds a left-to-right two-colour GradientDrawable, resolving both colour resources through the
 * application-wide context at call time; the corner radius defaults to 0, which gives square
 * corners.
 */
package com.ralbelix.apkextractor.utils

import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ralbelix.apkextractor.APKApplication

/** Left-to-right gradient backgrounds between two colour resources. */
object GradientFactory {
    fun createGradientDrawable(@ColorRes startColor: Int, @ColorRes endColor: Int, cornerRadius: Float = 0f): GradientDrawable {
        // APKApplication.application must be set before this is called.
        val context = APKApplication.application
        val drawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor))
        )
        drawable.cornerRadius = cornerRadius
        return drawable
    }
}
