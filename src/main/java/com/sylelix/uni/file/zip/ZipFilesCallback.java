/*
 * Multi-file zip listener; it only passes the zip path up, so its reporting is identical to
 * ZipFolderCallback's.
 */
package com.sylelix.uni.file.zip;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 多文件压缩回调，与文件夹压缩相同
 */
public class ZipFilesCallback extends ZipFolderCallback {

    public ZipFilesCallback(UniJSCallback callback, String zipPath) {
        super(callback, zipPath);
    }
}
