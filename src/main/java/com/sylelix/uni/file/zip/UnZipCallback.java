/*
 * Unzip listener that reuses the zip progress reporting with no output path and its own failure
 * message.
 */
package com.sylelix.uni.file.zip;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 解压回调：密码错误或文件损坏时返回解压失败
 */
public class UnZipCallback extends ZipFolderCallback {

    public UnZipCallback(UniJSCallback callback) {
        super(callback, null, "解压失败");
    }
}
