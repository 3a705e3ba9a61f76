/*
 * Static paths fixed when the class loads: the external storage root with a trailing slash, its
 * www/ and www/static/ subfolders, and the public Downloads folder.
 */
package com.sylelix.uni.file.utils;

import android.os.Environment;

public class WeexSourcePath {

    /**
     * Each of the next two fields builds on the one above it, so the order of these declarations
     * matters.
     */
    public static String sBaseFsRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static String sWwwFullPath = sBaseFsRootPath + "www/";
    public static String sStaticFullPath = sWwwFullPath + "static/";
    /** 默认保存目录（系统下载目录），不带结尾的 / */
    public static String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
}
