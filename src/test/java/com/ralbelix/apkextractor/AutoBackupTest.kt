/*
 * Tests the automatic APK backup that follows an install. A helper delivers the install broadcast
 * to the receiver the manifest registers for it. With default settings that receiver starts
 * ApkExtractService directly. When overlays may be drawn, it instead shows an overlay prompt whose
 * extract button starts the service. The service is run in-process through onHandleIntent, and its
 * output is compared byte for byte with the installed package's source APK. The "app_pref" keys
 * "auto_backup" and "current_path" steer both receiver and service.
 */
package com.ralbelix.apkextractor

import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AutoBackupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("app_pref", 0)

    /** Delivers PACKAGE_ADDED to the receivers the manifest registers for it, as the system does. */
    private fun installed(pkg: String) {
        val intent = Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg"))
        // queryBroadcastReceivers resolves against the manifest, so the assertion fails if the
        // receiver's PACKAGE_ADDED entry is dropped or a second receiver also matches.
        val found = app.packageManager.queryBroadcastReceivers(intent, 0)
        assertEquals(listOf(PackageInstalledReceiver::class.java.name), found.map { it.activityInfo.name })
        (Class.forName(found[0].activityInfo.name).newInstance() as BroadcastReceiver).onReceive(app, intent)
        // Idling runs anything the receiver posted, such as showing the prompt, before the caller
        // looks at started services or dialogs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * create() runs onCreate, then onHandleIntent runs on the test thread, so the copy has
     * finished before any assertion.
     */
    private fun runService(intent: Intent) =
        Robolectric.buildService(ApkExtractService::class.java, intent).create().get().onHandleIntent(intent)

    @Test
    fun installBacksUpApk() {
        val info = TestApps.install("com.example.notes", "Notes", "2.1", false, 0)
        installed("com.example.notes")
        val started = shadowOf(app).nextStartedService
        assertEquals(ApkExtractService::class.java.name, started.component!!.className)
        runService(started)
        // With no "current_path" set, output goes to APK_Extractor under external storage, named
        // label, underscore, version: "Notes" and "2.1" give Notes_2.1.apk.
        val out = File(Environment.getExternalStorageDirectory(), "APK_Extractor/Notes_2.1.apk")
        assertArrayEquals(File(info.applicationInfo!!.sourceDir).readBytes(), out.readBytes())
    }

    @Test
    fun promptAndSwitchOff() {
        TestApps.install("com.example.notes", "Notes", "2.1", false, 0)
        ShadowSettings.setCanDrawOverlays(true)
        installed("com.example.notes")
        // Overlay permission switches the receiver from starting the service to prompting, so
        // nothing starts until extract is tapped.
        assertNull(shadowOf(app).nextStartedService)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.window!!.attributes.type)
        dialog.findViewById<TextView>(R.id.tv_extract).performClick()
        assertEquals("com.example.notes", shadowOf(app).nextStartedService.getStringExtra("package_name"))
        assertFalse(dialog.isShowing)

        // With "auto_backup" off, the next install starts no service and shows no new dialog; the
        // latest dialog is still the first one.
        prefs.edit().putBoolean("auto_backup", false).commit()
        installed("com.example.notes")
        assertNull(shadowOf(app).nextStartedService)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun serviceOverwritesIntoChosenFolderAndSkipsUnknown() {
        val info = TestApps.install("com.example.notes", "Notes", "2.1", false, 0)
        val dir = File(Environment.getExternalStorageDirectory(), "a/b")
        prefs.edit().putString("current_path", dir.path).commit()
        val out = File(dir, "Notes_2.1.apk")
        dir.mkdirs()
        // The old 100,000-byte file is larger than the built APK, so the byte comparison also
        // proves the file is truncated rather than written over in place.
        out.writeBytes(ByteArray(100_000) { 7 })
        runService(Intent(app, ApkExtractService::class.java).putExtra("package_name", "com.example.notes"))
        assertArrayEquals(File(info.applicationInfo!!.sourceDir).readBytes(), out.readBytes())
        // A package that isn't installed makes the service write nothing, leaving only the earlier
        // file in the folder.
        runService(Intent(app, ApkExtractService::class.java).putExtra("package_name", "com.example.gone"))
        assertEquals(listOf(out.name), dir.list()!!.toList())
    }

    @Test
    fun labelWithPathPartsStaysInFolder() {
        // The label "../Notes" would climb out of the backup folder if used as given; the service
        // turns the slash into an underscore, giving ".._Notes_2.1.apk" inside APK_Extractor.
        TestApps.install("com.example.notes", "../Notes", "2.1", false, 0)
        runService(Intent(app, ApkExtractService::class.java).putExtra("package_name", "com.example.notes"))
        val root = Environment.getExternalStorageDirectory()
        assertTrue(File(root, "APK_Extractor/.._Notes_2.1.apk").isFile)
        assertFalse(File(root, "Notes_2.1.apk").exists())
    }
}
