/*
 * Gives ad-carrying screens a shared preferences handle, ad loading and a blocking progress
 * dialog. onCreate opens "app_pref", and every ad method reads the "is_ads_removed" flag from it,
 * so subclasses must call super.onCreate before loading any ad. Banner and native slots share one
 * loader that differs only by ad size. This class only creates and loads the interstitial; showing
 * it is left to callers through the public field.
 */
package com.ralbelix.apkextractor

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * Base of the screens that carry ads: the shared "app_pref" preferences, the banner, native and
 * interstitial slots (left empty once "is_ads_removed" is set) and a progress dialog.
 */
open class BaseActivityWithAds : AppCompatActivity() {

    var prefs: SharedPreferences? = null
    var interstitialAd: InterstitialAd? = null
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("app_pref", Context.MODE_PRIVATE)
    }

    /**
     * Throws if prefs is still null, which is the case before onCreate has run.
     */
    private fun isAdsRemoved() = prefs!!.getBoolean("is_ads_removed", false)

    // The slot stays hidden until an ad has loaded into it.
    private fun loadAd(container: ViewGroup, adSize: AdSize) {
        // Hidden first so that a slot with ads removed, or one whose ad never loads, takes no
        // space; only onAdLoaded makes it visible.
        container.visibility = View.GONE
        if (isAdsRemoved()) return
        val adView = AdView(this)
        adView.adSize = adSize
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                container.visibility = View.VISIBLE
            }
        }
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun loadBannerAd(container: FrameLayout) = loadAd(container, AdSize.BANNER)

    fun loadNativeAd(container: CardView) = loadAd(container, AdSize.MEDIUM_RECTANGLE)

    fun loadInterstitial() {
        if (isAdsRemoved()) return
        // Stays null when ads are removed, so callers must check it before use.
        interstitialAd = InterstitialAd(this).apply { loadAd(AdRequest.Builder().build()) }
    }

    fun showProgress() {
        // Indeterminate and with no title; dismissProgress closes the latest one shown and does
        // nothing if none was shown.
        progressDialog = ProgressDialog.show(this, null, "Please wait...", true)
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
    }
}
