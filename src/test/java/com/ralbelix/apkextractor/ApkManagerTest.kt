/*
 * Robolectric tests for the APK activity. It lists .apk files found under external storage,
 * filters them by search, asks for storage permission and offers install, share and delete through
 * ApkOptionsSheet. Rx work runs on trampoline schedulers, and each test builds its own APK files
 * before open creates the activity.
 */
package com.ralbelix.apkextractor

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE as STORAGE
import android.content.Intent
import android.content.pm.PackageManager.*
import android.net.Uri
import android.os.*
import android.view.View
import android.widget.*
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R as M
import com.ralbelix.apkextractor.sheet.ApkOptionsSheet
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers.trampoline
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApkManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root get() = Environment.getExternalStorageDirectory()
    private lateinit var a: APK

    @Before fun sync() {
        TestApps.forgetFileProviderRoots()
        RxJavaPlugins.setIoSchedulerHandler { trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { trampoline() }
    }

    @After fun reset() { RxJavaPlugins.reset(); RxAndroidPlugins.reset() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * open(false) skips the grant so the activity's permission request can be checked.
     */
    private fun open(grant: Boolean = true) {
        if (grant) shadowOf(app).grantPermissions(STORAGE)
        a = Robolectric.buildActivity(APK::class.java).setup().get()
    }
    private fun rows(): List<View> = a.findViewById<RecyclerView>(R.id.rvApks).run {
        measure(0, 0); layout(0, 0, 1080, 1920)
        (0 until childCount).map(::getChildAt)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun empty() = a.findViewById<View>(R.id.llNoFiles).visibility
    /**
     * A set, since the tests do not fix the row order.
     */
    private fun names() = rows().map { it.text(R.id.app_name) }.toSet()

    @Test fun listsEveryApkUnderStorageAndSearches() {
        val one = TestApps.buildApk(File(root, "a/one.apk"), "com.test.one", "1.0")
        TestApps.buildApk(File(root, "b/c/two.apk"), "com.test.two", "2.0")
        File(root, "b/broken.apk").writeText("not a zip")
        open()
        // Files in nested folders are both listed, while broken.apk, which is not a zip, is left
        // out.
        assertEquals(setOf("one.apk", "two.apk"), names())
        val row = rows().first { it.text(R.id.app_name) == "one.apk" }
        // A row shows the file name as its title, the package read from the APK and the file size.
        assertEquals("com.test.one" to one.length().formatSize(), row.text(R.id.app_package) to row.text(R.id.app_size))
        assertNotNull(row.findViewById<ImageView>(R.id.app_icon).drawable)
        assertEquals(View.GONE, empty())

        val search = a.findViewById<Toolbar>(M.id.action_bar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery(" TWO ", false)
        // Padded upper-case text still finds two.apk.
        assertEquals(setOf("two.apk"), names())
        search.collapseActionView()
        // Collapsing the search restores both rows.
        assertEquals(2, rows().size)
    }

    @Test fun asksStorageDeniedShowsSnackbarGrantedLoads() {
        open(false)
        val ask = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(STORAGE), ask.requestedPermissions)
        // A denial shows a snackbar; a later grant loads the list, which is empty because no APK
        // was built, so the no-files view shows.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        idle()
        assertEquals("Cannot show extracted apk list, Storage permission denied.", a.findViewById<TextView>(M.id.snackbar_text).text.toString())

        shadowOf(app).grantPermissions(STORAGE)
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, empty())
        assertEquals(0, rows().size)
    }

    /**
     * Opens the option sheet of the first row, clicks an option and returns the intent it started,
     * or an empty Intent when none was started.
     */
    private fun choose(option: Int): Intent {
        rows().first().performClick()
        idle()
        // single() fails if the sheet is missing or was opened twice.
        a.supportFragmentManager.fragments.filterIsInstance<ApkOptionsSheet>().single()
            .requireView().findViewById<View>(option).performClick()
        idle()
        return shadowOf(a).nextStartedActivity ?: Intent()
    }

    @Test fun sheetInstallsSharesAndDeletesTheFile() {
        val apk = TestApps.buildApk(File(root, "d/app.apk"), "com.test.app", "1.0")
        open()
        val install = choose(R.id.tvInstallApk)
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        // The content URI path is external/ followed by the file's path under storage, here
        // d/app.apk.
        assertEquals("content://com.ralbelix.apkextractor.fileprovider/external/d/app.apk", "${install.data}")

        val share = choose(R.id.tvShareApk)
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        // Share hands ShareActivity the same URI that install opens.
        assertEquals(install.data, share.getParcelableExtra<Uri>("uri"))

        choose(R.id.tvDeleteApk)
        // Delete removes the file from disk and its row from the list.
        assertFalse(apk.exists())
        assertEquals(0, rows().size)
    }
}
