/*
 * Lists extracted APK files, loaded in the background by ApkLoader, and shows them in a
 * RecyclerView with a name search and an options sheet that can open, delete or share an entry.
 * onCreate checks the storage permission, and loadApps starts only once it is granted. The loaded
 * result is kept in apps as the full list, while ApkAdapter shows either that list or a filtered
 * copy made by the search listeners. removeApp updates both lists. A back press first shows a
 * loaded interstitial and finishes the activity when it closes.
 */
package com.ralbelix.apkextractor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralbelix.apkextractor.sheet.ApkOptionsSheet
import com.ralbelix.apkextractor.model.ApkData
import com.ralbelix.apkextractor.loader.ApkLoader
import com.google.android.gms.ads.AdListener
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.File

class APK : BaseActivityWithAds() {
    /**
     * Each read of these getters looks the view up again with findViewById instead of caching it.
     */
    private val progressBar get() = findViewById<View>(R.id.progressBar)
    private val rvApks get() = findViewById<RecyclerView>(R.id.rvApks)
    private val llNoFiles get() = findViewById<View>(R.id.llNoFiles)
    private val adsContainer get() = findViewById<FrameLayout>(R.id.adsContainer)
    /**
     * Holds the loader subscription so onDestroy can clear it and no result is delivered to a
     * destroyed activity.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only in showAppList after a successful load, so the search and collapse listeners check
     * isInitialized before using it.
     */
    private lateinit var adapter:ApkAdapter
    /**
     * The unfiltered list. Every search filter and the collapse reset are derived from it, never
     * from the adapter's current list.
     */
    private lateinit var apps:ArrayList<ApkData>
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
    private fun finishActivity(){
        finish()
    }
    /**
     * Runs the loader on the io scheduler and delivers the result on the main thread. On error the
     * list is hidden and the empty-state view is shown instead.
     */
    private fun loadApps() {
        progressBar.visibility = View.VISIBLE
        disposables.add(
            ApkLoader.loadApkList(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ArrayList<ApkData>>() {
                override fun onSuccess(apkList: ArrayList<ApkData>) {
                    // Must be assigned before showAppList, because search filtering reads apps
                    // once the adapter exists.
                    apps = apkList
                    showAppList(apkList)
                    progressBar.visibility = View.GONE
                }

                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                    rvApks.visibility = View.GONE
                    llNoFiles.visibility = View.VISIBLE
                }
            }))
    }
    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            storagePermissionRequestCode
        )
    }
    private fun removeApp(app: ApkData) {
        // The entry leaves the full list and the adapter's list, which may be a search-filtered
        // copy, only when the file was deleted.
        val deleted = File(app.filePath).delete()
        Log.e("remove", deleted.toString())
        if (deleted) {
            apps.remove(app)
            // Subtracting builds a new list without the entry, so a filtered view shrinks in place
            // without rerunning the query.
            adapter.setApps(adapter.apps - app)
        }
        // Runs whether or not the delete succeeded, redrawing the current rows.
        rvApks.adapter?.notifyDataSetChanged()
    }
    /**
     * Creates a fresh adapter on each call. An empty list reveals the empty-state view, but a
     * non-empty one does not hide it.
     */
    private fun showAppList(list:List<ApkData>){
        adapter = ApkAdapter(list)
        rvApks.adapter = adapter
        if(list.isEmpty()){
            llNoFiles.visibility = View.VISIBLE
        }
    }
    /**
     * Hands the file to whichever app handles the package-archive MIME type for app.uri, typically
     * an installer.
     */
    private fun openApk(app: ApkData) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(
            app.uri,
            "application/vnd.android.package-archive"
        )
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
    /**
     * The extras use plain string keys, so the receiving ShareActivity must read these exact
     * names.
     */
    private fun shareApk(app: ApkData) {
        val intent = Intent(this, ShareActivity::class.java)
        intent.putExtra("file_path", app.filePath)
        intent.putExtra("app_name", app.name)
        intent.putExtra("package_name", app.packageName)
        intent.putExtra("uri", app.uri)
        startActivity(intent)
    }
    private fun showOptionsDialog(app: ApkData) {
        // Option codes: 1 opens, 2 deletes and 3 shares the tapped entry. Any other value does
        // nothing.
        val apkOptionsSheet = ApkOptionsSheet.Companion(null).createInstance()
        apkOptionsSheet.setOnOptionSelected {
            when (it) {
                1 -> {
                    openApk(app)
                }
                2 -> {
                    removeApp(app)
                }
                3 -> {
                    shareApk(app)
                }
            }

        }
        apkOptionsSheet.show(supportFragmentManager, "")
    }



    /**
     * When an interstitial is loaded, finishing is deferred to onAdClosed, and the default back
     * behaviour is skipped.
     */
    override fun onBackPressed() {
        if (interstitialAd != null && interstitialAd!!.isLoaded) {
            interstitialAd!!.show()
            interstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Dropping the reference means a later back press takes the plain super path.
                    interstitialAd = null
                    finishActivity()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Before API 23 the permission is granted at install, so only the second check matters there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apk)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                requestStoragePermission()
            }
        }
        // Checked again rather than using an else, so a permission already granted loads at once.
        // A missing one waits for onRequestPermissionsResult.
        if (hasStoragePermission()) {
            loadApps()
        }

        loadBannerAd(adsContainer)
        loadInterstitial()
    }

    /**
     * Both search callbacks apply the same case-insensitive substring match on the trimmed query.
     * For example, " map" becomes "map" and matches "Maps". name!! throws if an entry has no name.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.apk, menu)
        val searchMenuItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                if (::adapter.isInitialized) {
                    adapter.setApps(
                        apps.filter {
                            it.name!!.toLowerCase()
                                .contains(query.trim().toLowerCase())
                        }
                    )
                }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (::adapter.isInitialized) {
                    adapter.setApps(
                        apps.filter {
                            it.name!!.toLowerCase()
                                .contains(newText.trim().toLowerCase())
                        }
                    )
                }
                return true
            }

        })
        MenuItemCompat.setOnActionExpandListener(
            searchMenuItem,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                // Collapsing the search restores the full unfiltered list.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    if (::adapter.isInitialized) {
                        adapter.setApps(apps)
                    }
                    return true
                }
            })

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending load so its callbacks cannot touch views after destruction.
        disposables.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up button goes through onBackPressed, so it also shows the interstitial.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == storagePermissionRequestCode) {

            // Received permission result for storage permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permission granted
                Toast.makeText(
                    this,
                    "Permission Granted, Now you are able to see list of Extracted APK.",
                    Toast.LENGTH_LONG
                ).show()
                loadApps()
            } else {
                //permission is denied
                val snackbar = Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    "Cannot show extracted apk list, Storage permission denied.",
                    Snackbar.LENGTH_INDEFINITE
                )
                // ENABLE opens this app's system details screen, where the user can grant the
                // permission by hand.
                snackbar.setAction("ENABLE") { v: View ->
                    snackbar.dismiss()
                    val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    myAppSettings.data = Uri.parse("package:$packageName")
                    startActivity(myAppSettings)
                }
                snackbar.show()
            }
        }
    }

    /**
     * Holds the list currently on screen, which is either the full list or a search result.
     * setApps swaps it and redraws every row.
     */
    inner class ApkAdapter(apps:List<ApkData>):RecyclerView.Adapter<ApkAdapter.ApkViewHolder>(){
        var apps = apps
            private set

        override fun getItemCount(): Int {
            return apps.size
        }

        override fun onBindViewHolder(holder: ApkViewHolder, position: Int) {
            holder.bind(apps[position])
        }
        fun setApps(apps:List<ApkData>){
            this.apps = apps
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApkViewHolder {
            val view = layoutInflater.inflate(R.layout.listview_item_layout,parent,false)
            return ApkViewHolder(view)
        }

        inner class ApkViewHolder(v: View):RecyclerView.ViewHolder(v){
            init {
                itemView.setOnClickListener {
                    // adapterPosition is read at click time against the adapter's current list, so
                    // a tap in a filtered view picks the filtered entry.
                    showOptionsDialog(apps[this.adapterPosition])
                }
            }
            fun bind(file:ApkData){
                itemView.findViewById<ImageView>(R.id.app_icon).setImageDrawable(file.appIconDrawable)
                itemView.findViewById<TextView>(R.id.app_name).text = file.name
                itemView.findViewById<TextView>(R.id.app_package).text = file.packageName
                itemView.findViewById<TextView>(R.id.app_size).text = file.size.formatSize()
            }

        }

    }

    companion object {
        /**
         * Identifies the storage request, and onRequestPermissionsResult compares against this
         * value.
         */
        private var storagePermissionRequestCode = 4
    }
}
