/*
 * Checks startup. The launcher intent must resolve to MainActivity, and the application must have
 * registered itself in APKApplication.application. The dashboard must start under AppTheme with
 * its action bar, drawer, navigation view and six cards with GradientDrawable backgrounds.
 */
package com.ralbelix.apkextractor

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensTheDashboard() {
        val app = RuntimeEnvironment.getApplication()
        // assertSame needs the very instance Robolectric created, so APKApplication.application
        // must hold the running application, not a new object.
        assertSame(app, APKApplication.application)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        // The theme is read from the activity's manifest entry, so this checks the declared theme.
        assertEquals(R.style.AppTheme, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
        assertNotNull(activity.findViewById<NavigationView>(R.id.nav_view))
        // Each of the six cards' backgrounds is checked to be a GradientDrawable.
        listOf(R.id.cvApkExtractor, R.id.cvApkmanager, R.id.cvSettings, R.id.cvUnInstaller, R.id.cvRootChecker, R.id.cvSafetyNetChecker)
            .forEach { assertTrue(activity.findViewById<CardView>(it).background is GradientDrawable) }
    }
}
