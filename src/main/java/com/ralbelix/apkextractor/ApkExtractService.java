package com.ralbelix.apkextractor;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each intent copies the installed APK of one package into the extraction folder. The work runs on
 * the IntentService worker thread.
 */
public class ApkExtractService extends IntentService {

    public ApkExtractService() {
        super("");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The caller must supply the "package_name" extra. A package that is not installed is
        // ignored without output.
        String package_name = intent.getStringExtra("package_name");
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(package_name, 0);
            File file_input = new File(appInfo.sourceDir);
            try {
                PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(appInfo.sourceDir, 0);
                if(packageInfo!= null) {
                    Log.e("package_info", packageInfo.versionName + " version code  " + packageInfo.versionCode);
                    String file_name = getPackageManager().getApplicationLabel(appInfo).toString().replace('/', '_');
                    SharedPreferences pref = getSharedPreferences("app_pref", MODE_PRIVATE);
                    // This uses the same "current_path" preference that FileListActivity reads and
                    // writes.
                    String directory_path = pref.getString("current_path", Environment.getExternalStorageDirectory().toString() + "/APK_Extractor");
                    Log.d("file_name--", " " + file_name);

                    File folder = new File(directory_path);
                    folder.mkdirs();
                    // Files are named label_versionName.apk, with any '/' in the label made '_' so
                    // the file stays in the folder. When a file with that name exists,
                    // createNewFile returns false and the stream below truncates and overwrites
                    // it.
                    File outputFile = new File(folder.getPath() + "/" + file_name + "_" + packageInfo.versionName + ".apk");
                    outputFile.createNewFile();

                    try (InputStream in = new FileInputStream(file_input);
                         OutputStream out = new FileOutputStream(outputFile)) {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of file, which ends the 1024-byte chunk loop.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        // A partial copy is not left under the final name.
                        outputFile.delete();
                        throw e;
                    }
                    System.out.println("File copied.");
                }
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage() + " in the specified directory.");
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }
}
