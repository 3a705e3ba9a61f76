/*
 * Download listener whose every event carries the URL, so one listener can follow several
 * downloads.
 */
package com.sylelix.uni.file.service;

public interface BatchDownloadCallback {

    void onStart(String url);

    void onDownloading(String url, int size, int totalSize, double percent);

    void onSuccess(String url, String path);

    void onError(String url, String msg);
}
