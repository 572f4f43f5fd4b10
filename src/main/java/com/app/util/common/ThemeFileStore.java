/*
 * Keeps one package name in a single file under the external storage root. writeCurrentTheme
 * replaces the file's whole content, and readCurrentTheme returns that content trimmed; the two
 * share only the fixed path.
 */
package com.app.util.common;

import com.app.config.common.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 当前go主题包名的文件存储 (one line in a file on the external storage)
 */
public final class ThemeFileStore {

    static final String currentThemePath = StoragePaths.storageRoot + "/air/currenttheme";

    /**
     * 读取当前主题包名
     * @return 包名, null when nothing was stored or the file cannot be read
     */
    public static String readCurrentTheme() {
        File file = new File(currentThemePath);
        // A missing path, or a directory at that path, reads as nothing stored.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file's length at this moment; the loop stops early
                // if the file ends sooner, and only the bytes actually read are decoded.
                byte[] data = new byte[(int) file.length()];
                int count = 0;
                while (count < data.length) {
                    int n = in.read(data, count, data.length - count);
                    if (n < 0) {
                        break;
                    }
                    count += n;
                }
                // Trimming drops a trailing newline or spaces, and an empty file gives an empty
                // string rather than null.
                return new String(data, 0, count, "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存当前主题包名
     * @param packageName  包名
     */
    public static void writeCurrentTheme(String packageName) {
        File file = new File(currentThemePath);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // A null name is written as an empty file, which then reads back as an empty
                // string.
                out.write((packageName == null ? "" : packageName).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
