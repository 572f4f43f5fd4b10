/*
 * Chooses the server URLs when the process starts and writes them into static fields of
 * NetThemeUtil and StaticUtils, where other code reads them. A marker directory on external
 * storage selects the test addresses, and without it the product addresses are used.
 */
package gn.com.android.theme;

import android.app.Application;
import android.content.res.Configuration;

import gn.com.android.theme.net.NetThemeUtil;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.File;

public class ThemeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in onCreate so the URL fields are set before any activity starts.
        initUrl();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initUrl() {
        // A marker directory on the storage switches to the test server.
        boolean isProductEnv;
        // When the first storage path is not mounted, the same checks are made on the second one.
        if (StaticFunctionUtil.checkSDCardMount(this, "/storage/sdcard0")) {
            File testMarker = new File("/storage/sdcard0/theme1234567890");
            if (testMarker.exists()) {
                // If the marker directory is missing, isProductEnv ends up true whether or not the
                // product subdirectory exists.
                isProductEnv = false;
            } else {
                File productMarker = new File("/storage/sdcard0/theme1234567890/product");
                if (productMarker.exists()) {
                    isProductEnv = true;
                } else {
                    isProductEnv = true;
                }
            }
        } else {
            File testMarker = new File("/storage/sdcard1/theme1234567890");
            if (testMarker.exists()) {
                isProductEnv = false;
            } else {
                File productMarker = new File("/storage/sdcard1/theme1234567890/product");
                if (productMarker.exists()) {
                    isProductEnv = true;
                } else {
                    isProductEnv = true;
                }
            }
        }
        // The push server URL is assigned the same value in both branches.
        if (isProductEnv) {
            NetThemeUtil.sLoadUrl = "http://theme.vendor.example";
            NetThemeUtil.sBaseUrl = "http://theme.vendor.example/index/type";
            StaticUtils.APSSERVER = "http://theme.staging.vendor.example/api/push/getrid";
        } else {
            NetThemeUtil.sLoadUrl = "http://theme.staging.vendor.example/";
            NetThemeUtil.sBaseUrl = "http://theme.staging.vendor.example/index/type";
            StaticUtils.APSSERVER = "http://theme.staging.vendor.example/api/push/getrid";
        }
       DebugUtil.debug( "dev oncreate", NetThemeUtil.sLoadUrl);
    }
}
