/*
 * Checked exception that carries an ErrorEnum kind with its message; the message-only constructor
 * uses DEFAULT_ERROR.
 */
package com.sylelix.uni.file.utils;

public class LevenExeption extends Exception {

    private final ErrorEnum code;

    public LevenExeption(String message) {
        this(ErrorEnum.DEFAULT_ERROR, message);
    }

    public LevenExeption(ErrorEnum code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorEnum getCode() {
        return code;
    }
}
