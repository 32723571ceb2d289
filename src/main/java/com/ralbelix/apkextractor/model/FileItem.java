/*
 * Describes one entry in a file listing by its File, display name, size and date. Identity is the
 * File alone: equals and hashCode ignore name, size and date, so two items for the same path are
 * equal even when their other values differ.
 */
package com.ralbelix.apkextractor.model;

import java.io.File;
import java.util.Date;

public class FileItem {
    private String name;
    private File file;
    private long size;
    private Date date;

    public FileItem() {
    }

    /**
     * The name is the last path segment, size starts at 0 and date stays null until setDate is
     * called.
     */
    public FileItem(String path) {
        this.file = new File(path);
        this.name = this.file.getName();
        this.size = 0L;
    }

    public Date getDate() {
        return this.date;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return this.name;
    }

    public File getFile() {
        return this.file;
    }

    public long getSize() {
        return this.size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of any subclass never equals a plain FileItem.
        if (FileItem.class != obj.getClass()) {
            return false;
        }
        FileItem fileItem = (FileItem) obj;
        File ownFile = this.file;
        if (ownFile == null) {
            if (fileItem.file != null) {
                return false;
            }
        } else if (!ownFile.equals(fileItem.file)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        File ownFile = this.file;
        // A null file gives 31, so every item without a file shares that hash and compares equal.
        return 31 + (ownFile == null ? 0 : ownFile.hashCode());
    }
}
