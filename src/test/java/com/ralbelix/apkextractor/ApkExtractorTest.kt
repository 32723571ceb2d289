/*
 * Robolectric tests for the installed-app list in extractor and uninstaller modes, its option
 * sheet, extraction, sharing, permission results and the app details screen. setUp installs two
 * apps besides the one under test, so the lists hold APK, Beta and Zeta. Zeta is the one the sheet
 * treats as a system app, and Beta carries the timestamp 1000 that the date assertions use. Rx
 * work runs on trampoline schedulers so loading finishes inside each call. The helpers idle the
 * main looper and lay out the RecyclerView before reading rows.
 */
package com.ralbelix.apkextractor

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R.id.snackbar_action
import com.google.android.material.R.id.snackbar_text
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralbelix.apkextractor.utils.ApkInfo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApkExtractorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var info: PackageInfo
    /**
     * The source APK file of Beta, whose size and bytes the tests compare with what the screens
     * show and write.
     */
    private val beta get() = File(info.applicationInfo!!.sourceDir)

    @Before
    fun setUp() {
        // Trampoline runs IO and main-thread work at once on the calling thread, so the list is
        // filled before the assertions read it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        TestApps.install("net.zeta", "Zeta", "2.0", true, 2000)
        info = TestApps.install("org.beta", "Beta", "1.5", false, 1000)
        TestApps.forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        // Restores the default schedulers so the overrides do not leak into other test classes.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * The IS_UNINSTALLER extra picks the mode; setup drives the activity through create, start and
     * resume.
     */
    private fun launch(uninstaller: Boolean = false) = Robolectric.buildActivity(
        ApkExtractorActivity::class.java, Intent().putExtra("IS_UNINSTALLER", uninstaller)
    ).setup().get()

    private fun rows(a: ApkExtractorActivity): List<View> {
        // Idling first runs posted work; the explicit measure and layout then make the
        // RecyclerView create views for the visible rows.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = a.findViewById<RecyclerView>(R.id.appList)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Row titles read as label and version, for example "Beta 1.5", so the part before the first
     * space gives "Beta".
     */
    private fun names(a: ApkExtractorActivity) = rows(a).map { it.text(R.id.app_name).substringBefore(" ") }

    private fun sheet(a: ApkExtractorActivity, label: String): BottomSheetDialog {
        rows(a).first { it.text(R.id.app_name).startsWith(label) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The row click opens a BottomSheetDialog, taken here as the latest dialog shown.
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun tap(a: ApkExtractorActivity, label: String, id: Int): Intent? {
        sheet(a, label).findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the next activity intent started by the tap, or null when the action started
        // none.
        return shadowOf(a).nextStartedActivity
    }

    private fun pickInSheet(a: ApkExtractorActivity, menuId: Int, id: Int) {
        a.onOptionsItemSelected(RoboMenuItem(menuId))
        shadowOf(Looper.getMainLooper()).idle()
        // The sort and filter menu items open a DialogFragment, which is the last fragment added.
        val sheet = a.supportFragmentManager.fragments.last() as DialogFragment
        sheet.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsLauncherAppsSortedByLabel() {
        val a = launch()
        assertEquals("APK Extractor", a.supportActionBar!!.title)
        val rows = rows(a)
        // APK is the label "APK Extractor" cut at its first space; the default order is by label.
        assertEquals(listOf("APK", "Beta", "Zeta"), names(a))
        val row = rows[1]
        assertEquals("Beta 1.5", row.text(R.id.app_name))
        assertEquals("APK Size : ${beta.length().formatSize()}", row.text(R.id.app_size))
        // The row's package field holds the update date, here Beta's 1000.
        assertEquals("Last Updated : ${ApkInfo.formatDate(1000)}", row.text(R.id.app_package))
        assertNotNull(row.findViewById<android.widget.ImageView>(R.id.app_icon).drawable)
    }

    @Test
    fun searchFilterSortAndCollapse() {
        val a = launch()
        val search = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        val query = search.actionView as SearchView
        // The leading space and the capitals still match Zeta, so the query is trimmed and matched
        // without regard to case.
        query.setQuery(" ZET", false)
        assertEquals(listOf("Zeta"), names(a))
        query.setQuery("", false)
        pickInSheet(a, R.id.action_filter, R.id.tvSystemApps)
        assertEquals(listOf("Zeta"), names(a))
        // Collapsing the search brings back all three apps, even though the system filter was
        // chosen while searching.
        search.collapseActionView()
        assertEquals(listOf("APK", "Beta", "Zeta"), names(a))

        pickInSheet(a, R.id.action_filter, R.id.tvInstalledApps)
        assertEquals(listOf("APK", "Beta"), names(a))
        // sorting keeps the filter
        pickInSheet(a, R.id.action_sort, R.id.tvSize)
        // Sorting by size puts Beta before APK, and the installed filter still leaves Zeta out.
        assertEquals(listOf("Beta", "APK"), names(a))
        pickInSheet(a, R.id.action_filter, R.id.tvAllApps)
        pickInSheet(a, R.id.action_sort, R.id.tvPackageName)
        // By package name the order is com.ralbelix.apkextractor, net.zeta, then org.beta.
        assertEquals(listOf("APK", "Zeta", "Beta"), names(a))
        pickInSheet(a, R.id.action_sort, R.id.tvInstallationDate)
        // Zeta at 2000 comes before Beta at 1000, so newer dates come first.
        assertEquals(listOf("Zeta", "Beta", "APK"), names(a))
        pickInSheet(a, R.id.action_sort, R.id.tvName)
        assertEquals(listOf("APK", "Beta", "Zeta"), names(a))
        pickInSheet(a, R.id.action_sort, R.id.tvUpdateDate)
        // The update-date sort gives these apps the same order as the installation-date sort.
        assertEquals(listOf("Zeta", "Beta", "APK"), names(a))
    }

    @Test
    fun extractWritesApkOrAsksForPermission() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val a = launch()
        assertNull(tap(a, "Beta", R.id.tv_extract_apk))
        // Extraction copies Beta's APK byte for byte into APK_Extractor, naming the file from the
        // label and version joined by underscores.
        val out = File(Environment.getExternalStorageDirectory(), "APK_Extractor/Beta_1.5.apk")
        assertEquals(beta.readBytes().toList(), out.readBytes().toList())
        assertEquals("Beta APK Extracted", ShadowToast.getTextOfLatestToast())

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        tap(a, "Beta", R.id.tv_extract_apk)
        // With the permission denied, the extract action asks for storage with request code 2.
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(2, request.requestCode)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // -1 is PERMISSION_DENIED, which shows a snackbar whose action opens this app's details in
        // Settings.
        a.onRequestPermissionsResult(2, request.requestedPermissions, intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Cannot extract/share apk, Storage permission denied.",
            a.findViewById<TextView>(snackbar_text).text)
        a.findViewById<View>(snackbar_action).performClick()
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.ralbelix.apkextractor"), settings.data)
    }

    @Test
    fun styledLabelWithSlashListsAndExtractsIntoFolder() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // A styled label that contains a slash shows how the label becomes a file name.
        TestApps.install("net.gamma", SpannableString("../Gamma"), "1.0", false, 0)
        tap(launch(), "../Gamma", R.id.tv_extract_apk)
        // The slash becomes an underscore, so "../Gamma" lands as .._Gamma_1.0.apk inside
        // APK_Extractor rather than in a parent folder.
        assertTrue(File(Environment.getExternalStorageDirectory(), "APK_Extractor/.._Gamma_1.0.apk").isFile)
    }

    @Test
    fun failedCopyIsReportedNotShared() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // A plain file named blocked sits where the output folder's parent should be, so the
        // folder blocked/APKs cannot be made and the copy fails.
        val blocked = File(Environment.getExternalStorageDirectory(), "blocked").apply { writeText("a file") }
        app.getSharedPreferences("app_pref", 0).edit().putString("current_path", "$blocked/APKs").commit()
        val a = launch()
        assertNull(tap(a, "Beta", R.id.tv_extract_apk))
        assertEquals("Beta APK extraction failed", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // Share extracts first, so the same failure is reported and no share intent is started.
        assertNull(tap(a, "Beta", R.id.tv_share_apk))
        assertEquals("Beta APK extraction failed", ShadowToast.getTextOfLatestToast())
        // The progress dialog is closed after a failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun shareExtractsIntoCurrentPathAndSendsContentUri() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val dir = File(Environment.getExternalStorageDirectory(), "Backups")
        // The current_path preference chooses the output folder, here Backups under external
        // storage.
        app.getSharedPreferences("app_pref", 0).edit().putString("current_path", dir.path).commit()
        val a = launch()
        val share = tap(a, "Beta", R.id.tv_share_apk)!!
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertTrue(File(dir, "Beta_1.5.apk").isFile)
        val uri = share.getParcelableExtra<Uri>("uri")!!
        // The uri extra is a content URI under the app's FileProvider authority.
        assertEquals("com.ralbelix.apkextractor.fileprovider", uri.authority)
        assertEquals("Beta", share.getStringExtra("app_name"))
        assertEquals("org.beta", share.getStringExtra("package_name"))
        // file_path carries Beta's source APK path, not the path of the extracted copy.
        assertEquals(beta.path, share.getStringExtra("file_path"))

        // Creating ShareActivity with the same intent checks that it wraps the uri in an APK
        // ACTION_SEND inside a chooser and then finishes.
        val sa = Robolectric.buildActivity(ShareActivity::class.java, share).create().get()
        val chooser = shadowOf(sa).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/vnd.android.package-archive", send.type)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(sa.isFinishing)
    }

    @Test
    fun sheetActionsAndSystemApps() {
        val a = launch()
        val sheet = sheet(a, "Beta")
        // A user app hides the message line and, outside uninstaller mode, the uninstall action.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tvMessage)!!.visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_uninstall_app)!!.visibility)
        // Dismissing first lets the next tap open a fresh sheet.
        sheet.dismiss()
        val info = tap(a, "Beta", R.id.tv_app_info)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals(Uri.parse("package:org.beta"), info.data)
        val run = tap(a, "Beta", R.id.tv_run_app)!!
        assertEquals(Intent.ACTION_MAIN, run.action)
        // Run starts the app's main activity by its explicit component.
        assertEquals("org.beta/org.beta.MainActivity", run.component!!.flattenToString())
        assertEquals(Uri.parse("market://details?id=org.beta"), tap(a, "Beta", R.id.tvSearchInGooglePlay)!!.data)
        val details = tap(a, "Beta", R.id.tvAppDetails)!!
        assertEquals(AppDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("org.beta", details.getStringExtra("PACKAGE"))
        assertEquals("Beta", details.getStringExtra("NAME"))
        // Details receive the package, the label and the main activity class through the PACKAGE,
        // NAME and MAIN extras.
        assertEquals("org.beta.MainActivity", details.getStringExtra("MAIN"))

        val system = sheet(a, "Zeta")
        // For a system app the message replaces the extract, share and uninstall actions.
        assertEquals("System App can't be Extracted!", system.findViewById<TextView>(R.id.tvMessage)!!.text)
        assertEquals(View.VISIBLE, system.findViewById<View>(R.id.tvMessage)!!.visibility)
        for (id in listOf(R.id.tv_extract_apk, R.id.tv_share_apk, R.id.tv_uninstall_app))
            assertEquals(View.GONE, system.findViewById<View>(id)!!.visibility)
    }

    @Test
    fun uninstallerModeDeletesBarePackage() {
        val a = launch(uninstaller = true)
        assertEquals("APK Uninstaller", a.supportActionBar!!.title)
        val sheet = sheet(a, "Beta")
        // Uninstaller mode swaps the extract action for uninstall.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_extract_apk)!!.visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tv_uninstall_app)!!.visibility)
        sheet.dismiss()
        val delete = tap(a, "Beta", R.id.tv_uninstall_app)!!
        // Uninstall sends ACTION_DELETE with a bare package: URI.
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals(Uri.parse("package:org.beta"), delete.data)
        assertEquals("System App can't be Uninstalled!", sheet(a, "Zeta").findViewById<TextView>(R.id.tvMessage)!!.text)
    }

    @Test
    fun extractionRulesAndPermissionResults() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val out = File(Environment.getExternalStorageDirectory(), "APK_Extractor/Beta_1.5.apk")
        out.parentFile!!.mkdirs()
        // A file that already has Beta's output name is kept: extraction leaves its content as
        // "old" yet still reports success.
        out.writeText("old")
        val a = launch()
        tap(a, "Beta", R.id.tv_extract_apk)
        assertEquals("old", out.readText())
        assertEquals("Beta APK Extracted", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)


        val perms = arrayOf(WRITE_EXTERNAL_STORAGE)
        // 0 is PERMISSION_GRANTED; a grant for request 2 shows the ready toast.
        a.onRequestPermissionsResult(2, perms, intArrayOf(0))
        assertEquals("Permission Granted, Now you are able to Extract/Share APK.", ShadowToast.getTextOfLatestToast())
        // A denial with request code 3 shows no snackbar.
        a.onRequestPermissionsResult(3, perms, intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(a.findViewById<View>(snackbar_text))
        // An empty result array for request 2 is treated like a denial and shows the snackbar.
        a.onRequestPermissionsResult(2, perms, IntArray(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(a.findViewById<View>(snackbar_text))
    }

    @Test
    fun appDetailsShowsFactsListsAndFallbacks() {
        // Beta's package info gets one requested permission and version code 7 and is installed
        // again, so the details screen reads them.
        info.requestedPermissions = arrayOf("android.permission.CAMERA")
        info.longVersionCode = 7
        shadowOf(app.packageManager).installPackage(info)
        val intent = Intent(app, AppDetailsActivity::class.java).putExtra("PACKAGE", "org.beta")
            .putExtra("NAME", "Beta").putExtra("MAIN", "org.beta.MainActivity")
        val a = Robolectric.buildActivity(AppDetailsActivity::class.java, intent).setup().get()
        val root = a.window.decorView
        assertEquals("Beta", a.supportActionBar!!.title)
        // The fact fields, with N/A for the backup agent and the shared library path, which this
        // test leaves unset.
        mapOf(R.id.tvPackageName to "org.beta", R.id.tvVersionName to "1.5", R.id.tvVersionCode to "7",
            R.id.tvMainClass to "org.beta.MainActivity", R.id.tvSize to beta.length().formatSize(),
            R.id.tvSourcePath to beta.path, R.id.tvInstallDate to ApkInfo.formatDate(1000),
            R.id.tvBackupAgent to "N/A", R.id.tvSharedLibraryPath to "N/A")
            .forEach { (id, text) -> assertEquals(text, root.text(id)) }
        // A list with entries shows its first name and hides its empty-state label.
        for ((list, none, item) in listOf(Triple(R.id.rvPermissions, R.id.tvNoPermission, "android.permission.CAMERA"),
            Triple(R.id.rvActivities, R.id.tvNoActivity, "org.beta.MainActivity"))) {
            val rv = a.findViewById<RecyclerView>(list)
            rv.measure(0, 0)
            rv.layout(0, 0, 1080, 1920)
            assertEquals(item, rv.getChildAt(0).text(R.id.tvName))
            assertEquals(View.GONE, a.findViewById<View>(none).visibility)
        }
        // A list with no entries is hidden and its empty-state label is shown instead.
        for ((list, none) in listOf(R.id.rvBroadcast to R.id.tvNoBroadcast, R.id.rvServices to R.id.tvNoService,
            R.id.rvProviders to R.id.tvNoProviders)) {
            assertEquals(View.GONE, a.findViewById<View>(list).visibility)
            assertEquals(View.VISIBLE, a.findViewById<View>(none).visibility)
        }
    }
}
