/*
 * Exposes file, zip, download, storage-volume, USB and permission operations to a uni-app
 * JavaScript layer as @UniJSMethod bridge methods. A bridge method that takes an options object
 * reads it as fastjson, throws LevenExeption for a missing or bad key, calls into FileUtil,
 * FileTools, ZipManager or the Android APIs, and answers with a ResultJsonObject success or
 * failure payload; a LevenExeption passes on its own code, while other exceptions take a generic
 * failure path. Copying, moving, downloads and redirect lookups run on new threads and report
 * later through callbacks. Download, redirect and storage-watch calls keep their JS callback in
 * static fields, which shared callback objects and BroadcastReceivers read when events arrive, so
 * a newer call takes over the callback that later events go to. The activity-result and
 * permission-result overrides route system answers back by request code to callbacks saved before
 * the system screen was launched.
 */
package com.sylelix.uni.file;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.service.BatchDownloadCallback;
import com.sylelix.uni.file.service.DownloadCallback;
import com.sylelix.uni.file.service.WriteLargerFileCallback;
import com.sylelix.uni.file.tools.FileTools;
import com.sylelix.uni.file.tools.PickUtils;
import com.sylelix.uni.file.utils.ErrorEnum;
import com.sylelix.uni.file.utils.FileUtil;
import com.sylelix.uni.file.utils.LevenExeption;
import com.sylelix.uni.file.utils.ResultJsonObject;
import com.sylelix.uni.file.utils.StringTools;
import com.sylelix.uni.file.utils.TestUtils;
import com.sylelix.uni.file.utils.WeexSourcePath;
import com.sylelix.uni.file.zip.UnZipCallback;
import com.sylelix.uni.file.zip.ZipFilesCallback;
import com.sylelix.uni.file.zip.ZipFolderCallback;
import com.zip.tools.ZipManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

/**
 * One module instance serves the JS side. Its instance fields hold the receivers and the callbacks
 * for activity results. The static fields hold the callbacks that background threads and
 * broadcasts use, and these are shared by every instance in the process.
 */
public class FileModule extends BaseModule {

    private static String TAG="FileModule";

    /**
     * The request codes 101 and 102 are the keys onActivityResult uses to tell a file-picker
     * result from a return from the permission settings screen. They must stay distinct from each
     * other and from CODE_REQ_PERMISSIONS, which afterRequestPermission matches instead.
     */
    private final int ACTION_SELECT_FILES_CODE = 101;
    private final static int ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE = 102;
    private static final int CODE_REQ_PERMISSIONS = 100;

    /**
     * Each of these static callbacks is overwritten by the bridge method that starts the matching
     * operation. Events from an earlier operation that is still running therefore go to the newest
     * JS callback, not to the one that started them.
     */
    private static UniJSCallback requestPermissionCallback;
    private static UniJSCallback pathCallback;
    private static UniJSCallback panPermissionCallback;
    private static UniJSCallback downloadFileCallback;
    private static UniJSCallback batchDownloadFileCallback;
    private static UniJSCallback redirectUrlCallback;
    /**
     * These per-instance callbacks are kept only until onActivityResult delivers the result of the
     * picker or the settings page that was launched for them.
     */
    private UniJSCallback allFilesPermissionsCallback;
    private UniJSCallback selectFilesCallback;
    /**
     * This custom broadcast action is used twice: as the action of the PendingIntent given to
     * UsbManager.requestPermission, and in the receiver's IntentFilter. Both uses must match, or
     * the permission answer will never reach usbAttachReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    /**
     * Holds the time, in milliseconds, at which mediaAttachReceiver last accepted a broadcast. It
     * drives that receiver's one-second debounce. Because the field is static, the debounce window
     * is shared across instances.
     */
    private static long panTime = 0;
    /**
     * These flags keep registerMediaReceiver and registerUsbPermission from registering the same
     * receiver twice. cancelUpanPermission clears the USB flag after it unregisters, so a later
     * getUpanPermission can register again.
     */
    private boolean mediaReceiverRegistered = false;
    private boolean usbReceiverRegistered = false;

    /**
     * filePermission checks and requests this set as a group. Its request is granted only when
     * every entry is granted, as afterRequestPermission reports through isAllGranted.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @UniJSMethod
    public void getFileFromSdcard(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            // This runs before any option is checked. Whatever it throws falls into the same catch
            // blocks, so the JS caller gets it as an ordinary failure payload.
            TestUtils.isTest();
            // A missing key and an empty string are rejected the same way. This LevenExeption is
            // built without an explicit code, so its code comes from the LevenExeption
            // constructor.
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filename = options.getString("filename");
                // On success the text FileUtil returns is passed through unchanged under the key
                // "content".
                String result = FileUtil.getFileFromSdcard(filename);
                resultData.put("content",result);
                JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                jsCallback.invoke(renderData);
            }
        } catch (LevenExeption e){
            // The LevenExeption branch forwards e.getCode(), so the JS side can tell validation
            // errors apart. Any other exception reaches the next catch and is reported with only
            // its message.
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void saveFileToSdcard(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))){
                throw new LevenExeption("内容不能为空");
            } else {
                String filename = options.getString("filename");
                String content = options.getString("content");
                String path = FileUtil.saveContentToSdcard(filename,content);
                JSONObject renderData;
                // An empty path from the helper is treated as failure. It is reported with
                // FILE_SAVE_ERROR through a normal invoke rather than by throwing, so it skips the
                // catch blocks.
                if (!TextUtils.isEmpty(path)){
                    resultData.put("filePath",path);
                    renderData = resultJsonObject.returnSuccess(resultData,"保存成功");
                } else {

                    renderData = resultJsonObject.returnFailed(ErrorEnum.FILE_SAVE_ERROR,resultData,"保存失败");
                }
                jsCallback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }


    @UniJSMethod
    public void getFileSizes(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filePath") || TextUtils.isEmpty(options.getString("filePath"))){
                throw new LevenExeption("文件路径不能为空");
            } else {
                String filePath = options.getString("filePath");
                File file = new File(filePath);
                // A missing path is reported with the FILE_NOT_EXISTS code, so JS can tell it
                // apart from the empty-argument error above.
                if (!file.exists()){
                    throw new LevenExeption(ErrorEnum.FILE_NOT_EXISTS,"文件不存在");
                } else {
                    long size = FileUtil.getFileSizes(file);
                    resultData.put("size",size);
                    resultData.put("sizeFormat",FileUtil.formatFileSize(size));
                    JSONObject renderData = resultJson.returnSuccess(resultData,"");
                    callback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void getDirSize(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))){
                throw new LevenExeption("文件夹路径不能为空");
            } else {
                String dirPath = options.getString("dirPath");
                File file = new File(dirPath);
                if (!file.exists()){
                    throw new LevenExeption(ErrorEnum.FILE_DIR_NOT_EXISTS,"文件夹不存在");
                } else {
                    long size = FileUtil.getDirSize(file);
                    resultData.put("size",size);
                    resultData.put("sizeFormat",FileUtil.formatFileSize(size));
                    JSONObject renderData = resultJson.returnSuccess(resultData,"");
                    callback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void formatFileSize(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            // Only the key's presence is checked here. The value goes through options.getLong, so
            // any exception from that conversion ends in the generic failure branch below.
            if (!options.containsKey("size")){
                throw new LevenExeption("大小不能为空");
            } else {
                String size = FileUtil.formatFileSize(options.getLong("size"));
                resultData.put("sizeFormat",size);
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void getFileListCount(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))){
                throw new LevenExeption("文件夹路径不能为空");
            } else {

			String path = options.getString("dirPath");
			//是否遍历子目录
			boolean findChild = true;
			// Child-directory traversal defaults to true. Only an explicit "child" value can turn
			// it off.
			if (options.containsKey("child")) {
				findChild = options.getBoolean("child");
			}
			File file = new File(path);
			if (!file.exists()) {
				throw new LevenExeption(ErrorEnum.FILE_DIR_NOT_EXISTS, "文件夹不存在");
			} else {
					 int count = FileUtil.getFileList(file, findChild);
					 resultData.put("count", count);
					 JSONObject renderData = resultJson.returnSuccess(resultData,
							 "");
					 callback.invoke(renderData);
			 }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void searchSdCardExtFile(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))){
                throw new LevenExeption("文件夹不能为空");
            } else  {
                String dirPath = options.getString("dirPath");
                // getObject converts the JSON array into a String[]. If the key is absent the
                // result is null, and it is replaced below with an empty array, so FileUtil.search
                // never gets a null.
                String[] extArr = options.getObject("ext",String[].class);
                if (dirPath == null){
                    dirPath = "";
                }
                if (extArr == null){
                    extArr = new String[]{};
                }
                boolean child = true;
                if (options.containsKey("child")){
                    child = options.getBoolean("child");
                }
                // minSize and maxSize default to 0 and are read with getInteger, so they are
                // limited to the int range before they widen to long. Their meaning is decided by
                // FileUtil.search.
                long minSize = 0;
                if (options.containsKey("minSize")){
                    minSize = options.getInteger("minSize");
                }
                long maxSize = 0;
                if (options.containsKey("maxSize")){
                    maxSize = options.getInteger("maxSize");
                }
                File file = new File(dirPath);
                List<JSONObject> list = FileUtil.search(file,extArr,child,minSize,maxSize);
                resultData.put("list",list);
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void searchKeywordFile(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))){
                throw new LevenExeption("文件夹不能为空");
            } else if (!options.containsKey("keyword") || TextUtils.isEmpty(options.getString("keyword"))){
                throw new LevenExeption("关键字不能为空");
            } else {
                String dirPath = options.getString("dirPath");
                String keyword = options.getString("keyword");
                boolean child = true;
                if (options.containsKey("child")){
                    child = options.getBoolean("child");
                }
                long minSize = 0;
                if (options.containsKey("minSize")){
                    minSize = options.getInteger("minSize");
                }
                long maxSize = 0;
                if (options.containsKey("maxSize")){
                    maxSize = options.getInteger("maxSize");
                }
                File file = new File(dirPath);
                List<JSONObject> list = FileUtil.findFile(file,keyword,child,minSize,maxSize);
                resultData.put("list",list);
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void getFileType(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filename = options.getString("filename");
                // For "report.tar.gz" lastIndexOf finds the dot before "gz", which gives index 10.
                // Only the final extension segment comes after that position.
                int index = filename.lastIndexOf(".");
                String type = FileUtil.getFileType(filename,index);
                resultData.put("fileType",type);
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }



    @UniJSMethod
    public void getDirAllFiles(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("dirPath") || TextUtils.isEmpty(options.getString("dirPath"))){
                throw new LevenExeption("文件夹不能为空");
            } else {
                String path = options.getString("dirPath");
                boolean child = true;
                if (options.containsKey("child")){
                    child = options.getBoolean("child");
                }
                int type = 1;
                if (options.containsKey("type")){
                    int tmpType = options.getInteger("type");
                    // Only 1, 2 or 3 are accepted for type. Any other value, such as 5, silently
                    // leaves the default of 1 rather than failing the call.
                    if (tmpType == 1 || tmpType == 2 || tmpType == 3){
                        type = tmpType;
                    }
                }
                File file = new File(path);
                List<JSONObject> list = FileUtil.getAllFiles(file,child,type);
                resultData.put("list",list);
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void getFileMIMEType(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filename = options.getString("filename");
                File file = new File(filename);
                if (!file.exists()){
                    throw new LevenExeption("文件不存在");
                } else {
                    String mimeType = FileUtil.getMIMEType(file);
                    resultData.put("mime",mimeType);
                    JSONObject renderData = resultJson.returnSuccess(resultData,"");
                    callback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void copyFile(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("fromFilename") || TextUtils.isEmpty(options.getString("fromFilename"))){
                throw new LevenExeption("复制的文件名不能为空");
            } else if (!options.containsKey("toFilename") || TextUtils.isEmpty(options.getString("toFilename"))){
                throw new LevenExeption("目的文件名不能为空");
            } else {
                String fromFilename = options.getString("fromFilename");
                String toFilename = options.getString("toFilename");
                File fromFile = new File(fromFilename);
                if (!fromFile.exists()){
                    throw new LevenExeption("复制的文件不存在");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // fromFile and toFilename are captured by the anonymous Runnable.
                                // They must stay effectively final for that capture to compile.
                                boolean state = FileUtil.copyFile(fromFile,toFilename);
                                // A false result from FileUtil.copyFile becomes an exception, so
                                // the single catch below sends the failure payload.
                                if (!state){
                                    throw new Exception("复制失败");
                                }
                                JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                                callback.invoke(renderData);
                            } catch (Exception e) {
                                JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
                                callback.invoke(renderData);
                            }
                        }
                    }).start();
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void moveFile(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("fromFilename") || TextUtils.isEmpty(options.getString("fromFilename"))){
                throw new LevenExeption("复制的文件名不能为空");
            } else if (!options.containsKey("toFilename") || TextUtils.isEmpty(options.getString("toFilename"))){
                throw new LevenExeption("目的文件名不能为空");
            } else {
                String fromFilename = options.getString("fromFilename");
                String toFilename = options.getString("toFilename");
                File fromFile = new File(fromFilename);
                if (!fromFile.exists()){
                    throw new LevenExeption("移动的文件不存在");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean state = FileUtil.copyFile(fromFile,toFilename);
                                if (!state){
                                    throw new Exception("移动失败");
                                }
                                File toFile = new File(toFilename);
                                // The length check guards the delete. If the source is 2048 bytes
                                // and the copy is also 2048 the source is removed; any difference
                                // ends in failure and leaves both files in place.
                                if (toFile.length() != fromFile.length()){
                                    throw new Exception("移动失败");
                                }
                                FileUtil.deleteFile(fromFilename);
                                JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                                callback.invoke(renderData);
                            } catch (Exception e) {
                                JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
                                callback.invoke(renderData);
                            }
                        }
                    }).start();
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void createNewFile(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filename = options.getString("filename");
                // Success is judged by checking the returned File for existence after
                // FileUtil.createNewFile, rather than by a status flag from the helper.
                File file = FileUtil.createNewFile(filename);
                if (!file.exists()){
                    throw new LevenExeption("创建文件失败");
                } else {
                    JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                    jsCallback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void deleteFile(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filePath") || TextUtils.isEmpty(options.getString("filePath"))){
                throw new LevenExeption("文件名或路径不能为空");
            } else {
                String filePath = options.getString("filePath");
                File file = new File(filePath);
                if (!file.exists()){
                    throw new LevenExeption("文件不存在");
                } else {
                    // The result is decided by checking the path again after deleting. If the path
                    // still exists, the call ends with a LevenExeption.
                    FileUtil.deleteFile(file);
                    if (!file.exists()){
                        JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                        jsCallback.invoke(renderData);
                    } else {
                        throw new LevenExeption("删除失败");
                    }
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }


    @UniJSMethod
    public void writeFile(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))){
                throw new LevenExeption("内容不能为空");
            } else {
                String filename = options.getString("filename");
                String content = options.getString("content");
                // Writing replaces the file unless "append" is given as true.
                boolean append = false;
                if (options.containsKey("append")){
                    append = options.getBoolean("append");
                }
                // FileUtil.write returns a status flag. False is turned into a LevenExeption so it
                // uses the coded failure branch.
                boolean state = FileUtil.write(filename,content,append);
                if (!state){
                    throw new LevenExeption("写入失败");
                } else {
                    JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                    jsCallback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void getPathFileName(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("filePath") || TextUtils.isEmpty(options.getString("filePath"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filePath = options.getString("filePath");
                File file = new File(filePath);
                if (!file.exists()){
                    throw new LevenExeption("文件不存在");
                } else {
                    String filename = FileUtil.getFileName(filePath);
                    resultData.put("filename",filename);
                    JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                    jsCallback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }


    @UniJSMethod
    public void readFileLine(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filename = options.getString("filename");
                // startLine and lineCount both default to 0 when absent. How 0 is read is up to
                // FileUtil.readFile.
                Integer startLine = 0;
                if (options.containsKey("startLine")){
                    startLine = options.getInteger("startLine");
                }
                Integer lineCount = 0;
                if (options.containsKey("lineCount")){
                    lineCount = options.getInteger("lineCount");
                }
                File file = new File(filename);
                if (!file.exists()){
                    throw new LevenExeption("文件不存在");
                } else {
                    List<JSONObject> list = FileUtil.readFile(file,startLine.intValue(),lineCount.intValue());
                    resultData.put("list",list);
                    JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                    jsCallback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }


    @UniJSMethod
    public void readFile(JSONObject options,UniJSCallback jsCallback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("filename") || TextUtils.isEmpty(options.getString("filename"))){
                throw new LevenExeption("文件名不能为空");
            } else {
                String filename = options.getString("filename");
                // removeWrap defaults to false. When it is true, only CRLF pairs are removed.
                Boolean removeWrap = false;
                if (options.containsKey("removeWrap")){
                    removeWrap = options.getBoolean("removeWrap");
                }
                File file = new File(filename);
                if (!file.exists()){
                    throw new LevenExeption("文件不存在");
                } else {
                    String msg = FileUtil.readFile(file);
                    // Only the two-character "\r\n" sequence is removed, so "a\r\nb\nc" becomes
                    // "ab\nc" and a lone "\n" stays.
                    resultData.put("content",removeWrap ? msg.replace("\r\n","") : msg);
                    JSONObject renderData = resultJsonObject.returnSuccess(resultData,"");
                    jsCallback.invoke(renderData);
                }

            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }

    /**
     * One shared listener serves every single-file download and forwards to the static
     * downloadFileCallback. The start and progress events keep the JS callback alive; success and
     * error use the one-shot invoke, which ends the stream of events for that call.
     */
    DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onStart() {
            System.out.println("开始下载");
            if (downloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("type","start");
                JSONObject renderData = resultJsonObject.returnSuccess(data,"开始下载");
                downloadFileCallback.invokeAndKeepAlive(renderData);
            }
        }

        @Override
        public void onDownloading(int size, int totalSize, double percent) {
            System.out.println("下载中。。。 已下载大小："+size+"；总大小："+totalSize+"；下载进度："+percent);
            if (downloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("type","downloading");
                data.put("size",size);
                data.put("totalSize",totalSize);
                data.put("percent",percent);
                JSONObject renderData = resultJsonObject.returnSuccess(data,"下载中");
                downloadFileCallback.invokeAndKeepAlive(renderData);
            }
        }

        @Override
        public void onSuccess(String path) {
            System.out.println("下载完成");
            if (downloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("type","success");
                data.put("path",path);
                JSONObject renderData = resultJsonObject.returnSuccess(data,"下载完成");
                downloadFileCallback.invoke(renderData);
            }
        }

        @Override
        public void onError(String msg) {
            System.out.println("下载出错："+msg);
            if (downloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("type","error");
                JSONObject renderData = resultJsonObject.returnFailed(ErrorEnum.FILE_DOWNLOAD_ERROR,data,msg);
                downloadFileCallback.invoke(renderData);
            }
        }
    };

    @UniJSMethod
    public void downloadFile(JSONObject options,UniJSCallback jsCallback){
        // The callback is stored before validation so the shared downloadCallback can reach it.
        // Validation failures below are still answered directly through jsCallback.
        downloadFileCallback = jsCallback;
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("url")){
                throw new LevenExeption("url地址不能为空");
            } else {
                String url = options.getString("url");
                if (TextUtils.isEmpty(url)){
                    throw new LevenExeption("url地址不能为空");
                }
                // Only http and https URLs are accepted. Any other scheme fails before a
                // connection is tried.
                if (!url.startsWith("http://") && !url.startsWith("https://")){
                    throw new LevenExeption("url地址格式不正确");
                }
                String saveDir = "";
                if (options.containsKey("saveDir")){
                    saveDir = options.getString("saveDir");
                    // A trailing slash is added so the directory and file name can be joined by
                    // plain concatenation, for example "/sdcard/dl" becomes "/sdcard/dl/".
                    if (!saveDir.endsWith("/")){
                        saveDir += "/";
                    }
                }
                String fileName = "";
                if (options.containsKey("fileName")){
                    fileName = options.getString("fileName");
                }
                // With no saveDir given, files go to WeexSourcePath.savePath plus a slash. An
                // empty fileName lets startDownloadFile derive the name from the URL.
                startDownloadFile(url,TextUtils.isEmpty(saveDir)  ? WeexSourcePath.savePath+"/" : saveDir,fileName,downloadCallback);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            jsCallback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            jsCallback.invoke(renderData);
        }
    }


    @UniJSMethod
    public void getUpanPath(UniJSCallback callback) {
        pathCallback = callback;
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultMap = new HashMap<>();
        try{
            TestUtils.isTest();
            registerMediaReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // getExternalPath returns only removable volumes. The plain path strings are then
                // collected into pathList, next to the fuller device objects.
                List<JSONObject> devices = getExternalPath(getContext());
                List<String> paths = new ArrayList<>();
                if (!devices.isEmpty()){
                    for (JSONObject device : devices){
                        paths.add(device.getString("path"));
                    }
                }
                resultMap.put("pathList",paths);
                resultMap.put("devices",devices);
                JSONObject renderData = resultJson.returnSuccess(resultMap,"");
                // invokeAndKeepAlive is used so the same JS callback can later receive events from
                // mediaAttachReceiver. Below Android N no initial answer is sent, and the receiver
                // is only registered.
                callback.invokeAndKeepAlive(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultMap,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultMap,e.getMessage());
            callback.invoke(renderData);
        }

    }

    @UniJSMethod
    public void getUpanPermission(UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultMap = new HashMap<>();
        try{
            TestUtils.isTest();
            panPermissionCallback = callback;
            registerUsbPermission();
            JSONObject renderData = resultJson.returnSuccess(resultMap,"监听成功");
            callback.invokeAndKeepAlive(renderData);
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultMap,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultMap,e.getMessage());
            callback.invoke(renderData);
        }

    }

    @UniJSMethod
    public void cancelUpanPermission(UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String, Object> resultMap = new HashMap<>();
        try{
            TestUtils.isTest();
            if (panPermissionCallback != null){
                getContext().unregisterReceiver(usbAttachReceiver);
                usbReceiverRegistered = false;
                panPermissionCallback = null;
            }
            JSONObject renderData = resultJson.returnSuccess(resultMap,"取消监听成功");
            callback.invokeAndKeepAlive(renderData);
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultMap,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultMap,e.getMessage());
            callback.invoke(renderData);
        }

    }

    @UniJSMethod
    public void getRedirectUrl(JSONObject options,UniJSCallback callback){
        redirectUrlCallback = callback;
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("url")){
                throw new LevenExeption("url必传");
            }
            String url = options.getString("url");
            // Unlike downloadFile, the value is not checked for emptiness first. An empty url
            // fails this scheme check instead.
            if (!url.startsWith("http://") && !url.startsWith("https://")){
                throw new LevenExeption("url地址错误");
            }
            getLocationUrl(url);
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void batchDownload(JSONObject options,UniJSCallback callback){
        batchDownloadFileCallback = callback;
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("list")){
                throw new LevenExeption("下载地址列表必传");
            }
            // The list is read as a String[] and handed to batchDownloadFile. That method checks
            // every URL before any download starts.
            String[] urls = options.getObject("list",String[].class);
            String saveDir = "";
            if (options.containsKey("saveDir")){
                saveDir = options.getString("saveDir");
                if (!saveDir.endsWith("/")){
                    saveDir += "/";
                }
            }
            batchDownloadFile(urls,TextUtils.isEmpty(saveDir)  ? WeexSourcePath.savePath+"/" : saveDir);
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void getPackagePath(UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            resultData.put("path",WeexSourcePath.sBaseFsRootPath);
            resultData.put("staticPath",WeexSourcePath.sStaticFullPath);
            resultData.put("wwwPath",WeexSourcePath.sWwwFullPath);
			resultData.put("externalStorageDir", Environment.getExternalStorageDirectory().getAbsolutePath());
			resultData.put("externalStoragePicturesDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
			resultData.put("externalStorageMoviesDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
			resultData.put("externalStorageMusicDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
			resultData.put("externalStorageAlarmsDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath());

			JSONObject renderData = resultJson.returnSuccess(resultData,"");
            callback.invoke(renderData);
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void filePermission(UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            requestPermissionCallback = callback;
            if (checkPermissions(permissions)) {
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            } else {
                // The request needs an Activity, so the module context is cast to one. If the
                // context is not an Activity the cast fails and the generic failure branch
                // answers.
                ActivityCompat.requestPermissions((Activity) getContext(), permissions, CODE_REQ_PERMISSIONS);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void zipFolder(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))){
                throw new LevenExeption("压缩的文件夹路径不能为空");
            }
            String path = options.getString("path");
            File dirFile = new File(path);
            if (!dirFile.exists()){
                throw new LevenExeption("压缩的文件夹不存在");
            }
            // The default archive goes under WeexSourcePath.savePath, named with the string from
            // StringTools.getDateFormat plus ".zip". A caller-supplied path replaces it but must
            // end in ".zip".
            String zipPath = WeexSourcePath.savePath + File.separator + StringTools.getDateFormat() + ".zip";
            if (options.containsKey("zipPath") && !TextUtils.isEmpty(options.getString("zipPath"))){
                zipPath = options.getString("zipPath");
                if (!zipPath.endsWith(".zip")){
                    throw new LevenExeption("请传入zip文件路径");
                }
            }
            // getParentFile returns null for a bare file name, so directory creation is skipped in
            // that case. A missing parent directory is created, and a failed mkdirs stops the
            // call.
            File zipMkdirs = new File(zipPath).getParentFile();
            if (zipMkdirs != null && !zipMkdirs.exists()){
                boolean mkStatus = zipMkdirs.mkdirs();
                if (!mkStatus){
                    throw new LevenExeption("创建文件夹失败");
                }
            }
            // An empty password is passed through unchanged when none is given. ZipManager decides
            // what an empty value means.
            String password = "";
            if (options.containsKey("password") && !TextUtils.isEmpty(options.getString("password"))){
                password = options.getString("password");
            }
            ZipManager.zip(path, zipPath,password, new ZipFolderCallback(callback,zipPath));
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void zipFiles(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("list")){
                throw new LevenExeption("压缩文件列表不能为空");
            }
            ArrayList<File> fileList = new ArrayList<>();
            String[] arr = options.getObject("list",String[].class);
            if (arr.length == 0){
                throw new LevenExeption("压缩文件列表不能为空");
            }
            // Every path is checked before zipping begins. The first missing one aborts the call
            // with that path in the message, and nothing is written.
            for (String path : arr){
                File file = new File(path);
                if (!file.exists()){
                    throw new LevenExeption("文件："+path+"不存在");
                }
                fileList.add(file);
            }
            String zipPath = WeexSourcePath.savePath + File.separator + StringTools.getDateFormat() + ".zip";
            if (options.containsKey("zipPath") && !TextUtils.isEmpty(options.getString("zipPath"))){
                zipPath = options.getString("zipPath");
                if (!zipPath.endsWith(".zip")){
                    throw new LevenExeption("请传入zip文件路径");
                }
            }
            File zipMkdirs = new File(zipPath).getParentFile();
            if (zipMkdirs != null && !zipMkdirs.exists()){
                boolean mkStatus = zipMkdirs.mkdirs();
                if (!mkStatus){
                    throw new LevenExeption("创建文件夹失败");
                }
            }
            String password = "";
            if (options.containsKey("password") && !TextUtils.isEmpty(options.getString("password"))){
                password = options.getString("password");
            }
            ZipManager.zip(fileList, zipPath,password, new ZipFilesCallback(callback,zipPath));
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void unZip(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))){
                throw new LevenExeption("压缩文件路径不能为空");
            }
            if (!options.containsKey("unZipPath") || TextUtils.isEmpty(options.getString("unZipPath"))){
                throw new LevenExeption("解压后的文件夹不能为空");
            }
            String path = options.getString("path");
            if (!path.endsWith(".zip")){
                throw new LevenExeption("请传入zip文件路径");
            }
            File zipFile = new File(path);
            if (!zipFile.exists()){
                throw new LevenExeption("压缩文件不存在");
            }
            // zip4j's ZipFile is used here only for validation. isValidZipFile rejects a file with
            // the right suffix but no readable zip structure.
            ZipFile zip = new ZipFile(path);
            if (!zip.isValidZipFile()){
                throw new LevenExeption("不是一个有效的zip文件");
            }
            String unZipPath = options.getString("unZipPath");
            File unZipFile = new File(unZipPath);
            if (!unZipFile.exists()){
                boolean mkUnzipState = unZipFile.mkdirs();
                if (!mkUnzipState){
                    throw new LevenExeption("创建解压后文件夹失败");
                }
            }
            String password = "";
            if (options.containsKey("password") && !TextUtils.isEmpty(options.getString("password"))){
                password = options.getString("password");
            }
            ZipManager.unzip(path,unZipPath,password,new UnZipCallback(callback));
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void zipIsEncrypted(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))){
                throw new LevenExeption("压缩文件路径不能为空");
            }
            String path = options.getString("path");
            if (!path.endsWith(".zip")){
                throw new LevenExeption("请传入zip文件路径");
            }
            File zipFile = new File(path);
            if (!zipFile.exists()){
                throw new LevenExeption("文件不存在");
            }
            ZipFile zip = new ZipFile(path);
            if (!zip.isValidZipFile()){
                throw new LevenExeption("不是一个有效的zip文件");
            }
            resultData.put("isEncrypted",zip.isEncrypted());
            JSONObject renderData = resultJson.returnSuccess(resultData,"");
            callback.invoke(renderData);
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void mkdirs(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            if (!options.containsKey("dir") || TextUtils.isEmpty(options.getString("dir"))){
                throw new LevenExeption("文件夹路径不能为空");
            }
            String dir = options.getString("dir");
            File file = new File(dir);
            if (!file.exists()){
                boolean state = file.mkdirs();
                if (!state){
                    throw new LevenExeption("创建文件夹失败");
                } else {
                    JSONObject renderData = resultJson.returnSuccess(resultData,"");
                    callback.invoke(renderData);
                }
            } else {
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                callback.invoke(renderData);
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void checkAllFilesPermission(UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resultData.put("status",Environment.isExternalStorageManager());
            } else {
                // 判断是否具有文件读写权限
                boolean status = checkPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                });
                resultData.put("status",status);
            }
            JSONObject renderData = resultJson.returnSuccess(resultData,"");
            callback.invoke(renderData);
        }catch (LevenExeption e){
            // These failure payloads are built without a data map, unlike most methods in this
            // module.
            JSONObject renderData = resultJson.returnFailed(e.getCode(),e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void toAllFilesPermissionPage(UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try{
            TestUtils.isTest();
            allFilesPermissionsCallback = callback;
            // Before Android R there is no all-files access screen, so the app's details page is
            // opened instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Intent intentDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intentDetails.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getActivity().startActivityForResult(intentDetails, ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE);
            }else {
                //申请获取所有文件访问权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                try {
                    getActivity().startActivityForResult(intent, ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE);
                }catch (ActivityNotFoundException e){
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    getActivity().startActivityForResult(intent2, ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE);
                }
            }
        }catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(e.getMessage());
            callback.invoke(renderData);
        }

    }

    @UniJSMethod
    public void selectFiles(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        try{
            TestUtils.isTest();
            selectFilesCallback = callback;
            String type = "*/*";
            if (options.containsKey("type")){
                type = options.getString("type");
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);
            getActivity().startActivityForResult(intent,ACTION_SELECT_FILES_CODE);
        }catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void fileExists(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("path") || TextUtils.isEmpty(options.getString("path"))){
                // A plain Exception is thrown here, not a LevenExeption, so a missing path is
                // reported through the generic failure branch without an error code.
                throw new Exception("path必传");
            }
            String path = options.getString("path");
            resultData.put("isExists", FileUtil.isFileExist(path));
            JSONObject renderData = resultJson.returnSuccess(resultData,"");
            callback.invoke(renderData);
        }catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(e.getMessage());
            callback.invoke(renderData);
        }
    }


    @UniJSMethod
    public void writeLargerFile(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))){
                throw new LevenExeption("内容不能为空");
            } else {
                // An absent path stays empty and is passed on as is. FileTools decides where
                // content goes in that case.
                String savePath = "";
                if (options.containsKey("path")){
                    savePath = options.getString("path");
                }
                String content = options.getString("content");
                FileTools.getInstance(getContext()).writeLargerFile(content,savePath,new WriteLargerFileCallback(){
                    @Override
                    public void onStart(String path) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onStart");
                            data.put("path",path);
                            JSONObject renderData = resultJsonObject.returnSuccess(data,"");
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("开始写入："+data.toString());
                        }
                    }

                    @Override
                    public void onProgress(long total, long position, double progress) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onProgress");
                            data.put("total",total);
                            data.put("position",position);
                            data.put("progress",progress);
                            JSONObject renderData = resultJsonObject.returnSuccess(data,"");
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("写入进度："+data.toString());
                        }
                    }

                    @Override
                    public void onComplete(String path,long length) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onComplete");
                            data.put("path",path);
                            data.put("length",length);
                            JSONObject renderData = resultJsonObject.returnSuccess(data,"");
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("写入完成："+data.toString());
                        }
                    }

                    @Override
                    public void onFail(String path,String errMsg) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onFail");
                            data.put("message",errMsg);
                            data.put("path",path);
                            JSONObject renderData = resultJsonObject.returnFailed(ErrorEnum.FILE_SAVE_ERROR,data,errMsg);
                            // A failure goes through returnFailed with FILE_SAVE_ERROR but still
                            // keeps the callback alive, matching the other events of this write.
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("写入失败："+errMsg);
                        }
                    }
                });
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void base64ToImage(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJson = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))){
                throw new LevenExeption("内容不能为空");
            } else {
                String savePath = "";
                if (options.containsKey("path")){
                    savePath = options.getString("path");
                }
                // A given path must end in ".jpg" or ".png". For example "a/b.jpeg" is rejected,
                // while an empty path is allowed through for FileTools to choose one.
                if (!TextUtils.isEmpty(savePath) && (!savePath.endsWith(".jpg") && !savePath.endsWith(".png"))){
                    throw new Exception("图片格式只支持jpg和png");
                }
                String base64 = options.getString("content");
                String filePath = FileTools.getInstance(getContext()).base64ToImage(base64,savePath);
                if (callback != null){
                    resultData.put("path",filePath);
                    JSONObject renderData = resultJson.returnSuccess(resultData,"");
                    callback.invoke(renderData);
                }
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJson.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJson.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }

    @UniJSMethod
    public void saveToBinary(JSONObject options,UniJSCallback callback){
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String,Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!options.containsKey("content") || TextUtils.isEmpty(options.getString("content"))){
                throw new LevenExeption("内容不能为空");
            } else {
                String savePath = "";
                if (options.containsKey("path")){
                    savePath = options.getString("path");
                }
                String base64 = options.getString("content");
                FileTools.getInstance(getContext()).saveToBinary(base64,savePath,new WriteLargerFileCallback(){
                    @Override
                    public void onStart(String path) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onStart");
                            data.put("path",path);
                            JSONObject renderData = resultJsonObject.returnSuccess(data,"");
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("开始写入："+data.toString());
                        }
                    }

                    @Override
                    public void onProgress(long total, long position, double progress) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onProgress");
                            data.put("total",total);
                            data.put("position",position);
                            data.put("progress",progress);
                            JSONObject renderData = resultJsonObject.returnSuccess(data,"");
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("写入进度："+data.toString());
                        }
                    }

                    @Override
                    public void onComplete(String path,long length) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onComplete");
                            data.put("path",path);
                            data.put("length",length);
                            JSONObject renderData = resultJsonObject.returnSuccess(data,"");
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("写入完成："+data.toString());
                        }
                    }

                    @Override
                    public void onFail(String path,String errMsg) {
                        if (callback != null){
                            JSONObject data = new JSONObject();
                            data.put("status","onFail");
                            data.put("message",errMsg);
                            data.put("path",path);
                            JSONObject renderData = resultJsonObject.returnFailed(ErrorEnum.FILE_SAVE_ERROR,data,errMsg);
                            callback.invokeAndKeepAlive(renderData);
                            System.out.println("写入失败："+errMsg);
                        }
                    }
                });
            }
        } catch (LevenExeption e){
            JSONObject renderData = resultJsonObject.returnFailed(e.getCode(),resultData,e.getMessage());
            callback.invoke(renderData);
        } catch (Exception e){
            JSONObject renderData = resultJsonObject.returnFailed(resultData,e.getMessage());
            callback.invoke(renderData);
        }
    }


    @Override
    public void afterRequestPermission(int requestCode, boolean isAllGranted) {
        super.afterRequestPermission(requestCode, isAllGranted);
        if (requestCode == CODE_REQ_PERMISSIONS && requestPermissionCallback != null){
            ResultJsonObject resultJsonObject = new ResultJsonObject();
            Map<String,Object> resultData = new HashMap<>();
            JSONObject renderData;
            if (isAllGranted){
                renderData = resultJsonObject.returnSuccess(resultData,"");
            } else {
                renderData = resultJsonObject.returnFailed(resultData,"权限未全部通过");
            }
            requestPermissionCallback.invoke(renderData);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		ResultJsonObject resultJson = new ResultJsonObject();
		Map<String, Object> resultData = new HashMap<>();
        if (requestCode == ACTION_SELECT_FILES_CODE && selectFilesCallback != null){
            try {
                // A cancelled picker and an empty Uri are both reported with the same failure
                // message.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // PickUtils.getPath is tried first. If it yields nothing, getMediaPath is
                        // asked, and the raw Uri string is always returned too, so JS still has
                        // the Uri when neither gives a path.
                        String path = PickUtils.getPath(getApplicationContext(), uri);
                        if (TextUtils.isEmpty(path)){
                            path = PickUtils.getMediaPath(getApplicationContext(), uri);
                        }
                        resultData.put("path",path);
                        resultData.put("uriString",uri.toString());
                        JSONObject renderData = resultJson.returnSuccess(resultData,"");
                        selectFilesCallback.invoke(renderData);
                    } else {
                        throw new LevenExeption("选择文件失败");
                    }
                } else {
                    throw new LevenExeption("选择文件失败");
                }
            }catch (LevenExeption e){
                JSONObject renderData = resultJson.returnFailed(e.getCode(),e.getMessage());
                selectFilesCallback.invoke(renderData);
            } catch (Exception e){
                JSONObject renderData = resultJson.returnFailed(e.getMessage());
                selectFilesCallback.invoke(renderData);
            }
        } else if (requestCode == ACTION_REQUEST_PERMISSIONS_ALL_FILES_CODE && allFilesPermissionsCallback != null){
            try {
                // The same status test as checkAllFilesPermission runs again after returning from
                // settings, so the answer shows what the user chose there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    resultData.put("status",Environment.isExternalStorageManager());
                } else {
                    // 判断是否具有文件读写权限
                    boolean status = checkPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    });
                    resultData.put("status",status);
                }
                JSONObject renderData = resultJson.returnSuccess(resultData,"");
                allFilesPermissionsCallback.invoke(renderData);
            }catch (Exception e){
                JSONObject renderData = resultJson.returnFailed(e.getMessage());
                allFilesPermissionsCallback.invoke(renderData);
                allFilesPermissionsCallback = null;
            }
        }
    }

    private void batchDownloadFile(String[] urls,String saveDir) throws Exception{
        for (String url : urls){
            if (!url.startsWith("http://") && !url.startsWith("https://")){
                throw new LevenExeption("下载地址 "+url+" 有误");
            }
        }
        for (String url : urls){
            // Each URL gets its own thread through locationUrlDownload. Downloads therefore run at
            // the same time and may finish in any order.
            locationUrlDownload(url,saveDir,batchDownloadCallback);
        }
    }

    private void locationUrlDownload(String urlPath,String saveDir,BatchDownloadCallback downloadCallback){
        // An empty URL is skipped without any event. For any other URL, a thread first checks for
        // a redirect and then starts the actual download.
        if (!TextUtils.isEmpty(urlPath)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        int responseCode = conn.getResponseCode();
                        String locationUrl = urlPath;
                        // Redirect following is left at the HttpURLConnection default, so a 3xx
                        // code only reaches this check when the connection did not follow it
                        // itself. The Location header then becomes the download URL.
                        if (responseCode >= 300 && responseCode < 400){
                            locationUrl = conn.getHeaderField("Location");
                            Log.d(TAG, "run: 重定向地址："+locationUrl);
                        }
                        // The resolved URL is used for downloading and naming the file. The
                        // original urlPath is passed as sourceUrl, so every event for this file
                        // carries the URL the caller supplied.
                        startBatchDownloadFile(locationUrl,urlPath,saveDir,downloadCallback);
                    } catch (Exception e){
                        Log.d(TAG, "run: "+e.getMessage());
                        if (downloadCallback != null){
                            downloadCallback.onError(urlPath,e.getMessage());
                        }
                    }
                }
            }).start();
        }
    }

    private void getLocationUrl(String urlPath){
        // This probes one hop of redirect on a background thread and reports the result to the
        // static redirectUrlCallback.
        if (!TextUtils.isEmpty(urlPath)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ResultJsonObject resultJson = new ResultJsonObject();
                    Map<String, Object> resultMap = new HashMap<>();
                    try{
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        // Turning off automatic following is what lets a 3xx status be seen here.
                        // With following on, the final response would hide the redirect.
                        conn.setInstanceFollowRedirects(false);
                        int responseCode = conn.getResponseCode();
                        String locationUrl = urlPath;
                        boolean redirect = false;
                        // A 3xx status such as 302 takes its target from the Location header and
                        // marks isRedirect. Any other status reports the original URL as both url
                        // and location.
                        if (responseCode >= 300 && responseCode < 400){
                            locationUrl = conn.getHeaderField("Location");
                            redirect = true;
                            Log.d(TAG, "run: 重定向地址："+locationUrl);
                        }
                        resultMap.put("isRedirect",redirect);
                        resultMap.put("url",urlPath);
                        resultMap.put("location",locationUrl);
                        if (redirectUrlCallback != null){
                            JSONObject renderData = resultJson.returnSuccess(resultMap,"");
                            redirectUrlCallback.invokeAndKeepAlive(renderData);
                        }
                    } catch (Exception e){
                        Log.d(TAG, "run: "+e.getMessage());
                        if (redirectUrlCallback != null){
                            JSONObject renderData = resultJson.returnFailed(ErrorEnum.DEFAULT_ERROR,resultMap,e.getMessage());
                            redirectUrlCallback.invoke(renderData);
                        }
                    }
                }
            }).start();
        }
    }

    private void startDownloadFile(String urlPath,String saveDir,String fileName,final DownloadCallback downloadCallback) throws Exception{
        // Setup runs on the caller's thread: deriving the name, creating the directory, deleting
        // an old file and calling onStart. Only the transfer itself runs on the new thread.
        URL url = new URL(urlPath);
        if (TextUtils.isEmpty(fileName)){
            fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
            int index = fileName.lastIndexOf("?");
            if (index >= 0){
                fileName = fileName.substring(0,index);
            }
        }
        final String finalName = fileName;
        File file = new File(saveDir);
        if (!file.exists()){
            file.mkdirs();
        }
        final String filePath = saveDir + finalName;
        File realFile = new File(filePath);
        // Any existing file at the target path is removed first, so the download replaces it
        // rather than appending to it.
        if (realFile.exists()){
            realFile.delete();
        }
        if (downloadCallback != null){
            downloadCallback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try{
                    System.out.println("文件："+finalName);
                    URLConnection conn = url.openConnection();
                    // Requesting identity encoding keeps the response uncompressed. That keeps the
                    // reported Content-Length equal to the bytes read, which the progress fraction
                    // depends on.
                    conn.setRequestProperty("Accept-Encoding","identity");
                    conn.connect();
                    is = conn.getInputStream();
                    int fileSize = conn.getContentLength();
                    // getContentLength returns -1 when the length is unknown or does not fit in an
                    // int. Such downloads end in onError before any file is opened.
                    if(fileSize <=0 ) throw new RuntimeException("无法获知文件大小 ");
                    if(is ==null) throw new RuntimeException("stream is null");
                    fos = new FileOutputStream(filePath);
                    byte[] buf = new byte[1024];
                    int downLoadFileSize = 0;
                    while( true ) {
                        int numread = is.read(buf);
                        if(numread == -1) {
                            break;
                        }
                        fos.write(buf,0,numread);
                        downLoadFileSize += numread;
                        if (downloadCallback != null){
                            // Progress is sent after every 1024-byte read at most, as a fraction.
                            // For example 3072 of 4096 bytes gives 0.75.
                            downloadCallback.onDownloading(downLoadFileSize,fileSize,((double) downLoadFileSize) / fileSize);
                        }
                    }
                    Log.i("DOWNLOAD","download success");
                    is.close();
                    fos.close();
                    System.out.println("下载文件完成："+downLoadFileSize);
                    if (downloadCallback != null){
                        downloadCallback.onSuccess(filePath);
                    }
                }catch (Exception e){
                    // On failure both streams are handed to FileUtil.closeQuietly. Either of them
                    // may still be null at that point, depending on where the failure happened.
                    FileUtil.closeQuietly(is,fos);
                    if (downloadCallback != null){
                        downloadCallback.onError(e.getMessage());
                    }
                }
            }
        }).start();
    }


    private void startBatchDownloadFile(String urlPath,String sourceUrl,String saveDir,final BatchDownloadCallback downloadCallback) throws Exception{
        // This follows the same path as startDownloadFile, but takes the name from the resolved
        // URL and tags every event with sourceUrl. It sets no Accept-Encoding header.
        URL url = new URL(urlPath);
        String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
        int index = fileName.lastIndexOf("?");
        if (index >= 0){
            fileName = fileName.substring(0,index);
        }
        final String finalFilename = fileName;
        File file = new File(saveDir);
        if (!file.exists()){
            file.mkdirs();
        }
        // Files from one batch share saveDir, so two URLs whose last segments match write to the
        // same path.
        final String filePath = saveDir + finalFilename;
        File realFile = new File(filePath);
        if (realFile.exists()){
            realFile.delete();
        }
        if (downloadCallback != null){
            downloadCallback.onStart(sourceUrl);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try{
                    System.out.println("文件："+finalFilename);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    int fileSize = conn.getContentLength();
                    if(fileSize <=0 ) throw new RuntimeException("无法获知文件大小 ");
                    if(is ==null) throw new RuntimeException("stream is null");
                    fos = new FileOutputStream(filePath);
                    byte[] buf = new byte[1024];
                    int downLoadFileSize = 0;
                    while( true ) {
                        int numread = is.read(buf);
                        if(numread == -1) {
                            break;
                        }
                        fos.write(buf,0,numread);
                        downLoadFileSize += numread;
                        if (downloadCallback != null){
                            downloadCallback.onDownloading(sourceUrl,downLoadFileSize,fileSize,((double) downLoadFileSize) / fileSize);
                        }
                    }
                    Log.i("DOWNLOAD","download success");
                    is.close();
                    fos.close();
                    System.out.println("下载文件完成："+downLoadFileSize);
                    if (downloadCallback != null){
                        downloadCallback.onSuccess(sourceUrl,filePath);
                    }
                }catch (Exception e){
                    FileUtil.closeQuietly(is,fos);
                    if (downloadCallback != null){
                        downloadCallback.onError(sourceUrl,e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * This shared batch listener uses invokeAndKeepAlive for every event, including success and
     * error. Several downloads report through one JS callback, and ending it on the first finished
     * file would cut off the rest.
     */
    BatchDownloadCallback batchDownloadCallback = new BatchDownloadCallback() {
        @Override
        public void onStart(String url) {
            System.out.println("开始下载："+url);
            if (batchDownloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("url",url);
                data.put("type","start");
                JSONObject renderData = resultJsonObject.returnSuccess(data,"开始下载");
                batchDownloadFileCallback.invokeAndKeepAlive(renderData);
            }
        }

        @Override
        public void onDownloading(String url, int size, int totalSize, double percent) {
            System.out.println("url:"+url+"，下载中。。。 已下载大小："+size+"；总大小："+totalSize+"；下载进度："+percent);
            if (batchDownloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("url",url);
                data.put("type","downloading");
                data.put("size",size);
                data.put("totalSize",totalSize);
                data.put("percent",percent);
                JSONObject renderData = resultJsonObject.returnSuccess(data,"下载中");
                batchDownloadFileCallback.invokeAndKeepAlive(renderData);
            }
        }

        @Override
        public void onSuccess(String url, String path) {
            System.out.println("下载完成：url:"+url);
            if (batchDownloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("url",url);
                data.put("type","success");
                data.put("path",path);
                JSONObject renderData = resultJsonObject.returnSuccess(data,"下载完成");
                batchDownloadFileCallback.invokeAndKeepAlive(renderData);
            }
        }

        @Override
        public void onError(String url, String msg) {
            System.out.println("下载出错，url："+url+"；错误消息："+msg);
            if (batchDownloadFileCallback != null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String,Object> data = new HashMap<>();
                data.put("url",url);
                data.put("type","error");
                JSONObject renderData = resultJsonObject.returnFailed(ErrorEnum.FILE_DOWNLOAD_ERROR,data,msg);
                batchDownloadFileCallback.invokeAndKeepAlive(renderData);
            }
        }
    };

    private List<JSONObject> getExternalPath(Context context) throws Exception {
        // This builds a JSON entry for each removable volume that has a non-empty path. Each entry
        // holds the path with a trailing slash and, from Android R on, the total, free and used
        // space.
        List<JSONObject> volumeList = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        try {
            if (!storageVolumes.isEmpty()) {
                // Before Android R the volume path is read through reflection on getPath. From R
                // on, getDirectory is called directly, so the reflected Method found in that
                // branch is not invoked.
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method method = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    method = storageVolumeClazz.getMethod("getPath");
                } else {
                    method = storageVolumeClazz.getMethod("getDirectory");
                }
                for (int i = 0; i < storageVolumes.size(); ++i) {
                    StorageVolume storageVolume = storageVolumes.get(i);
                    if (storageVolume != null) {
                        String usbPath = "";
                        File file = null;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            usbPath = (String) method.invoke(storageVolume);
                        } else {
                            if (storageVolume.getDirectory() != null) {
                                usbPath = storageVolume.getDirectory().getAbsolutePath();
                                file = storageVolume.getDirectory();
                            }
                        }
                        boolean isRemovable = storageVolume.isRemovable();
                        if (isRemovable && usbPath != null && !TextUtils.isEmpty(usbPath)) {
                            if (!usbPath.endsWith("/")) {
                                usbPath = usbPath + "/";
                            }
                            long totalSpace = 0;
                            long freeSpace = 0;
                            long usedSpace = 0;
                            // file is only set in the R branch, so before Android R the space
                            // figures stay 0. Used space is total minus free, so 32000 total with
                            // 12000 free gives 20000.
                            if (file != null) {
                                totalSpace = file.getTotalSpace();
                                freeSpace = file.getFreeSpace();
                                usedSpace = totalSpace - freeSpace;
                            }
                            JSONObject device = new JSONObject();
                            device.put("path",usbPath);
                            device.put("totalSpace",totalSpace);
                            device.put("freeSpace",freeSpace);
                            device.put("usedSpace",usedSpace);
                            volumeList.add(device);
                        }
                    }
                }
            }
            return volumeList;
        } catch (Exception e) {
            Log.e("getExternalPath--"," e:"+e);
            // Any failure is logged and rethrown as a plain Exception carrying only the message.
            // The caller therefore reports it through its generic failure branch.
            throw new Exception(e.getMessage());
        }
    }

    private void registerMediaReceiver(){
        // The flag keeps repeated getUpanPath calls from registering the receiver again.
        if (mediaReceiverRegistered){
            return;
        }
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media mount broadcasts carry a file: Uri as their data, and an IntentFilter with actions
        // but no data scheme would not match them.
        iFilter.addDataScheme("file");
        getContext().registerReceiver(mediaAttachReceiver, iFilter);
        mediaReceiverRegistered = true;
    }

    public final BroadcastReceiver mediaAttachReceiver = new BroadcastReceiver() {
        // Broadcasts arriving within 1000 ms of the last accepted one are dropped, whatever their
        // action. A mount at t=0 followed by an unmount at t=400 delivers only the mount.
        private static final int MIN_RECEIVE_INTERVAL = 1000;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w("fdh", "receiver action: " + action);
            long receiveTime = System.currentTimeMillis();
            // The timestamp is updated before the null-action check, so even a broadcast that is
            // later ignored starts a new debounce window.
            if ((receiveTime - panTime) >= MIN_RECEIVE_INTERVAL) {
                panTime = receiveTime;
            } else {
                return;
            }
            ResultJsonObject resultJson = new ResultJsonObject();
            Map<String, Object> resultMap = new HashMap<>();
            if (action == null) {
                return;
            }
            try {
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    String path = intent.getDataString();
                    Log.d(TAG, "onReceive: u盘路径："+path);
                    String[] pathArr = path.split("file://");
                    String usbPath = pathArr[1];
                    Log.e("TAG", "U盘插入" + usbPath);
                    usbPath += "/";
                    Log.i(TAG,"onReceive: usbPath:"+usbPath);
                    resultMap.put("type","mounted");
                    resultMap.put("path",usbPath);
                    if (pathCallback != null){
                        JSONObject renderData = resultJson.returnSuccess(resultMap,"");
                        pathCallback.invokeAndKeepAlive(renderData);
                    }
                } else if (action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
                    Log.d(TAG, "onReceive: usb拔出");
                    String path = intent.getDataString();
                    Log.d(TAG, "onReceive: u盘路径："+path);
                    String[] pathArr = path.split("file://");
                    String usbPath = pathArr[1];
                    Log.e("TAG", "U盘插入" + usbPath);
                    usbPath += "/";
                    Log.i(TAG,"onReceive: usbPath:"+usbPath);
                    resultMap.put("type","unmounted");
                    resultMap.put("path",usbPath);
                    if (pathCallback != null){
                        JSONObject renderData = resultJson.returnSuccess(resultMap,"");
                        pathCallback.invokeAndKeepAlive(renderData);
                    }
                }
            } catch (Exception e) {
                if (pathCallback != null){
                    JSONObject renderData = resultJson.returnFailed(resultMap,e.getMessage());
                    pathCallback.invokeAndKeepAlive(renderData);
                }
            }
        }
    };


    private void registerUsbPermission(){
        if (usbReceiverRegistered){
            return;
        }
        // One filter carries both the custom permission action and the system attach and detach
        // actions, so a single receiver handles the whole USB flow.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getContext().registerReceiver(usbAttachReceiver, filter);
        usbReceiverRegistered = true;
    }

    private final BroadcastReceiver usbAttachReceiver = new BroadcastReceiver() {
        // Events are ignored while no USB callback is stored. On attach, permission is requested
        // before "mounted" is reported, and the user's answer arrives later as
        // ACTION_USB_PERMISSION.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w("fdh", "receiver action: " + action);
            ResultJsonObject resultJson = new ResultJsonObject();
            Map<String, Object> resultMap = new HashMap<>();
            if (panPermissionCallback != null){
                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        requestUsbPermission(intent);
                        // The data string is only printed. The "mounted" payload sent to JS
                        // carries just the type, with no path or device.
                        String path = intent.getDataString();
                        System.out.println(path);
                        resultMap.put("type","mounted");
                        JSONObject renderData = resultJson.returnSuccess(resultMap,"");
                        panPermissionCallback.invokeAndKeepAlive(renderData);
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        Log.d(TAG, "onReceive: usb拔出");
                        resultMap.put("type","unmounted");
                        JSONObject renderData1 = resultJson.returnSuccess(resultMap,"");
                        panPermissionCallback.invokeAndKeepAlive(renderData1);
                        break;
                    case ACTION_USB_PERMISSION: {
                        resultMap.put("type","permission");
                        // The grant flag is read from the extra UsbManager puts on the permission
                        // broadcast, and defaults to false when the extra is missing. A refusal is
                        // reported through returnFailed with an empty message.
                        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        if (granted) {
                            JSONObject renderData2 = resultJson.returnSuccess(resultMap,"");
                            panPermissionCallback.invokeAndKeepAlive(renderData2);
                        } else {
                            JSONObject renderData2 = resultJson.returnFailed(resultMap,"");
                            panPermissionCallback.invokeAndKeepAlive(renderData2);
                        }
                        break;
                    }
                }
            }
        }
    };

    //请求USB设备访问权限
    private void requestUsbPermission(Intent intent) {
        // The broadcast is limited to this app's package. It is mutable from Android S on, because
        // UsbManager must add the device and grant extras to it when it is sent.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(ACTION_USB_PERMISSION).setPackage(getContext().getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (usbDevice != null) {
            // Permission is requested only when it is not already held, so devices that were
            // granted before raise no new prompt and produce no permission broadcast.
            boolean has = usbManager.hasPermission(usbDevice);
            if (!has) {
                usbManager.requestPermission(usbDevice, permissionIntent);
            }
        }
    }
}
