/*
 * Reads one folder off the main thread and returns its entries sorted, folders first and then by
 * name regardless of case. doInBackground keeps the folder it was given in a field. onPostExecute,
 * back on the main thread, then passes both the folder and the list to the activity's
 * updateFileList.
 */
package com.ralbelix.apkextractor.task;

import android.os.AsyncTask;

import com.ralbelix.apkextractor.FileListActivity;
import com.ralbelix.apkextractor.model.FileItem;
import com.ralbelix.apkextractor.model.FileListWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists one folder in the background, folders first and then by name, and hands the list to the
 * picker.
 */
public class FileListTask extends AsyncTask<File, Void, FileListWrapper> {

    private final FileListActivity activity;
    private File folder;

    public FileListTask(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected FileListWrapper doInBackground(File... folders) {
        // Only the first argument is listed, so the task must be executed with at least one
        // folder.
        folder = folders[0];
        List<FileItem> items = new ArrayList<FileItem>();
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable path or one that is not a folder, which yields an
        // empty list.
        if (files != null) {
            for (File file : files) {
                FileItem item = new FileItem(file.getAbsolutePath());
                item.setSize(file.length());
                item.setDate(new Date(file.lastModified()));
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                boolean aIsFolder = a.getFile().isDirectory();
                if (aIsFolder != b.getFile().isDirectory()) {
                    // Example: the entries b.txt, folder Zed and A.apk sort as Zed, A.apk, b.txt.
                    return aIsFolder ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return new FileListWrapper(items);
    }

    @Override
    protected void onPostExecute(FileListWrapper files) {
        activity.updateFileList(folder, files);
    }
}
