package com.ralbelix.apkextractor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class PackageInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The data string has the form "package:<name>". The prefix is stripped to leave the bare
        // package name.
        String packageName = intent.getDataString();
        packageName = packageName.replace("package:", "");
        final SharedPreferences pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        // Both auto_backup and auto_backup_dialog default to true when never set.
        boolean isAutoBackUp = pref.getBoolean("auto_backup", true);
        if (isAutoBackUp && !TextUtils.isEmpty(packageName)) {
            // The prompt is shown only on API 23 or later with overlay permission granted.
            // Otherwise extraction starts at once, without asking.
            if (pref.getBoolean("auto_backup_dialog", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
                showExtractPrompt(context, packageName);
            } else
                startExtractService(context, packageName);
        }
    }

    private void showExtractPrompt(final Context context, final String packageName) {
        // A receiver has no activity, so the dialog is built on the application context. It needs
        // the overlay window type set below in order to appear; from Android 8.0 apps may only
        // use TYPE_APPLICATION_OVERLAY.
        AlertDialog alert = new AlertDialog.Builder(context.getApplicationContext()).create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View promptDialogLayout = inflater.inflate(R.layout.content_prompt_dialog, null, false);
        promptDialogLayout.findViewById(R.id.tv_extract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtractService(context, packageName);
                alert.dismiss();
            }
        });
        promptDialogLayout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The dialog is not cancelable, so only the Extract or Cancel buttons close it.
        alert.setCancelable(false);
        alert.setView(promptDialogLayout);
        alert.show();
    }

    private void startExtractService(Context context, String packageName) {
        Intent service_intent = new Intent(context, ApkExtractService.class);
        // ApkExtractService reads the package from this same "package_name" key.
        service_intent.putExtra("package_name", packageName);
        context.startService(service_intent);
    }
}
