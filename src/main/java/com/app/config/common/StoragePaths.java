package com.app.config.common;

import android.os.Environment;

/**
 * 存储路径
 */
public final class StoragePaths {

    /**
     * 外部存储根目录
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
}
