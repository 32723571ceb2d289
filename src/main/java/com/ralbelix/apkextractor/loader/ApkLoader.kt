package com.ralbelix.apkextractor.loader

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.ralbelix.apkextractor.model.ApkData
import com.ralbelix.apkextractor.model.AppInfo
import io.reactivex.Single
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Provides AppInfo apk data in reactive way.
 */
internal object ApkLoader {
    private fun createUri(file: File, context: Context): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "com.ralbelix.apkextractor.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    private fun copyApkToDir(context: Context, dir: String, apkPath: String, appName: String): File {
        // 安装的apkFile
        val file = File(apkPath)
        var newApkPath: File? = null
        try {
            // 使用包管理器 得到包信息
            val packageInfo = context.packageManager.getPackageArchiveInfo(apkPath, 0)
            val dirFile = File(dir).apply { mkdirs() }
            // Target name is appName_versionName.apk, for example "Maps_1.2.apk"; a '/' in the
            // name becomes '_' so the file stays in dir.
            newApkPath = File(dirFile.path + "/" + appName.replace('/', '_') + "_" + packageInfo.versionName + ".apk")
            // 如果路径下面 已存在 该文件
            if (newApkPath.exists())
            // 返回该文件
                return newApkPath

            try {
                file.copyTo(newApkPath)
            } catch (e: Throwable) {
                e.printStackTrace()
                // A failed copy is reported to the caller, and no partial file is kept.
                newApkPath.delete()
                throw e
            }
        } catch (e: FileNotFoundException) {
            println("${e.message} in the specified directory.")
            throw e
        } catch (e: IOException) {
            println(e.message)
            throw e
        }
        return newApkPath!!
    }


    private fun collectApkFiles(file: File?, allApkList: ArrayList<File>) {
        if (file == null) {
            return
        } else if (file.listFiles() == null) {
            return
        }
        for (f in file.listFiles()) {
            if (f.isFile) {

                // Matches ".apk" anywhere in the name, so "x.apk.bak" is collected too.
                if (f.name.contains(".apk")) {
                    Log.v("ooo", "path__=" + f.name)
                    allApkList.add(f)
                }
            } else {
                // Recurses depth-first through every subdirectory, however deep.
                collectApkFiles(f, allApkList)
            }
        }
    }

    /**
     * Asynchronously provides all APK files found on the external storage.
     *
     * @param context For reading the APK files. (not null)
     * @return Single data stream with array of found ApkData.
     */
    fun loadApkList(context: Context): Single<ArrayList<ApkData>> {
        return Single.create<ArrayList<ApkData>> { emitter ->
            val collectFileList = ArrayList<File>()
            //  Environment.getExternalStorageDirectory()，返回一个 File 对象，该对象指向的应该是你的SD卡的根目录
            collectApkFiles(Environment.getExternalStorageDirectory(), collectFileList)
            val apkDataArrayList = ArrayList<ApkData>()
            try {

                collectFileList
                        .forEach { file ->
                            val packageInfo = context.packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_ACTIVITIES)
                            // Null for files the package manager cannot parse; those are skipped.
                            packageInfo?.let { pkgInfo ->
                                val appInfo = pkgInfo.applicationInfo
                                appInfo?.let {
                                    // Archive info carries no source paths. Setting them lets
                                    // loadIcon read the icon from the file itself.
                                    appInfo.sourceDir = file.path
                                    appInfo.publicSourceDir = file.path
                                    apkDataArrayList.add(ApkData(file.name, pkgInfo.packageName, appInfo.loadIcon(context.packageManager), File(file.path).length(), file.path, createUri(file, context)))
                                }
                            }
                        }
            } catch (throwable: Throwable) {
                // Once onError has fired, the following onSuccess is ignored by the emitter.
                emitter.onError(throwable)
            }
            emitter.onSuccess(apkDataArrayList)
        }
    }

    /**
     * Asynchronously copies the APK of an app into a directory and provides its Uri.
     *
     * @param context For creating the Uri. (not null)
     * @param appData AppInfo whose APK is copied. (not null)
     * @param filePath Directory the APK is copied to. (not null)
     * @return Single data stream with the Uri of the copied APK, or an error if the copy failed.
     */
    fun shareApk(context: Context, appData: AppInfo, filePath: String): Single<Uri> {
        return Single.create<Uri> { emitter ->
            val apkFile = copyApkToDir(context, filePath, appData.sourceDir, appData.appName)
            emitter.onSuccess(createUri(apkFile, context))
        }
    }

    /**
     * Asynchronously provides all AppInfo apps installed in Android system.
     *
     * @param context For receiving all the installed apps. (not null)
     * @return Single data stream with array of found AppInfo APK's.
     */
    fun loadInstalledApps(context: Context): Single<List<AppInfo>> {
        // Exceptions thrown in this block are delivered to subscribers through onError.
        return Single.create { emitter ->
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

            // 得到所有 启动器 Activity 信息
            val pkgAppsList = context.packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA)

            val apksInfoList = mutableListOf<AppInfo>()
            // One entry per launcher activity, so a package with two launcher activities is listed
            // twice.
            for (reInfo in pkgAppsList) {

                val packageInfo = context.packageManager.getPackageInfo(reInfo.activityInfo.packageName, 0)
                // 首次安装apk时间
                val firstInstallTime = packageInfo.firstInstallTime
                // 最后一次更新apk时间
                val lastUpdateTime = packageInfo.lastUpdateTime
                // 版本号
                val versionName = packageInfo.versionName

                val name = reInfo.activityInfo.name
                // Keeps the simple class name, for example "com.example.ui.MainActivity" gives
                // "MainActivity". With no dot, the whole name is kept.
                val simpleName = name.substring(name.lastIndexOf(".") + 1)
                val sourceDir = reInfo.activityInfo.applicationInfo.sourceDir
                val appName = reInfo.loadLabel(context.packageManager)
                // Builds the "package/Activity" form that AppInfo.rootPackage splits again.
                val rootPackage = "${reInfo.activityInfo.packageName}/$simpleName"
                val loadIcon = reInfo.loadIcon(context.packageManager)
                // length() returns 0 when the file is missing or unreadable.
                val apkFileSize = File(sourceDir).length()
                // 判断是否时系统应用
                val isSystemApp = (reInfo.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                apksInfoList += AppInfo(appName = appName.toString(),
                        packageName = rootPackage,
                        appIconDrawable = loadIcon,
                        sourceDir = sourceDir,
                        size = apkFileSize,
                        name = name,
                        installed = firstInstallTime,
                        updated = lastUpdateTime,
                        isSystemApp = isSystemApp,
                        versionName = versionName)
            }
            // 排列顺序
            if (apksInfoList.size > 1) {
                // Plain String comparison is case-sensitive, so uppercase labels sort before
                // lowercase ones.
                apksInfoList.sortWith(Comparator { anInfo, anotherInfo -> compareValues(anInfo.appName, anotherInfo.appName) })

            }
            emitter.onSuccess(apksInfoList)
        }
    }
}
