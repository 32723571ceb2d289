package com.ralbelix.apkextractor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.ralbelix.apkextractor.R;
import com.ralbelix.apkextractor.model.FileItem;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * File facts for the folder picker and dates for the app lists.
 */
public final class ApkInfo {

    private ApkInfo() {
    }

    public static Drawable getFileIcon(Context context, File file) {
        return ContextCompat.getDrawable(context, file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
    }

    /**
     * A folder shows its date; a file its size and date.
     */
    public static String getFileMeta(FileItem item, Context context) {
        String date = formatDate(item.getDate().getTime());
        return item.getFile().isDirectory() ? date : Formatter.formatShortFileSize(context, item.getSize()) + "  " + date;
    }

    public static String formatDate(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static boolean isAccessDenied(File file) {
        return !file.canRead();
    }

    /**
     * Makes the named folder inside parent; false for an empty name or when it can't be made.
     */
    public static boolean createFolder(String parent, CharSequence name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.toString().trim())) {
            return false;
        }
        return new File(parent, name.toString().trim()).mkdir();
    }

    /**
     * The top of what the picker browses: external storage, or the file system's root.
     */
    public static boolean isRoot(File file) {
        return file.getParentFile() == null || file.equals(Environment.getExternalStorageDirectory());
    }
}
