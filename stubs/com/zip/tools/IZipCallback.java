// Stand-in for the zip library com.zip.tools (not served by any registry): its progress callback.
package com.zip.tools;

public interface IZipCallback {

    void onStart();

    /** percent: 0 to 100, as zip4j counts the work done */
    void onProgress(int percent);

    void onFinish(boolean success);
}
