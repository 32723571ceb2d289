/*
 * Supplies fake installed apps for the other tests. buildApk runs aapt on a generated manifest to
 * make a real APK file. install registers a PackageInfo pointing at that file with Robolectric's
 * shadow package manager, plus a launcher entry. Tests copy and compare bytes from sourceDir, so
 * the file must exist. forgetFileProviderRoots empties FileProvider's static cache.
 */
package com.ralbelix.apkextractor

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** Real APK files made with aapt, and launcher apps installed in Robolectric's package manager. */
object TestApps {

    fun buildApk(file: File, packageName: String, versionName: String): File {
        // The manifest gets its own temp folder because aapt takes it by path.
        val dir = Files.createTempDirectory("manifest").toFile()
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName"
                android:versionCode="1" android:versionName="$versionName"><application /></manifest>"""
        )
        // absoluteFile comes first because a bare relative name has a null parentFile.
        file.absoluteFile.parentFile.mkdirs()
        // -M gives the manifest, -I the framework resources to link against, -F the output APK; -f
        // overwrites the file createTempFile already made. The framework-res path must exist on
        // the machine running the tests.
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", manifest.path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", file.path
        ).redirectErrorStream(true).start()
        // The output is read before waitFor so a full pipe can't stall aapt; with stderr merged
        // in, it becomes check's failure message.
        val output = aapt.inputStream.bufferedReader().readText()
        check(aapt.waitFor() == 0) { output }
        return file
    }

    /** Installs a launcher app whose APK is a real file made by buildApk. */
    fun install(packageName: String, label: CharSequence, versionName: String, system: Boolean, time: Long): PackageInfo {
        // Every call makes a fresh temp file, so two installs of one package get different source
        // files.
        val apk = buildApk(Files.createTempFile(packageName, ".apk").toFile(), packageName, versionName)
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            sourceDir = apk.path
            publicSourceDir = apk.path
            // A system app gets only FLAG_SYSTEM; a non-system app gets no flags.
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val activity = ActivityInfo().apply {
            this.packageName = packageName
            // The activity name is derived from the package, e.g. com.example.notes.MainActivity.
            name = "$packageName.MainActivity"
            applicationInfo = app
        }
        val info = PackageInfo().apply {
            this.packageName = packageName
            this.versionName = versionName
            applicationInfo = app
            activities = arrayOf(activity)
            // Install and update times are set to the same value.
            firstInstallTime = time
            lastUpdateTime = time
        }
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.installPackage(info)
        // This makes the app appear in MAIN/LAUNCHER queries, carrying the same label as the
        // application.
        packageManager.addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = activity; nonLocalizedLabel = label }
        )
        return info
    }

    /** FileProvider caches its roots statically, while each test has another external storage dir. */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}
