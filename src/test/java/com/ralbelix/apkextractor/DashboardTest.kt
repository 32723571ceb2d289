/*
 * Exercises MainActivity, the dashboard. Each card and drawer item must start the expected screen,
 * or a market or mail intent. Back must close the drawer first and then ask for a rating until one
 * is given. The ad banner must depend on the remove-ads purchase. Each started activity is itself
 * built and set up, to prove it opens without finishing. Billing is replaced by a Robolectric
 * shadow in one test, and Rx schedulers made synchronous in another and reset after every test.
 */
package com.ralbelix.apkextractor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.navigation.NavigationView
import com.ralbelix.apkextractor.safetynet.SafetyNetCheckerActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Billing that reports the remove-ads product as owned. */
@Implements(BillingClient::class)
class OwnedRemoveAdsBilling {
    /**
     * Response code 0 is OK in the billing library; the single purchase carries only the
     * remove-ads product id and an empty signature.
     */
    @Implementation
    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(0, listOf(Purchase("""{"productId":"com.ralbelix.remove_ads"}""", "")))
}

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * setup() drives create, start, resume and visible, so the drawer, cards and banner exist when
     * it returns.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * 1 means a banner view was added to the ads container, 0 means none.
     */
    private fun banner(activity: Activity) = activity.findViewById<FrameLayout>(R.id.adsContainer).childCount

    @After
    fun reset() {
        // Scheduler hooks are global, so they are cleared here or later tests would keep running
        // Rx work on the calling thread.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun cardsAndDrawerItemsOpenTheirScreens() {
        // Trampoline schedulers run any io and main-thread Rx work of the dashboard and the opened
        // screens at once on the test thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val activity = launch()
        val started = shadowOf(activity)
        // Pops the next started intent. When the intent names a component, that activity is built
        // with it and must not be finishing. Returns the short class name or the data URI, plus "
        // U" when IS_UNINSTALLER is true.
        fun next(): String {
            val intent = started.nextStartedActivity
            intent.component?.let {
                val screen = Robolectric.buildActivity(Class.forName(it.className).asSubclass(Activity::class.java), intent).setup().get()
                assertFalse(screen.isFinishing)
            }
            return "${intent.component?.shortClassName ?: intent.data}${if (intent.getBooleanExtra("IS_UNINSTALLER", false)) " U" else ""}"
        }
        val cards = listOf(R.id.cvApkExtractor, R.id.cvUnInstaller, R.id.cvApkmanager, R.id.cvSettings, R.id.cvRootChecker, R.id.cvSafetyNetChecker)
            .map { activity.findViewById<View>(it).performClick(); next() }
        // The first two cards open the same activity and differ only in the uninstaller extra. The
        // SafetyNet screen lives in a subpackage, so its short name keeps ".safetynet" after the
        // app package is removed.
        val screens = listOf(".ApkExtractorActivity", ".ApkExtractorActivity U", ".APK", ".SettingActivity", ".RootCheckerActivity",
            SafetyNetCheckerActivity::class.java.name.removePrefix(app.packageName))
        assertEquals(screens, cards)

        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val drawer = listOf(R.id.nav_system_app, R.id.nav_apk_uninstaller, R.id.nav_apk_manager, R.id.nav_settings, R.id.nav_wallpaper,
            R.id.nav_lock, R.id.nav_rate, R.id.nav_more_apps, R.id.nav_send)
            .map { activity.onNavigationItemSelected(menu.findItem(it)); next() }
        // The first four drawer items mirror the first four cards; the rest open store pages, a
        // publisher search and a mail intent by URI.
        assertEquals(screens.take(4) + listOf("market://details?id=knocklock.health.nutrition.foodguide.nutritionsforall.healthyfood",
            "market://details?id=com.knocklock.applock", "market://details?id=com.ralbelix.apkextractor",
            "market://search?q=pub:Ralbelix", "mailto:help@mail.example"), drawer)

        // No market app on the device: a message instead of a crash.
        shadowOf(app).checkActivities(true)
        // With activity checking on, startActivity fails when nothing resolves; the lock item and
        // the rate item report this with different messages, so they take separate error paths.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_lock))
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast())
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate))
        assertEquals("No app found to open this", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesDrawerThenAsksForARatingUntilRated() {
        var activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes it: the activity keeps running and no rating
        // dialog appears.
        activity.onBackPressed()
        // Let the closing slide settle: it advances when the drawer's parent draws.
        looper.idleFor(Duration.ofSeconds(1))
        (drawer.parent as View).draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        looper.idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())

        // The second back, with the drawer closed and no rating stored, shows the rating dialog
        // instead of finishing.
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        val rating = dialog.findViewById<RatingBar>(R.id.rating)
        // A rating of 3 reveals the feedback button without finishing or marking the app rated; 4
        // marks it rated, finishes and opens the store page.
        rating.rating = 3f
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.send_feedback).visibility)
        assertFalse(activity.isFinishing || prefs.getBoolean("is_app_rated", false))
        rating.rating = 4f
        assertTrue(activity.isFinishing && prefs.getBoolean("is_app_rated", false))
        assertEquals("market://details?id=com.ralbelix.apkextractor", shadowOf(activity).nextStartedActivity.dataString)

        // Clearing preferences forgets the rating, so a fresh dashboard asks again.
        prefs.edit().clear().commit()
        activity = launch()
        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        // Sending feedback counts as rated and opens a SENDTO intent, but the dialog closes and
        // the activity stays; the next back then finishes without asking.
        dialog.findViewById<View>(R.id.send_feedback).performClick()
        assertTrue(prefs.getBoolean("is_app_rated", false))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        assertFalse(dialog.isShowing || activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    // The billing stand-in owns nothing and refuses the purchase flow.
    @Test
    fun unpaidKeepsAdsOn() {
        val activity = launch()
        // The remove-ads menu item ends here with no "is_ads_removed" key written and the banner
        // still present.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_remove_ads))
        assertFalse(prefs.contains("is_ads_removed"))
        assertEquals(1, banner(activity))
    }

    @Test
    @Config(shadows = [OwnedRemoveAdsBilling::class])
    fun ownedRemoveAdsIsRestoredOnStart() {
        // An owned purchase found at start is stored as "is_ads_removed", and no banner is added.
        val activity = launch()
        assertTrue(prefs.getBoolean("is_ads_removed", false))
        assertEquals(0, banner(activity))
    }
}
