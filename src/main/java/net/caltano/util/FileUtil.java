package net.caltano.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import net.caltano.base.MainApplication;

public final class FileUtil {

    /**
     * The text of a file of the app's folder on the shared storage, or null.
     */
    public static String readExternalFile(Context context, String dir, String name) {
        File file = MainApplication.getExternalStorageFile(dir, name);
        if (!file.canRead()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8").trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
