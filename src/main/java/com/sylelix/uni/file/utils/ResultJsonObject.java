/*
 * Builds the JSON result objects sent back to script callers; each overload ends in build, which
 * sets code, message and data.
 */
package com.sylelix.uni.file.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一返回格式：{code, message, data}，成功时code为0
 */
public class ResultJsonObject {

    /**
     * Success always uses code 0, which no ErrorEnum value has.
     */
    public JSONObject returnSuccess(Map<String, Object> data, String message) {
        return build(0, data, message);
    }

    public JSONObject returnFailed(ErrorEnum code, Map<String, Object> data, String message) {
        return build(code.getCode(), data, message);
    }

    public JSONObject returnFailed(Map<String, Object> data, String message) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, data, message);
    }

    /**
     * Overloads without data pass an empty map, so data is an empty object rather than absent.
     */
    public JSONObject returnFailed(ErrorEnum code, String message) {
        return returnFailed(code, new HashMap<>(), message);
    }

    public JSONObject returnFailed(String message) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, message);
    }

    /**
     * Example: returnFailed(FILE_NOT_EXISTS, "x") yields code 1001, message "x" and an empty data
     * map.
     */
    private JSONObject build(int code, Map<String, Object> data, String message) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
