/*
 * Reads an APK archive's package name through PackageManager and checks whether a file opens as a
 * ZIP archive. Each method catches its own exceptions and returns a fallback value (null, false,
 * or an array with empty slots) instead of throwing.
 */
package net.caltano.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkUtils {

    /**
     * 根据APK安装包路径获得包名
     *
     * @param packagePath apk路径
     * @return packageName    包名
     */
    public static String getApkPackageName(Context context, String packagePath) {
        // Stays null when parsing fails: getPackageArchiveInfo returns null for a file it cannot
        // parse, the field read then throws, and the catch leaves this value as it is.
        String packageName = null;
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo packageInfo = pManager.getPackageArchiveInfo(packagePath, PackageManager.GET_ACTIVITIES);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.getMessage();
        }
        return packageName;
    }

    public static boolean isValidZip(File zipFile) {
        boolean valid = false;
        if (zipFile != null && zipFile.exists()) {
            // Opening the ZipFile reads the archive's central directory, so a truncated or non-ZIP
            // file throws IOException here and the result stays false.
            try {
                ZipFile zip = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> en = zip.entries();
                valid = true;
                zip.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
        return valid;
    }

    /**
     * 根据APK安装包路径获得包名
     *
     * @param packagePath apk路径
     * @return 长度为2的数组，第一项为包名
     */
    public static String[] getApkPackageNameArray(Context context, String packagePath) {
        // Only index 0 is ever filled; index 1 stays null, and on failure both slots are null.
        String[] packageNameArray = new String[2];
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo packageInfo = pManager.getPackageArchiveInfo(packagePath, PackageManager.GET_ACTIVITIES);
            packageNameArray[0] = packageInfo.packageName;
        } catch (Exception e) {
            e.getMessage();
        }
        return packageNameArray;
    }

}
