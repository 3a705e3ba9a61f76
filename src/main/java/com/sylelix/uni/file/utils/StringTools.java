/*
 * Timestamp helper; a new SimpleDateFormat is built on each call, so threads never share a
 * formatter.
 */
package com.sylelix.uni.file.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringTools {

    /**
     * 当前时间，格式 yyyyMMddHHmmss
     */
    public static String getDateFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
