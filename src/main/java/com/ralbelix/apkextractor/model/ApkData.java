/*
 * Immutable record of one APK entry: label, package name, icon, size, file path and Uri. The
 * constructor rejects null for every reference field, and equals, hashCode and toString all use
 * the same six fields, so two instances match only when each field matches.
 */
package com.ralbelix.apkextractor.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class ApkData {

     private final String name;
     private final String packageName;
     private final Drawable appIconDrawable;
     private final long size;
     private final String filePath;
     private final Uri uri;

    /**
     * Each checkParameterIsNotNull throws at once on a null argument, so a built instance always
     * has non-null name, package, icon, path and uri; size is not checked and may be any long,
     * including negative.
     */
    public ApkData(String name, String packageName, Drawable appIconDrawable, long size, String filePath, Uri uri) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        Intrinsics.checkParameterIsNotNull(appIconDrawable, "appIconDrawable");
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        this.name = name;
        this.packageName = packageName;
        this.appIconDrawable = appIconDrawable;
        this.size = size;
        this.filePath = filePath;
        this.uri = uri;
    }

    public final Drawable getAppIconDrawable() {
        return this.appIconDrawable;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final long getSize() {
        return this.size;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ApkData) {
                ApkData apkData = (ApkData) o;
                // Returns false as soon as any field differs. The icon is compared with
                // Drawable.equals, which is identity, so two entries built with separately loaded
                // icons are unequal even when every other field matches.
                if (!(Intrinsics.areEqual((Object) this.name, (Object) apkData.name) && Intrinsics.areEqual((Object) this.packageName, (Object) apkData.packageName) && Intrinsics.areEqual((Object) this.appIconDrawable, (Object) apkData.appIconDrawable)) || this.size != apkData.size || !Intrinsics.areEqual((Object) this.filePath, (Object) apkData.filePath) || !Intrinsics.areEqual((Object) this.uri, (Object) apkData.uri)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public int hashCode() {
        String str = this.name;
        int i = 0;
        String str1 = this.packageName;
        int hashCode = ((str != null ? str.hashCode() : 0) * 31) + (str1 != null ? str1.hashCode() : 0);
        Drawable drawable = this.appIconDrawable;
        // The long size is folded to an int by XORing its high and low 32 bits: size 0x100000002
        // gives 0x100000002 ^ 0x1 = 0x100000003, which truncates to 3. Each field is added after
        // multiplying the running total by 31.
        int Mul6 = ((((hashCode * 31) + (drawable != null ? drawable.hashCode() : 0)) * 31) + ((int) (this.size ^ (this.size >>> 32)))) * 31;
        String str2 = this.filePath;
        int hashCode2 = (Mul6 + (str2 != null ? str2.hashCode() : 0)) * 31;
        Uri uri = this.uri;
        // A null uri adds 0, the same rule used for the other reference fields above.
        if (uri != null) {
            i = uri.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "ApkData(name=" + this.name + ", packageName=" + this.packageName + ", appIconDrawable=" + this.appIconDrawable + ", size=" + this.size + ", filePath=" + this.filePath + ", uri=" + this.uri + ")";
    }
}
