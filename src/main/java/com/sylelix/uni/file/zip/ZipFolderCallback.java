/*
 * Turns zip library events into uni-app results sent through one script callback. Start and
 * progress events use invokeAndKeepAlive so later events can still reach the script. onFinish uses
 * plain invoke, sending onComplete with the path when one was given, or onFail with the failure
 * message. Subclasses choose the path and message through the protected constructor.
 */
package com.sylelix.uni.file.zip;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.utils.ResultJsonObject;
import com.zip.tools.IZipCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 压缩进度回调：开始和进度保持回调，结束时返回压缩文件路径或失败
 */
public class ZipFolderCallback implements IZipCallback {

    private final UniJSCallback callback;
    private final String path;
    private final String failMessage;
    private final ResultJsonObject resultJson = new ResultJsonObject();

    public ZipFolderCallback(UniJSCallback callback, String zipPath) {
        this(callback, zipPath, "压缩失败");
    }

    protected ZipFolderCallback(UniJSCallback callback, String path, String failMessage) {
        this.callback = callback;
        this.path = path;
        this.failMessage = failMessage;
    }

    @Override
    public void onStart() {
        JSONObject data = new JSONObject();
        data.put("status", "onStart");
        // Every event before the end has code 0 and an empty message; the script tells them apart
        // by data.status.
        callback.invokeAndKeepAlive(resultJson.returnSuccess(data, ""));
    }

    @Override
    public void onProgress(int percent) {
        JSONObject data = new JSONObject();
        data.put("status", "onProgress");
        data.put("progress", percent);
        callback.invokeAndKeepAlive(resultJson.returnSuccess(data, ""));
    }

    @Override
    public void onFinish(boolean success) {
        JSONObject data = new JSONObject();
        if (success) {
            data.put("status", "onComplete");
            // The path is null for unzipping, so that result carries only the status.
            if (path != null) {
                data.put("path", path);
            }
            callback.invoke(resultJson.returnSuccess(data, ""));
        } else {
            data.put("status", "onFail");
            callback.invoke(resultJson.returnFailed(data, failMessage));
        }
    }
}
