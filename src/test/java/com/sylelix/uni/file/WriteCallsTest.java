/*
 * Checks the module's writing calls: base64 decoding to an image file, and two streamed writes
 * that report progress. Each result is compared with bytes the test produced itself. assertWritten
 * checks the order and the numbers of the streamed answers.
 */
package com.sylelix.uni.file;

import static com.sylelix.uni.file.Answers.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.utils.WeexSourcePath;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class WriteCallsTest extends ModuleTestBase {

    /**
     * A base64 sample; the saved files are compared with the test's own decode of it, not with
     * fixed bytes.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Test
    public void base64ToImage() throws Exception {
        byte[] png = Base64.getDecoder().decode(PNG);
        String saved = call(module, "base64ToImage", "content", PNG, "path", path("img/a.png")).data().getString("path");
        assertArrayEquals(png, bytes(saved));
        // A data: URL prefix is stripped before decoding, so the file holds the same bytes; a .jpg
        // target is accepted too.
        String prefixed = call(module, "base64ToImage", "content", "data:image/png;base64," + PNG, "path", path("b.jpg")).data().getString("path");
        assertArrayEquals(png, bytes(prefixed));
        // Without path, the image goes to WeexSourcePath.savePath under a .png name.
        String byDefault = call(module, "base64ToImage", "content", PNG).data().getString("path");
        assertTrue(byDefault.startsWith(WeexSourcePath.savePath + "/") && byDefault.endsWith(".png"));
        assertArrayEquals(png, bytes(byDefault));
        // Only jpg and png targets are allowed, so .gif is refused with a message.
        assertEquals("图片格式只支持jpg和png", call(module, "base64ToImage", "content", PNG, "path", path("c.gif")).last().getString("message"));
    }

    /** onStart, onProgress per chunk up to 1.0, then onComplete with the length */
    private static void assertWritten(Answers answers, String path, long length) {
        assertEquals("onStart", answers.list.get(0).getJSONObject("data").getString("status"));
        // More than four answers means at least three progress answers between start and complete.
        assertTrue(answers.list.size() > 4);
        long position = 0;
        for (JSONObject answer : answers.list.subList(1, answers.list.size() - 1)) {
            JSONObject data = answer.getJSONObject("data");
            assertEquals("onProgress", data.getString("status"));
            assertTrue(data.getLongValue("position") > position);
            position = data.getLongValue("position");
            // progress is position divided by length; for example, 150000 of 300000 bytes gives
            // 0.5.
            assertEquals((double) position / length, data.getDoubleValue("progress"), 1e-9);
        }
        // The last progress answer must reach the full length.
        assertEquals(length, position);
        assertEquals("onComplete", answers.data().getString("status"));
        assertEquals(path, answers.data().getString("path"));
        assertEquals(length, answers.data().getLongValue("length"));
    }

    @Test
    public void saveToBinary() throws Exception {
        byte[] content = new byte[300000];
        // Seed 2 makes the content the same on every run.
        new java.util.Random(2).nextBytes(content);
        String path = path("bin/x.bin");
        assertWritten(call(module, "saveToBinary", "content", Base64.getEncoder().encodeToString(content), "path", path), path, content.length);
        assertArrayEquals(content, bytes(path));
    }

    @Test
    public void writeLargerFile() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20000; i++) {
            text.append("第").append(i).append("行\n");
        }
        // The expected length is counted in UTF-8 bytes, not characters, since each 第 and 行 takes
        // three bytes.
        byte[] content = text.toString().getBytes(StandardCharsets.UTF_8);
        String path = path("txt/long.txt");
        assertWritten(call(module, "writeLargerFile", "content", text.toString(), "path", path), path, content.length);
        assertArrayEquals(content, bytes(path));

        // A folder at the target path makes the write fail, and the fail answer still carries that
        // path.
        new File(path("folder.txt")).mkdirs();
        JSONObject failed = call(module, "writeLargerFile", "content", "x", "path", path("folder.txt")).data();
        assertEquals("onFail", failed.getString("status"));
        assertEquals(path("folder.txt"), failed.getString("path"));
    }
}
