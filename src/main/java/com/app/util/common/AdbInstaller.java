package com.app.util.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 静默安装: installs an APK with the shell's "pm install" when the app holds the right to install
 * packages by itself (a system app); otherwise it does nothing and returns false.
 */
public final class AdbInstaller {

    /**
     * @param context   上下文
     * @param filePath  APK文件路径
     * @return true when the package manager reported success
     */
    public static boolean installApk(Context context, String filePath) {
        if (context == null || filePath == null
                || context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                        != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            Process process = new ProcessBuilder("pm", "install", "-r", filePath).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            StringBuilder output = new StringBuilder();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                output.append(new String(buffer, 0, n));
            }
            return process.waitFor() == 0 && output.indexOf("Success") >= 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
