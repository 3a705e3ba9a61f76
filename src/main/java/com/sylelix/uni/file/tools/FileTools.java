/*
 * Writes base64 or text content to files, either all at once on the calling thread or in 64 KB
 * chunks on a new thread that reports each step to a WriteLargerFileCallback. An empty save path
 * falls back to a timestamped name in WeexSourcePath.savePath. Data-URL prefixes are stripped
 * before base64 decoding, and parent directories are created before each write.
 */
package com.sylelix.uni.file.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sylelix.uni.file.service.WriteLargerFileCallback;
import com.sylelix.uni.file.utils.FileUtil;
import com.sylelix.uni.file.utils.StringTools;
import com.sylelix.uni.file.utils.WeexSourcePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileTools {

    private static final int CHUNK_SIZE = 64 * 1024;
    private static FileTools instance;

    private FileTools() {
    }

    /**
     * Lazily creates the one shared instance; synchronized so two first calls at once cannot
     * create two.
     */
    public static synchronized FileTools getInstance(Context context) {
        if (instance == null) {
            instance = new FileTools();
        }
        return instance;
    }

    /**
     * base64转图片，savePath为空时保存到下载目录
     */
    public String base64ToImage(String base64, String savePath) throws IOException {
        String path = TextUtils.isEmpty(savePath) ? defaultPath(".png") : savePath;
        byte[] bytes = decode(base64);
        // Runs on the caller's thread, and the whole decoded image is held in memory before it is
        // written; an existing file at the path is replaced.
        try (OutputStream out = new FileOutputStream(FileUtil.makeParent(new File(path)))) {
            out.write(bytes);
        }
        return path;
    }

    /**
     * 分段写入大文本
     */
    public void writeLargerFile(String content, String savePath, WriteLargerFileCallback callback) {
        writeInBackground(content, false, TextUtils.isEmpty(savePath) ? defaultPath(".txt") : savePath, callback);
    }

    /**
     * base64解码后分段写入二进制文件
     */
    public void saveToBinary(String base64, String savePath, WriteLargerFileCallback callback) {
        writeInBackground(base64, true, TextUtils.isEmpty(savePath) ? defaultPath(".bin") : savePath, callback);
    }

    private static String defaultPath(String ext) {
        // Gives savePath + "/" + a 14-digit yyyyMMddHHmmss stamp + ext, so two calls in the same
        // second get the same name and the later write replaces the earlier file.
        return WeexSourcePath.savePath + "/" + StringTools.getDateFormat() + ext;
    }

    /**
     * 去掉 data:...;base64, 前缀后解码
     */
    private static byte[] decode(String base64) {
        // Only a string that starts with "data:" and holds a comma loses everything up to the
        // first comma, e.g. "data:image/png;base64,AAAA" becomes "AAAA"; a bare base64 string
        // passes through unchanged.
        if (base64.startsWith("data:") && base64.contains(",")) {
            base64 = base64.substring(base64.indexOf(",") + 1);
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private void writeInBackground(String content, boolean isBase64, String path, WriteLargerFileCallback callback) {
        // Each call starts its own thread, so every callback arrives on that thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(path);
                try {
                    // Decoding happens inside the try, so a malformed base64 string ends in onFail
                    // instead of escaping the thread.
                    byte[] bytes = isBase64 ? decode(content) : content.getBytes(StandardCharsets.UTF_8);
                    File file = FileUtil.makeParent(new File(path));
                    try (OutputStream out = new FileOutputStream(file)) {
                        int position = 0;
                        // For empty content the loop never runs, so no onProgress fires and
                        // onComplete reports length 0.
                        while (position < bytes.length) {
                            // Example: 153600 bytes are written as 65536, 65536 and 22528 bytes,
                            // reporting progress 0.4267, 0.8533 and 1.0.
                            int length = Math.min(CHUNK_SIZE, bytes.length - position);
                            out.write(bytes, position, length);
                            position += length;
                            callback.onProgress(bytes.length, position, (double) position / bytes.length);
                        }
                    }
                    // Called after the stream has closed, so file.length() is the size on disk.
                    callback.onComplete(path, file.length());
                } catch (Exception e) {
                    // Any exception from decoding, creating the file or writing ends here as
                    // onFail with that exception's message.
                    callback.onFail(path, e.getMessage());
                }
            }
        }).start();
    }
}
