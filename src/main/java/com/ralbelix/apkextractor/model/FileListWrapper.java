/*
 * Pairs a list of FileItem entries with a checked flag that starts false; the list is kept by
 * reference, not copied.
 */
package com.ralbelix.apkextractor.model;

import java.util.List;

public class FileListWrapper {

    private boolean checked = false;
    private List<FileItem> files;

    public FileListWrapper(List<FileItem> files) {
        this.files = files;
    }

    public List<FileItem> getFiles() {
        return files;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
