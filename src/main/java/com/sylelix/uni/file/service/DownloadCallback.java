/*
 * Listener for one download's start, byte progress, saved path or error message.
 */
package com.sylelix.uni.file.service;

public interface DownloadCallback {

    void onStart();

    void onDownloading(int size, int totalSize, double percent);

    void onSuccess(String path);

    void onError(String msg);
}
