/*
 * Listener that FileTools calls from its worker thread: start, progress after each chunk, final
 * length, or failure message.
 */
package com.sylelix.uni.file.service;

public interface WriteLargerFileCallback {

    void onStart(String path);

    void onProgress(long total, long position, double progress);

    void onComplete(String path, long length);

    void onFail(String path, String errMsg);
}
