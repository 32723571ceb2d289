/*
 * Lists the installed apps and offers actions on each one: extract or share its APK, run it,
 * uninstall it, open its settings, store page or details screen. After the layout is built,
 * onPostCreate loads the apps off the main thread and hands them to displayApps. displayApps keeps
 * the full list in apps and shows it through AppsAdapter. Filtering and search always rebuild from
 * that full list, while sorting reorders whatever the adapter currently shows. Every Rx
 * subscription goes into one CompositeDisposable, which is cleared in onDestroy. The boolean extra
 * IS_UNINSTALLER switches the title and which actions the sheet shows.
 */
package com.ralbelix.apkextractor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralbelix.apkextractor.sheet.FilterSheet
import com.ralbelix.apkextractor.sheet.SortSheet
import com.ralbelix.apkextractor.model.AppInfo
import com.ralbelix.apkextractor.loader.ApkLoader
import com.ralbelix.apkextractor.utils.ApkInfo
import com.ralbelix.apkextractor.utils.MessageHelper
import com.google.android.gms.ads.AdListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ApkExtractorActivity : BaseActivityWithAds() {

    /**
     * Each getter calls findViewById on every access, so these views can only be used after
     * setContentView has run in onCreate.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val progressBar get() = findViewById<View>(R.id.progressBar)
    private val appList get() = findViewById<RecyclerView>(R.id.appList)
    private val adsContainer get() = findViewById<FrameLayout>(R.id.adsContainer)
    private val content get() = findViewById<View>(R.id.content)

    /**
     * Holds the full, unfiltered list and is assigned only in displayApps, just before
     * appsAdapter. Because of that order, the appsAdapter.isInitialized guards used elsewhere also
     * mean this list is set.
     */
    private lateinit var apps: List<AppInfo>
    /**
     * Matched in onRequestPermissionsResult, where a parameter with the same name shadows it,
     * hence the this.requestCode there.
     */
    private val requestCode = 2
    /**
     * Every load and extraction subscription is added here so onDestroy can clear them and stop
     * their callbacks from reaching a finished activity.
     */
    private val disposables = CompositeDisposable()
    private lateinit var appsAdapter: AppsAdapter

    /**
     * Only the write-storage permission is checked, and both extract and share depend on it.
     */
    private fun checkStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun finishActivity() {
        finish()
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    /**
     * The uri extra is the extracted file's Uri returned by shareApk, while file_path is the
     * installed APK's sourceDir. ShareActivity receives both.
     */
    private fun startShareActivity(uri: Uri, app: AppInfo) {
        try {
            val shareIntent = Intent(this, ShareActivity::class.java).apply {
                putExtra("file_path", app.sourceDir)
                putExtra("app_name", app.appName)
                putExtra("package_name", app.rootPackage)
                putExtra("uri", uri)
            }
            startActivity(shareIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * MAIN carries app.name, the same value runApp uses as the activity class to launch.
     */
    private fun openAppDetails(app: AppInfo) {
        Intent(this, AppDetailsActivity::class.java).apply {
            putExtra("PACKAGE", app.rootPackage)
            putExtra("NAME", app.appName)
            putExtra("MAIN", app.name)
            startActivity(this)
        }
    }

    /**
     * Runs only from the load success callback, on the main thread. Any earlier filter, sort or
     * search is lost because a fresh adapter replaces the list.
     */
    private fun displayApps(apps: List<AppInfo>) {
        this.progressBar.visibility = View.GONE
        this.apps = apps
        appsAdapter = AppsAdapter(apps = apps)
        appList.adapter = appsAdapter
    }

    /**
     * The target folder comes from the current_path preference in app_pref, falling back to the
     * external storage root plus /APK_Extractor. The progress view stays up until either callback
     * dismisses it, and success only shows a message.
     */
    private fun extractApk(app: AppInfo) {
        showProgress()

        val defaultExtractionPath = getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("current_path", Environment.getExternalStorageDirectory().toString() + "/APK_Extractor")!!

        this.disposables.add(ApkLoader.shareApk(this, app, defaultExtractionPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Uri>() {
                    override fun onSuccess(uri: Uri) {
                        MessageHelper.showMessage("${app.appName} APK Extracted", this@ApkExtractorActivity)
                        this@ApkExtractorActivity.dismissProgress()
                    }

                    override fun onError(e: Throwable) {
                        MessageHelper.showMessage("${app.appName} APK extraction failed", this@ApkExtractorActivity)
                        this@ApkExtractorActivity.dismissProgress()
                    }
                }))
    }

    /**
     * Builds an explicit intent from the package and the stored activity class name. Any exception
     * thrown by startActivity is turned into a short toast.
     */
    private fun runApp(app: AppInfo) {
        try {
            val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
            intent.setClassName(app.rootPackage, app.name)
            startActivity(intent)
        } catch (exp: java.lang.Exception) {
            android.widget.Toast.makeText(this, "Unable to start.", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the market scheme. If no installed app handles it, the ActivityNotFoundException
     * becomes a toast.
     */
    private fun openInMarket(app: AppInfo) {
        val uri = Uri.parse("market://details?id=${app.rootPackage}")
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (ex: android.content.ActivityNotFoundException) {
            android.widget.Toast.makeText(this, "Couldn't launch the market", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    // 1: all apps, 2: user apps, 3: system apps
    private fun applyFilter(item: Int) {
        // Selections made before the list has loaded are ignored, and values outside 1 to 3 leave
        // the list unchanged. Each filter starts from the full list, so it discards any search or
        // sort shown before.
        if (this::appsAdapter.isInitialized) {
            when (item) {
                1 -> appsAdapter.updateApps(apps)
                2 -> appsAdapter.updateApps(apps.filterNot { ai -> ai.isSystemApp })
                3 -> appsAdapter.updateApps(apps.filter { ai -> ai.isSystemApp })
            }
        }
    }

    /**
     * Follows the same extraction path as extractApk, but success opens ShareActivity with the
     * resulting Uri instead of showing a message.
     */
    private fun extractAndShare(app: AppInfo) {
        showProgress()

        val defaultExtractionPath = getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("current_path", Environment.getExternalStorageDirectory().toString() + "/APK_Extractor")!!

        this.disposables.add(ApkLoader.shareApk(this, app, defaultExtractionPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Uri>() {
                    override fun onSuccess(uri: Uri) {
                        startShareActivity(uri, app)
                        dismissProgress()
                    }

                    override fun onError(e: Throwable) {
                        MessageHelper.showMessage("${app.appName} APK extraction failed", this@ApkExtractorActivity)
                        dismissProgress()
                    }
                }))
    }

    // 1: name, 2: size, 3: main activity, 4: install date (newest first), 5: last update (newest first)
    private fun sortApps(item: Int) {
        // Sorting starts from the adapter's current list, so an active filter or search is kept.
        // For example, after filter 2, sort 2 orders only the user apps by size, smallest first.
        if (this::appsAdapter.isInitialized) {
            val currentApps = appsAdapter.apps
            when (item) {
                1 -> appsAdapter.updateApps(currentApps.sortedBy { it.appName })
                2 -> appsAdapter.updateApps(currentApps.sortedBy { it.size })
                3 -> appsAdapter.updateApps(currentApps.sortedBy { it.name })
                4 -> appsAdapter.updateApps(currentApps.sortedByDescending { it.installed })
                5 -> appsAdapter.updateApps(currentApps.sortedByDescending { it.updated })
            }
        }
    }

    /**
     * If the app's own details screen cannot be opened, it falls back to the general application
     * settings list. That fallback call is not wrapped in a try block.
     */
    private fun openAppSettings(app: AppInfo) {
        try {
            val uri = "package:${app.rootPackage}"
            val i = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            i.data = Uri.parse(uri)
            startActivity(i)
        } catch (exp: Exception) {
            val i = Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
            startActivity(i)
        }
    }

    /**
     * Visibility rules depend on the mode. Uninstaller mode hides the extract action, and the
     * normal mode hides uninstall. A system app also loses extract, share and uninstall and shows
     * tvMessage. For example, a system app in extractor mode shows "System App can't be
     * Extracted!" with run, info, store and details still available.
     */
    private fun showAppMenu(app: AppInfo) {
        val isUnInstaller = intent.getBooleanExtra("IS_UNINSTALLER", false)
        val sheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.layout_buttom_sheet, null, false)

        Log.e("isSystemApp", app.isSystemApp.toString())
        sheetView.findViewById<TextView>(R.id.tvMessage).visibility = if (app.isSystemApp) View.VISIBLE else View.GONE
        sheetView.findViewById<TextView>(R.id.tvMessage).text = if (isUnInstaller) "System App can't be Uninstalled!" else "System App can't be Extracted!"
        if (isUnInstaller) sheetView.findViewById<TextView>(R.id.tv_extract_apk).visibility = View.GONE else sheetView.findViewById<TextView>(R.id.tv_uninstall_app).visibility = View.GONE
        if (app.isSystemApp) {
            sheetView.findViewById<TextView>(R.id.tv_extract_apk).visibility = View.GONE
            sheetView.findViewById<TextView>(R.id.tv_share_apk).visibility = View.GONE
            sheetView.findViewById<TextView>(R.id.tv_uninstall_app).visibility = View.GONE
        }

        sheetView.findViewById<TextView>(R.id.tv_uninstall_app)
                .setOnClickListener {
                    this.uninstallApp(app)
                    sheetDialog.dismiss()
                }

        sheetView.findViewById<TextView>(R.id.tv_app_info)
                .setOnClickListener {
                    this.openAppSettings(app)
                    sheetDialog.dismiss()
                }

        sheetView.findViewById<TextView>(R.id.tv_run_app)
                .setOnClickListener {
                    this.runApp(app)
                    sheetDialog.dismiss()
                }

        sheetView.findViewById<TextView>(R.id.tvSearchInGooglePlay)
                .setOnClickListener {
                    this.openInMarket(app)
                    sheetDialog.dismiss()
                }

        sheetView.findViewById<TextView>(R.id.tvAppDetails)
                .setOnClickListener {
                    this.openAppDetails(app)
                    sheetDialog.dismiss()
                }

        sheetView.findViewById<TextView>(R.id.tv_share_apk)
                .setOnClickListener {
                    // When the permission is missing this only asks for it. The result handler
                    // does not resume the share, so the user has to tap again after granting.
                    if (checkStoragePermission())
                        extractAndShare(app)
                    else
                        requestStoragePermission()
                    sheetDialog.dismiss()
                }

        // Same permission flow as share, but it leads to extractApk, which only reports the
        // result.
        sheetView.findViewById<TextView>(R.id.tv_extract_apk)
                .apply {
                    setOnClickListener {
                        if (checkStoragePermission())
                            extractApk(app)
                        else
                            requestStoragePermission()
                        sheetDialog.dismiss()
                    }
                }


        sheetDialog.setContentView(sheetView)
        sheetDialog.show()
    }

    /**
     * Asks the system to uninstall via ACTION_DELETE with a package: URI. The list shown here is
     * not reloaded afterwards.
     */
    private fun uninstallApp(app: AppInfo) {
        try {
            val packageURI = Uri.fromParts("package", app.rootPackage, null)
            val uninstallIntent = Intent(Intent.ACTION_DELETE).apply {
                data = packageURI
            }
            startActivity(uninstallIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * If an interstitial has loaded, it is shown and the activity finishes only once the ad is
     * closed. Clearing interstitialAd first keeps a later back press from reusing the same ad.
     */
    override fun onBackPressed() {
        if (this.interstitialAd != null && this.interstitialAd?.isLoaded!!) {
            this.interstitialAd!!.show()

            this.interstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    interstitialAd = null
                    finishActivity()
                }
            }
            return
        }
        super.onBackPressed()
    }

    /**
     * The title reflects the IS_UNINSTALLER extra. The banner and interstitial loaders come from
     * BaseActivityWithAds, and the banner is placed in adsContainer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apk_extractor)
        toolbar.setContentInsetStartWithNavigation(0)
        setSupportActionBar(toolbar)
        val isUnInstaller = intent.getBooleanExtra("IS_UNINSTALLER", false)
        supportActionBar?.title = if (isUnInstaller) "APK Uninstaller" else "APK Extractor"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadBannerAd(this.adsContainer)
        loadInterstitial()
    }

    /**
     * Submitting and typing both filter the full list by a case-insensitive substring match on
     * appName, using the trimmed query. An empty query matches every app. Collapsing the search
     * view restores the full list, which drops any filter or sort.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_apk_extractor, menu)
        val item = menu.findItem(R.id.action_search)
        (MenuItemCompat.getActionView(item) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                if (this@ApkExtractorActivity::appsAdapter.isInitialized)
                    appsAdapter.updateApps(apps.filter { i -> i.appName.toLowerCase().contains(query.trim().toLowerCase()) })
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (this@ApkExtractorActivity::appsAdapter.isInitialized)
                    appsAdapter.updateApps(apps.filter { i -> i.appName.toLowerCase().contains(newText.trim().toLowerCase()) })
                return true
            }
        })

        MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                if (this@ApkExtractorActivity::appsAdapter.isInitialized)
                    appsAdapter.updateApps(apps)
                return true // Return true to collapse action view
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }
        })

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        this.disposables.clear()
    }

    /**
     * The filter and sort sheets pass the chosen item number straight to applyFilter or sortApps,
     * using the numbering noted on those methods.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_filter -> FilterSheet.Companion(null).createInstance().apply { setOnFilterSelected { sort -> applyFilter(sort) } }.show(supportFragmentManager, "")
            R.id.action_sort -> SortSheet.Companion(null).createInstance().apply { setOnOrderSelected { sort -> sortApps(sort) } }.show(supportFragmentManager, "")
        }
        if (item?.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    // The app list is loaded here rather than in onCreate, on the io scheduler, with results
    // delivered on the main thread. A load error hides the progress bar, says so and leaves the
    // adapter uninitialized, so filter, sort and search then do nothing.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        this.disposables.add(ApkLoader.loadInstalledApps(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<AppInfo>>() {
                    override fun onSuccess(apps: List<AppInfo>) {
                        displayApps(apps)
                    }

                    override fun onError(e: Throwable) {
                        progressBar.visibility = View.GONE
                        MessageHelper.showMessage("Unable to load apps", this@ApkExtractorActivity)
                    }
                }))
    }

    /**
     * Only the first grant result is checked. A denial shows an indefinite snackbar whose ENABLE
     * action opens this app's own settings page, so the user can grant storage access there.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == this.requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted, Now you are able to Extract/Share APK.", Toast.LENGTH_LONG).show()
            } else {
                val snackbar = Snackbar
                        .make(content, "Cannot extract/share apk, Storage permission denied.", Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction("ENABLE") {
                    snackbar.dismiss()
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
                snackbar.show()
            }
        }
    }

    /**
     * updateApps replaces the list and calls notifyDataSetChanged, so every visible row is
     * rebound. Row clicks read this list, which keeps them in step with filtering and sorting.
     */
    inner class AppsAdapter(var apps: List<AppInfo>) : RecyclerView.Adapter<AppsAdapter.AppViewHolder>() {

        override fun getItemCount(): Int {
            return apps.size
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            holder.bind(apps[position])
        }

        fun updateApps(filter: List<AppInfo>) {
            this.apps = filter
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): AppViewHolder {
            return AppViewHolder(layoutInflater.inflate(R.layout.listview_item_layout, parent, false))
        }

        /**
         * The click listener is attached once per holder and looks up the app by adapterPosition
         * at click time, not at bind time. That way a recycled row always opens the app it
         * currently shows.
         */
        inner class AppViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            init {
                v.findViewById<CardView>(R.id.cv_parent).setOnClickListener { _ ->
                    showAppMenu(this@AppsAdapter.apps[adapterPosition])
                }
            }

            /**
             * The name row shows the app name followed by the version name. Size goes through
             * formatSize, and the last-update time goes through ApkInfo.formatDate.
             */
            fun bind(appData: AppInfo) {
                v.findViewById<android.widget.ImageView>(R.id.app_icon).setImageDrawable(appData.appIconDrawable)
                v.findViewById<android.widget.TextView>(R.id.app_name).let { textView ->

                    textView.text = "${appData.appName} ${appData.versionName}"
                }

                v.findViewById<android.widget.TextView>(R.id.app_size).let { textView ->
                    textView.text = "APK Size : ${appData.size.formatSize()}"
                }

                v.findViewById<android.widget.TextView>(R.id.app_package).let { textView ->
                    textView.text = "Last Updated : ${ApkInfo.formatDate(appData.updated)}"
                }
            }
        }
    }
}
