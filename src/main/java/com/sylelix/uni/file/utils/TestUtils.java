/*
 * Check hook whose isTest method does nothing and never throws.
 */
package com.sylelix.uni.file.utils;

public class TestUtils {

    /**
     * 每个方法调用前的检查，目前不做任何限制
     */
    public static void isTest() throws LevenExeption {
    }
}
