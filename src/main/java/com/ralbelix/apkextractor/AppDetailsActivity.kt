/*
 * Shows details about one installed app, using the intent extras "PACKAGE", "NAME" and "MAIN".
 * onCreate sets up the toolbar and ads. onPostCreate then looks the package up through
 * PackageManager and fills the header, the text fields and five lists: permissions, activities,
 * receivers, services and providers. Each list makes its own getPackageInfo call with a single
 * flag, and all five use the same StringListAdapter. For each list, either the RecyclerView or its
 * matching "no items" TextView is hidden.
 */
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

/**
 * Screen with a collapsing-style toolbar image and a set of labelled fields. It has no state of
 * its own beyond its views and intent.
 */
class AppDetailsActivity : BaseActivityWithAds() {

    /**
     * The toolbar inset is cleared before the toolbar becomes the action bar. The title comes from
     * the "NAME" extra and stays empty if that extra is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_details)
        findViewById<Toolbar>(R.id.toolbar).setContentInsetStartWithNavigation(0)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = intent.getStringExtra("NAME")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadBannerAd(findViewById(R.id.adsContainer))
        loadNativeAd(findViewById(R.id.cvAdsContainer))
    }

    /**
     * The Up arrow closes the screen. The superclass result is still returned, so other menu
     * handling is not skipped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Binding happens here, after onCreate has inflated the layout. If the "PACKAGE" extra is
     * missing, every field keeps its layout default.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The gradient is set as the background, and bindPackageInfo later puts the app icon on
        // top of it as the image drawable.
        findViewById<ImageView>(R.id.toolbarImage).background =
            GradientFactory.createGradientDrawable(startColor = R.color.color3, endColor = R.color.color4)
        intent.getStringExtra("PACKAGE")?.let {
            bindPackageInfo(it)
        }
    }

    /**
     * packagePath is used as a package name. getPackageInfo throws
     * PackageManager.NameNotFoundException if no installed package has that name.
     */
    private fun bindPackageInfo(packagePath: String) {
        packageManager.getPackageInfo(packagePath, 0).apply {
            findViewById<TextView>(R.id.tvPackageName).text = packagePath
            findViewById<ImageView>(R.id.toolbarImage)
                .setImageDrawable(applicationInfo.loadIcon(packageManager))
            // java.io.File.length returns 0 when the APK path cannot be read, so the size then
            // shows as zero.
            findViewById<TextView>(R.id.tvSize).text =
                File(applicationInfo.sourceDir).length().formatSize()
            findViewById<TextView>(R.id.tvUpdateDate).text = ApkInfo.formatDate(lastUpdateTime)
            findViewById<TextView>(R.id.tvInstallDate).text = ApkInfo.formatDate(firstInstallTime)
            findViewById<TextView>(R.id.tvVersionName).text = versionName
            findViewById<TextView>(R.id.tvMainClass).text = intent.getStringExtra("MAIN")
            findViewById<TextView>(R.id.tvBackupAgent).text =
                applicationInfo.backupAgentName ?: "N/A"
            // On API 28 and above, the long version code is shown, which also carries the major
            // part. Older releases only have the int versionCode.
            findViewById<TextView>(R.id.tvVersionCode).text =
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode.toString() else versionCode.toString())
            findViewById<TextView>(R.id.tvDataPath).text = applicationInfo.dataDir ?: "N/A"
            findViewById<TextView>(R.id.tvNativeLibraryPath).text =
                applicationInfo.nativeLibraryDir ?: "N/A"
            findViewById<TextView>(R.id.tvSharedLibraryPath).text =
                joinLines(applicationInfo.sharedLibraryFiles) ?: "N/A"
            findViewById<TextView>(R.id.tvSourcePath).text =
                applicationInfo.sourceDir ?: "N/A"
            populatePermissions(packagePath)
            populateActivities(packagePath)
            populateReceivers(packagePath)
            populateServices(packagePath)
            populateProviders(packagePath)
        }
    }

    /**
     * The permissions are already a String array, so they go straight to the adapter without the
     * name mapping the other lists need.
     */
    private fun populatePermissions(packagePath: String) {
        // GET_PERMISSIONS asks getPackageInfo to fill requestedPermissions; with flag 0 that array is
        // left null and the list would always show as empty.
        packageManager.getPackageInfo(packagePath, PackageManager.GET_PERMISSIONS).requestedPermissions.let {
            if (it.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.rvPermissions).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvNoPermission).visibility = View.GONE
                val permissions = it
                findViewById<RecyclerView>(R.id.rvPermissions).adapter = StringListAdapter(permissions)
            }
        }
    }

    /**
     * Activities come from a separate lookup with GET_ACTIVITIES. Without that flag the array is
     * null. A null or empty result hides the list and leaves tvNoActivity visible. For example,
     * two activities give a two-name array and hide tvNoActivity.
     */
    private fun populateActivities(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_ACTIVITIES)
            .activities?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.rvActivities).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvNoActivity).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(R.id.rvActivities).adapter =
                        StringListAdapter(permissions)
                }

            }
    }

    /**
     * Same pattern as the activities list, but it lists broadcast receivers under GET_RECEIVERS.
     */
    private fun populateReceivers(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_RECEIVERS)
            .receivers
            ?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.rvBroadcast).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvNoBroadcast).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(R.id.rvBroadcast).adapter =
                        StringListAdapter(permissions)
                }
            }
    }

    /**
     * Same pattern, for services declared by the package.
     */
    private fun populateServices(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_SERVICES)
            .services?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.rvServices).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvNoService).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(R.id.rvServices).adapter =
                        StringListAdapter(permissions)
                }
            }
    }

    /**
     * Same pattern, for content providers declared by the package.
     */
    private fun populateProviders(packagePath: String) {
        packageManager.getPackageInfo(packagePath, PackageManager.GET_PROVIDERS)
            .providers?.map { it.name }.run {
                if (isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.rvProviders).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvNoProviders).visibility = View.GONE
                    val permissions = toTypedArray()
                    findViewById<RecyclerView>(R.id.rvProviders).adapter =
                        StringListAdapter(permissions)
                }
            }
    }

    /**
     * Puts a newline after every entry. For example, ["a.jar", "b.jar"] becomes "a.jar\nb.jar\n".
     * A null or empty array gives null, so the caller falls back to "N/A". An array holding one
     * empty string still gives "\n".
     */
    private fun joinLines(strings: Array<String>?): String? {
        val sb = StringBuilder()
        strings?.forEach { sb.append("$it\n") }
        return if (sb.isEmpty()) null else sb.toString()
    }

    /**
     * Declared inner so it can use the activity's layoutInflater. The items are fixed when it is
     * built, and every row uses the same item layout.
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

        /**
         * Declared inner to the adapter. bindName looks up tvName on each bind rather than caching
         * the view.
         */
        inner class StringViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindName(name: String) {
                itemView.findViewById<TextView>(R.id.tvName).text = name
            }
        }
    }
}
