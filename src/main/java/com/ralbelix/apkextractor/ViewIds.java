package com.ralbelix.apkextractor;

/**
 * View ids under the names the screens and sheets look them up by, each equal to R.id of the same
 * name.
 */
public final class ViewIds {
    public static final int adsContainer = R.id.adsContainer;
    public static final int cvAdsContainer = R.id.cvAdsContainer;
    public static final int cvChangePath = R.id.cvChangePath;
    public static final int cvDetails = R.id.cvDetails;
    public static final int cvShowConfirmationDialog = R.id.cvShowConfirmationDialog;
    public static final int ivStatus = R.id.ivStatus;
    public static final int llErrorData = R.id.llErrorData;
    public static final int llResult = R.id.llResult;
    public static final int llSuccessData = R.id.llSuccessData;
    public static final int loader = R.id.loader;
    public static final int rvActivities = R.id.rvActivities;
    public static final int rvBroadcast = R.id.rvBroadcast;
    public static final int rvPermissions = R.id.rvPermissions;
    public static final int rvProviders = R.id.rvProviders;
    public static final int rvServices = R.id.rvServices;
    public static final int switchAutobackup = R.id.switchAutobackup;
    public static final int switchConfirmationDialog = R.id.switchConfirmationDialog;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarImage = R.id.toolbarImage;
    public static final int tvAllApps = R.id.tvAllApps;
    public static final int tvBackupAgent = R.id.tvBackupAgent;
    public static final int tvBasicIntegrity = R.id.tvBasicIntegrity;
    public static final int tvCtsProfileMatch = R.id.tvCtsProfileMatch;
    public static final int tvDataPath = R.id.tvDataPath;
    public static final int tvDeleteApk = R.id.tvDeleteApk;
    public static final int tvDeviceName = R.id.tvDeviceName;
    public static final int tvDeviceStatus = R.id.tvDeviceStatus;
    public static final int tvInstallApk = R.id.tvInstallApk;
    public static final int tvInstallDate = R.id.tvInstallDate;
    public static final int tvInstallationDate = R.id.tvInstallationDate;
    public static final int tvInstalledApps = R.id.tvInstalledApps;
    public static final int tvMainClass = R.id.tvMainClass;
    public static final int tvName = R.id.tvName;
    public static final int tvNativeLibraryPath = R.id.tvNativeLibraryPath;
    public static final int tvNoActivity = R.id.tvNoActivity;
    public static final int tvNoBroadcast = R.id.tvNoBroadcast;
    public static final int tvNoPermission = R.id.tvNoPermission;
    public static final int tvNoProviders = R.id.tvNoProviders;
    public static final int tvNoService = R.id.tvNoService;
    public static final int tvPackageName = R.id.tvPackageName;
    public static final int tvResponseSignature = R.id.tvResponseSignature;
    public static final int tvRunTest = R.id.tvRunTest;
    public static final int tvRunTestInit = R.id.tvRunTestInit;
    public static final int tvShareApk = R.id.tvShareApk;
    public static final int tvSharedLibraryPath = R.id.tvSharedLibraryPath;
    public static final int tvSize = R.id.tvSize;
    public static final int tvSourcePath = R.id.tvSourcePath;
    public static final int tvSystemApps = R.id.tvSystemApps;
    public static final int tvUpdateDate = R.id.tvUpdateDate;
    public static final int tvVersionCode = R.id.tvVersionCode;
    public static final int tvVersionName = R.id.tvVersionName;
}
