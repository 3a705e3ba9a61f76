/*
 * Error kinds with the numeric codes that ResultJsonObject puts in failure results; DEFAULT_ERROR
 * (-1) is the fallback, and none equals the success code 0.
 */
package com.sylelix.uni.file.utils;

public enum ErrorEnum {
    DEFAULT_ERROR(-1),
    FILE_NOT_EXISTS(1001),
    FILE_DIR_NOT_EXISTS(1002),
    FILE_SAVE_ERROR(1003),
    FILE_DOWNLOAD_ERROR(1004);

    private final int code;

    ErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
