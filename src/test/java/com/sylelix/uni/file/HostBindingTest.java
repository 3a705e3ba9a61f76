/*
 * Checks that a call routed by name to the activity-bound module answers with code 0 on success,
 * and with the default error code and a message when size is missing.
 */
package com.sylelix.uni.file;

import static com.sylelix.uni.file.Answers.call;
import static org.junit.Assert.assertEquals;

import com.sylelix.uni.file.utils.ErrorEnum;

import org.junit.Test;

public class HostBindingTest extends ModuleTestBase {

    @Test
    public void callAnswersThroughTheBoundModule() throws Exception {
        // 1536 / 1024 = 1.5, shown as 1.50KB.
        Answers ok = call(module, "formatFileSize", "size", 1536);
        assertEquals(0, ok.last().getIntValue("code"));
        assertEquals("1.50KB", ok.data().getString("sizeFormat"));

        Answers failed = call(module, "formatFileSize");
        assertEquals(ErrorEnum.DEFAULT_ERROR.getCode(), failed.last().getIntValue("code"));
        assertEquals("大小不能为空", failed.last().getString("message"));
    }
}
