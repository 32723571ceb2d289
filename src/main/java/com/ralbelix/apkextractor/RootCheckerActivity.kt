/*
 * Decides once, when the screen is created, whether the device looks rooted and shows the verdict
 * in the fail or pass colour. isRooted tries three signs in order: the build tags, an su file in a
 * fixed list of folders, then a run of which su. It stops at the first sign that matches, so the
 * subprocess starts only when the cheaper checks find nothing.
 */
package com.ralbelix.apkextractor

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.io.File

/**
 * Says whether the device is rooted: a test-keys build, an su binary in the usual system folders,
 * or one that `which su` finds on the PATH.
 */
class RootCheckerActivity : BaseActivityWithAds() {

    private val suPaths = arrayOf(
        "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
        "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"
    )

    private fun isSuOnPath(): Boolean {
        return try {
            val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            // which prints a path only when it finds su, so any line of output counts as found; a
            // missing which binary or any other error yields false.
            process.inputStream.bufferedReader().readLine() != null
        } catch (e: Exception) {
            false
        }
    }

    private fun isRooted(): Boolean {
        return Build.TAGS?.contains("test-keys") == true ||
                suPaths.any { File(it + "su").exists() } ||
                isSuOnPath()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root_checker)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "Root Checker"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val rooted = isRooted()
        findViewById<TextView>(R.id.tvRootStatus).apply {
            text = if (rooted) "This device is rooted" else "This device is not rooted"
            setTextColor(ContextCompat.getColor(context, if (rooted) R.color.fail else R.color.pass))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
