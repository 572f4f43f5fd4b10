package com.jb.launcher.extra.gotheme.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.jb.launcher.IntentUtils;
import com.jb.launcher.extra.gotheme.bean.ThemeGroup;
import com.jb.launcher.extra.gotheme.bean.ThemeInfo;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;
import com.jb.theme.facade.LocalThemeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the launcher themes. Each request runs on its own LoaderThread and ends with a message whose
 * what is the request's action (100 kept online list, 101 image, 102 installed themes, 104/105
 * online list fetched, 106 kept list dropped).
 *
 * Installed themes are the launcher app itself (its built-in theme) and the packages whose name
 * contains themePackagePrefix. A theme package describes itself in its manifest's meta-data:
 * "theme_previews" (drawable names in the package, comma separated: the first is the grid
 * thumbnail, the others the detail pages), "theme_info" (info text) and "theme_type" ("Getjar" for
 * themes the user starts themselves).
 *
 * The online list is a JSON array of themes, one object per theme with the ThemeInfo fields the
 * client reads: name, url (the theme's package name), language (the image's address, which is also
 * its key in ThemeCache.itemMap), state (a unique id), downloads (2 shows the type badge) and
 * extras ("1" APK address, "2" market address, "3"/"4" any value: market by package, "5" web page).
 * Themes already installed are left out. The last list fetched is kept in the app's files.
 */
public final class ImageLoader {

    public static final String themePackagePrefix = "com.gau.go.launcherex.theme";

    static final String launcherPackage = "com.gau.go.launcherex.os";

    public static final String themeListUrl = "http://gotheme.vendor.example/gothemes/list";

    static final String cacheFileName = "gothemes.json";

    private static File cacheFile(Context context) {
        return new File(context.getFilesDir(), cacheFileName);
    }

    public static boolean hasCachedThemes(Context context) {
        return cacheFile(context).isFile();
    }

    public static void loadCachedThemes(Context context, Handler handler) {
        new LoaderThread(context, 100, handler).start();
    }

    public static void refreshThemes(Context context, Handler handler) {
        new LoaderThread(context, 104, handler).start();
    }

    public static void loadLocalThemes(Context context, Handler handler) {
        new LoaderThread(context, 102, handler).start();
    }

    public static void loadImage(Context context, ImageView imageView, String key, ViewCallback callback) {
        LoaderThread thread = new LoaderThread(context, 101, new ViewHandler(callback, imageView));
        thread.setArgument(key);
        thread.start();
    }

    /**
     * 100: the kept list into ThemeCache.themeItems.
     */
    static void readCachedThemes(Context context, Handler handler, int action) {
        try {
            ThemeCache.themeItems = parseThemes(context, new String(read(new FileInputStream(cacheFile(context))), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(action);
    }

    /**
     * 101: an image's bytes into ThemeCache.itemMap under its key (its address).
     */
    static void fetchImage(Context context, String key, Handler handler, int action) {
        try {
            byte[] data = get(key);
            synchronized (ThemeCache.class) {
                ThemeCache.itemMap.put(key, data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(action);
    }

    /**
     * 102: the installed themes into ThemeCache.loadedItems.
     */
    static void loadData(Context context, Handler handler, int action) {
        ArrayList themes = new ArrayList();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo info : packages) {
            if (!info.packageName.contains(themePackagePrefix) && !info.packageName.equals(launcherPackage)) {
                continue;
            }
            ApplicationInfo app = info.applicationInfo;
            LocalThemeBean bean = new LocalThemeBean();
            bean.mPackageName = info.packageName;
            bean.mName = app == null ? info.packageName : String.valueOf(pm.getApplicationLabel(app));
            Bundle meta = app == null ? null : app.metaData;
            if (meta != null) {
                bean.mThemeInfo = meta.getString("theme_info");
                bean.mThemeType = meta.getString("theme_type");
                String previews = meta.getString("theme_previews");
                if (previews != null) {
                    for (String name : previews.split(",")) {
                        if (name.trim().length() > 0) {
                            bean.previewNameList.add(name.trim());
                        }
                    }
                }
            }
            // the launcher's built-in theme comes first
            if (info.packageName.equals(launcherPackage)) {
                themes.add(0, bean);
            } else {
                themes.add(bean);
            }
        }
        ThemeCache.loadedItems = themes;
        handler.sendEmptyMessage(action);
    }

    /**
     * 104 (flag 0): the online list from the server into ThemeCache.themeItems, then kept.
     * 105 (flag 1): the same fetch only renews the kept list; ThemeCache.themeItems stays.
     */
    static void fetchThemes(Context context, Handler handler, int action, int flag) {
        try {
            String json = new String(get(themeListUrl), "UTF-8");
            ArrayList groups = parseThemes(context, json);
            OutputStream out = new FileOutputStream(cacheFile(context));
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (flag == 0) {
                ThemeCache.themeItems = groups;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(action);
    }

    /**
     * 106: drops the kept list, so the next online grid fetches it again.
     */
    static void clearCachedThemes(Context context, Handler handler, int action) {
        cacheFile(context).delete();
        handler.sendEmptyMessage(action);
    }

    /**
     * The list as one ThemeGroup, without the themes already installed.
     */
    static ArrayList parseThemes(Context context, String json) throws JSONException {
        ThemeGroup group = new ThemeGroup();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ThemeInfo info = new ThemeInfo(group);
            info.name = item.optString("name", null);
            info.url = item.optString("url", null);
            info.language = item.optString("language", null);
            info.state = item.optInt("state");
            info.downloads = item.optInt("downloads");
            info.extras = new HashMap();
            JSONObject extras = item.optJSONObject("extras");
            if (extras != null) {
                for (Iterator keys = extras.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    info.extras.put(Integer.valueOf(key), extras.getString(key));
                }
            }
            if (info.url != null && IntentUtils.isAppInstalled(context, info.url)) {
                continue;
            }
            group.themes.add(info);
        }
        ArrayList groups = new ArrayList();
        groups.add(group);
        return groups;
    }

    private static byte[] get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
