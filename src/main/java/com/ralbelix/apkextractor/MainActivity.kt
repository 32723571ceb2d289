/*
 * Runs the app's main screen: a navigation drawer, six gradient cards that open the tool screens,
 * a banner ad, and an in-app purchase that removes ads. onCreate sets up the toolbar, drawer and
 * banner, then connects the billing client; once setup succeeds, it sends the owned in-app
 * purchases to onPurchasesUpdated, which is also the path for new purchases. A matching purchase
 * stores the is_ads_removed flag and hides the ad view. onPostCreate styles and wires the cards
 * after the layout exists. Pressing back closes the drawer, exits, or shows a rating dialog first,
 * which stops appearing once is_app_rated is stored.
 */
package com.ralbelix.apkextractor

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import com.ralbelix.apkextractor.safetynet.SafetyNetCheckerActivity
import com.ralbelix.apkextractor.utils.GradientFactory
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

/**
 * Implements both the drawer listener and the purchase listener, so item clicks and billing
 * results arrive in this one activity.
 */
class MainActivity : BaseActivityWithAds(), NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {

    /**
     * Read only through a safe call in hideAdContainer, so hiding does nothing while this is null.
     */
    private var adView: AdView? = null
    /**
     * Kept in a field so every button handler in the dialog and onDestroy can dismiss the same
     * instance.
     */
    private var dialog: androidx.appcompat.app.AlertDialog? = null


    /**
     * Created in onCreate and ended and cleared in onDestroy; other code uses it only after
     * checking it is non-null and ready.
     */
    private var billingClient: BillingClient? = null

    /**
     * Used both to start the purchase flow and to recognise the owned purchase, so changing it
     * changes both paths.
     */
    private val removeAdsSku = "com.ralbelix.remove_ads"

    private fun hideAdContainer() {
        adView?.visibility = View.GONE
        // Forces onCreateOptionsMenu to run again, so the menu is rebuilt after the ad-removal
        // flag changes.
        invalidateOptionsMenu()
    }

    private fun showRateDialog(prefs: SharedPreferences) {
        dialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .create()
        // No parent is passed because the AlertDialog supplies the container once setView attaches
        // the view.
        val view = layoutInflater.inflate(R.layout.sweet_dialog_layout, null, false)
        dialog!!.setView(view)

        val ivCancel = view.findViewById<View>(R.id.iv_cancel)
        // Cancel closes the dialog and finishes the activity without storing is_app_rated, so the
        // next back press on a new instance shows the dialog again.
        ivCancel.setOnClickListener {
            dialog!!.dismiss()
            this@MainActivity.finish()
        }

        val sendFeedback = view.findViewById<AppCompatButton>(R.id.send_feedback)
        val ratingBar = view.findViewById<View>(R.id.rating) as RatingBar


        // A rating below 4, such as 3.5, only shows the feedback button and keeps the dialog open.
        // A rating of 4 or 5 records the rating, opens the store page and exits.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            if (rating < 4) {
                sendFeedback.visibility = View.VISIBLE
            } else {
                prefs.edit().putBoolean("is_app_rated", true).apply()
                AppUtils.rateApp(this@MainActivity)
                sendFeedback.visibility = View.VISIBLE
                dialog!!.dismiss()
                this@MainActivity.finish()

            }
        }


        // Feedback also stores is_app_rated, so a later back press finishes at once; unlike the
        // other buttons, it leaves the activity open.
        sendFeedback.setOnClickListener {
            prefs.edit().putBoolean("is_app_rated", true).apply()
            AppUtils.sendFeedbackEmail(this@MainActivity, "help@mail.example")

            dialog!!.dismiss()
        }


        dialog!!.show()
    }

    /**
     * If no installed app handles the URI, startActivity throws ActivityNotFoundException, which
     * is turned into a toast instead of a crash.
     */
    private fun openMarket(url: String) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(i)
        } catch (anf: ActivityNotFoundException) {
            Toast.makeText(this@MainActivity, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The billing library calls this after a purchase flow, and onBillingSetupFinished calls it
     * with the queried purchases. Code 0 is the library's OK result. Matching ignores case and
     * checks for containment, so any SKU containing removeAdsSku counts. Other codes are ignored,
     * and the stored flag is never cleared here.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>) {
        Log.e("response code", "0   $responseCode")
        if (responseCode == 0) {
            for (purchase in purchases) {
                if (purchase.sku.toLowerCase().contains(removeAdsSku, true)) {
                    val prefs = this.prefs!!
                    prefs.edit().putBoolean("is_ads_removed", true).apply()
                    hideAdContainer()
                }
                Log.e("purchase", purchase.sku)
            }
        }
    }

    /**
     * The drawer closes after every item, including unmatched ids, and returning true marks the
     * item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.

        when (item.itemId) {

            R.id.nav_apk_uninstaller -> {
                var intent = Intent(this, ApkExtractorActivity::class.java)
                // The uninstaller reuses ApkExtractorActivity and is selected by this extra, the
                // same as the cvUnInstaller card.
                intent.putExtra("IS_UNINSTALLER", true)
                startActivity(intent)
            }
            R.id.nav_apk_manager -> {
                var intent = Intent(this, APK::class.java)
                startActivity(intent)
            }
            R.id.nav_system_app -> {
                val intent = Intent(this, ApkExtractorActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_settings -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_wallpaper -> {
                val appPackageName = "knocklock.health.nutrition.foodguide.nutritionsforall.healthyfood"
                // A market: URI needs an app that handles that scheme; openMarket covers the case
                // where none exists.
                val sUrl = "market://details?id=$appPackageName"
                openMarket(sUrl)
            }
            R.id.nav_lock -> {
                val appPackageName = "com.knocklock.applock"
                val tUrl = "market://details?id=$appPackageName"
                openMarket(tUrl)
            }
            R.id.nav_rate -> {
                AppUtils.rateApp(this@MainActivity)
            }

            R.id.nav_more_apps -> {
                AppUtils.openDeveloperPage(this@MainActivity);
            }
            R.id.nav_send -> {
                AppUtils.sendFeedbackEmail(this@MainActivity, "help@mail.example")
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * An open drawer takes the first back press; only with the drawer closed does the rating check
     * decide between exiting and showing the dialog.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // The app_pref file is read here and passed to showRateDialog, so the dialog writes
            // is_app_rated to the same file that is read.
            val prefs = getSharedPreferences("app_pref", Context.MODE_PRIVATE)

            val isRated = prefs.getBoolean("is_app_rated", false)

            if (isRated) {
                finish()

            } else {

                showRateDialog(prefs)

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setContentInsetStartWithNavigation(0)

        // Ads are initialised before loadBannerAd runs further down.
        MobileAds.initialize(this)
        setSupportActionBar(toolbar)

        val billingBuilder = BillingClient.newBuilder(this)
        billingBuilder.setListener(this)
        billingClient = billingBuilder.build()
        // The connection is asynchronous, so purchase restoration happens later in the callback,
        // not before the rest of onCreate.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResponseCode: Int) {
                if (billingResponseCode == 0) {
                    val purchaseResult = billingClient!!
                            .queryPurchases("inapp")
                    Log.e("hey", "purchase result" + purchaseResult + "   " + purchaseResult.purchasesList + "" + "  " + purchaseResult.responseCode)
                    // purchasesList can be null on an error, so only a real list reaches
                    // onPurchasesUpdated. This lets an earlier purchase restore ad removal on
                    // every launch.
                    if (purchaseResult.purchasesList != null) {
                        this@MainActivity.onPurchasesUpdated(purchaseResult.responseCode, purchaseResult.purchasesList)
                    }
                }
            }

        })



        val adsContainer = findViewById<FrameLayout>(R.id.adsContainer)

        loadBannerAd(adsContainer)
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        val toggle = androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Registering the toggle lets the toolbar icon open the drawer and follow its state;
        // syncState matches the icon to the current state.
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main, menu)

        val searchItem = menu.findItem(R.id.action_search)
        // The search action is hidden on this screen, whatever the menu resource declares.
        searchItem.isVisible = false
        val prefs = this.prefs!!
        // The remove-ads item is always hidden, whatever the stored flag says.
        val isAdsRemoved = prefs.getBoolean("is_ads_removed", false) || true
        if (isAdsRemoved) {
            val removeAds = menu.findItem(R.id.action_remove_ads)
            removeAds.isVisible = false
        }

        return true
    }

    override fun onDestroy() {
        Log.d("Destroy", "Destroying the manager.")
        // endConnection runs only on a ready client, and the field is cleared only in that case.
        if (billingClient != null && billingClient!!.isReady) {
            billingClient!!.endConnection()
            billingClient = null
        }
        if (dialog != null) {
            // Dismissing here keeps the dialog's window from outliving the activity.
            dialog!!.dismiss()
        }
        super.onDestroy()
    }

    @SuppressLint("NewApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        if (id == R.id.action_remove_ads) {
            // While billing is not connected, tapping remove-ads does nothing beyond the super
            // call.
            if (billingClient != null && billingClient!!.isReady) {
                val params = BillingFlowParams.newBuilder()
                params.setSku(removeAdsSku)
                params.setType("inapp")
                // The result is widened to Long, so it is compared with the Long literal below.
                val responseCode = billingClient!!.launchBillingFlow(this, params.build()).toLong()
                // 7: the item is already owned
                if (responseCode == 7L) {
                    val prefs = this.prefs!!
                    prefs.edit().putBoolean("is_ads_removed", true).apply()
                    hideAdContainer()
                }
            }
        }

        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs after onCreate has set the content view, so all card views can be found here.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val root = findViewById<View>(R.id.cvApkExtractor) as CardView
        // Color arguments are resource ids resolved by GradientFactory; all six cards share a 15f
        // corner radius.
        val gradientDrawable = GradientFactory.createGradientDrawable(
                startColor = R.color.color1,
                endColor = R.color.color2,
                cornerRadius = 15f
        )
        root.background = gradientDrawable

        val root2 = findViewById<View>(R.id.cvApkmanager) as CardView
        val gradientDrawable2 = GradientFactory.createGradientDrawable(
                startColor = R.color.color5,
                endColor = R.color.color6,
                cornerRadius = 15f
        )
        root2.background = gradientDrawable2


        val root3 = findViewById<View>(R.id.cvSettings) as CardView
        val gradientDrawable3 = GradientFactory.createGradientDrawable(
                startColor = R.color.color7,
                endColor = R.color.color8,
                cornerRadius = 15f
        )
        root3.background = gradientDrawable3


        val root4 = findViewById<View>(R.id.cvUnInstaller) as CardView
        val gradientDrawable4 = GradientFactory.createGradientDrawable(
                startColor = R.color.color9,
                endColor = R.color.color10,
                cornerRadius = 15f
        )
        root4.background = gradientDrawable4


        val root5 = findViewById<View>(R.id.cvRootChecker) as CardView
        val gradientDrawable5 = GradientFactory.createGradientDrawable(
                startColor = R.color.color11,
                endColor = R.color.color12,
                cornerRadius = 15f
        )
        root5.background = gradientDrawable5

        val root6 = findViewById<View>(R.id.cvSafetyNetChecker) as CardView
        val gradientDrawable6 = GradientFactory.createGradientDrawable(
                startColor = R.color.color13,
                endColor = R.color.color14,
                cornerRadius = 15f
        )
        root6.background = gradientDrawable6

        val image4 = findViewById<View>(R.id.toolbarImage) as ImageView
        // The toolbar image's gradient passes no corner radius, so GradientFactory's default
        // applies.
        val gradientDrawable4B = GradientFactory.createGradientDrawable(
                startColor = R.color.color3,
                endColor = R.color.color4
        )
        image4.background = gradientDrawable4B

        // Card clicks mirror the drawer destinations, but the root checker and SafetyNet checker
        // can be reached only from these cards.
        findViewById<View>(R.id.cvApkExtractor).setOnClickListener {
            startActivity(Intent(this, ApkExtractorActivity::class.java))
        }

        findViewById<View>(R.id.cvUnInstaller).setOnClickListener {
            val intent = Intent(this, ApkExtractorActivity::class.java)
            intent.putExtra("IS_UNINSTALLER", true)
            startActivity(intent)
        }

        findViewById<View>(R.id.cvSettings).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        findViewById<View>(R.id.cvApkmanager).setOnClickListener {
            startActivity(Intent(this, APK::class.java))
        }

        findViewById<View>(R.id.cvRootChecker).setOnClickListener {
            startActivity(Intent(this, RootCheckerActivity::class.java))
        }

        findViewById<View>(R.id.cvSafetyNetChecker).setOnClickListener {
            startActivity(Intent(this, SafetyNetCheckerActivity::class.java))
        }
    }
}
