/*
 * Holds process-wide static state that download code reads directly: the app context, the default
 * download directory and the installer. Set all three before building any TaskConfig, because its
 * constructor dereferences dir and context.
 */
package com.download.task;

import android.content.Context;

import java.io.File;

public final class DownloadEnv {
    public static Context context;
    public static File dir;
    public static ApkInstaller installer;
}
