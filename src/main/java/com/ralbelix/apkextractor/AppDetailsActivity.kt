package com.ralbelix.apkextractor

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ralbelix.apkextractor.utils.ApkInfo
import com.ralbelix.apkextractor.utils.GradientFactory
import java.io.File

class AppDetailsActivity : BaseActivityWithAds() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_details)
        findViewById<Toolbar>(ViewIds.toolbar).setContentInsetStartWithNavigation(0)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.title = intent.getStringExtra("NAME")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadBannerAd(findViewById(ViewIds.adsContainer))
        loadNativeAd(findViewById(ViewIds.cvAdsContainer))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // finish() closes the screen for the toolbar Up arrow; the call still falls through to the
        // superclass, which returns false for unhandled items.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Details are filled in onPostCreate, after onCreate has set the layout and toolbar these
     * views belong to.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val gradientFactory = GradientFactory
        findViewById<ImageView>(ViewIds.toolbarImage).background =
            gradientFactory.createGradientDrawable(startColor = R.color.color3, endColor = R.color.color4)
        // The details view writes this same package name into tvPackageName.
        intent.getStringExtra("PACKAGE")?.let {
            bindPackageInfo(it)
        }
    }

    /**
     * The extra named "PACKAGE" is used as a package name: it is passed straight to
     * getPackageInfo, which throws NameNotFoundException if no such package is installed.
     */
    private fun bindPackageInfo(packagePath: String) {
        packageManager.getPackageInfo(packagePath, 0).apply {
            findViewById<TextView>(ViewIds.tvPackageName).text = packagePath
            findViewById<ImageView>(ViewIds.toolbarImage)
                .setImageDrawable(applicationInfo.loadIcon(packageManager))
            findViewById<TextView>(ViewIds.tvSize).text =
                File(applicationInfo.sourceDir).length().formatSize()
            findViewById<TextView>(ViewIds.tvUpdateDate).text = ApkInfo.formatDate(lastUpdateTime)
            findViewById<TextView>(ViewIds.tvInstallDate).text = ApkInfo.formatDate(firstInstallTime)
            findViewById<TextView>(ViewIds.tvVersionName).text = versionName
            findViewById<TextView>(ViewIds.tvMainClass).text = intent.getStringExtra("MAIN")
            findViewById<TextView>(ViewIds.tvBackupAgent).text =
                applicationInfo.backupAgentName ?: "N/A"
            findViewById<TextView>(ViewIds.tvVersionCode).text =
                (if (Build.VERSION.SDK_INT >= 28) longVersionCode.toString() else versionCode.toString())
            findViewById<TextView>(ViewIds.tvDataPath).text = applicationInfo.dataDir ?: "N/A"
            findViewById<TextView>(ViewIds.tvNativeLibraryPath).text =
                applicationInfo.nativeLibraryDir ?: "N/A"
            findViewById<TextView>(ViewIds.tvSharedLibraryPath).text =
                joinLines(applicationInfo.sharedLibraryFiles) ?: "N/A"
            findViewById<TextView>(ViewIds.tvSourcePath).text =
                applicationInfo.sourceDir ?: "N/A"
            populatePermissions(packagePath)
            populateActivities(packagePath)
            populateReceivers(packagePath)
            populateServices(packagePath)
            populateProviders(packagePath)
        }
    }

    private fun populatePermissions(packagePath: String) {
        // Flag 4096 asks getPackageInfo to fill requestedPermissions; with flag 0 that array is
        // left null and the list would always show as empty.
        packageManager.getPackageInfo(packagePath, 4096).requestedPermissions.let {
            // Exactly one of the list or its "no items" label stays visible: null and empty both
            // hide the list, otherwise the label is hidden.
            if (it.isNullOrEmpty()) {
                findViewById<RecyclerView>(ViewIds.rvPermissions).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.tvNoPermission).visibility = View.GONE
                val permissions = it
                findViewById<RecyclerView>(ViewIds.rvPermissions).adapter = StringListAdapter(permissions)
            }
        }
    }

    private fun populateActivities(packagePath: String) {
        // Each component list needs its own GET_* flag, hence a separate lookup per section;
        // without the flag the array comes back null.
        packageManager.getPackageInfo(packagePath, PackageManager.GET_ACTIVITIES)
            .activities?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(ViewIds.rvActivities).visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.tvNoActivity).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(ViewIds.rvActivities).adapter =
                        StringListAdapter(permissions)
                }

            }
    }

    private fun populateReceivers(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_RECEIVERS)
            .receivers
            ?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(ViewIds.rvBroadcast).visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.tvNoBroadcast).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(ViewIds.rvBroadcast).adapter =
                        StringListAdapter(permissions)
                }
            }
    }

    private fun populateServices(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_SERVICES)
            .services?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(ViewIds.rvServices).visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.tvNoService).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(ViewIds.rvServices).adapter =
                        StringListAdapter(permissions)
                }
            }
    }

    private fun populateProviders(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_PROVIDERS)
            .providers?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(ViewIds.rvProviders).visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.tvNoProviders).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(ViewIds.rvProviders).adapter =
                        StringListAdapter(permissions)
                }
            }
    }

    private fun joinLines(strings: Array<String>?): String? {
        val sb = StringBuilder()
        strings?.forEach { sb.append("$it\n") }
        return if (sb.isEmpty()) null else sb.toString()
    }

    /**
     * Inner so it can use the activity's layoutInflater; shows one plain string per row and reuses
     * the permission row layout for every section.
     */
    inner class StringListAdapter(private val items: Array<String>) :
        RecyclerView.Adapter<StringListAdapter.StringViewHolder>() {
        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
            holder.bindName(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder =
            StringViewHolder(
                layoutInflater
                    .inflate(R.layout.layout_item_permission, parent, false)
            )

        inner class StringViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindName(name: String) {
                itemView.findViewById<TextView>(ViewIds.tvName).text = name
            }
        }
    }
}
