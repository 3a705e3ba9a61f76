/*
 * Exercises the module's file-system calls on a small tree built in the temporary folder before
 * each test: a.txt with four short lines, plus b.TXT, c.log and sub/d.log of fixed sizes. Each
 * test invokes a call by name through Answers.call and reads the last answer's data, code or
 * message. Listing results are reduced to sorted name sets, so the order in which the module
 * returns them does not matter. The expected counts and sizes below follow from that fixed tree.
 */
package com.sylelix.uni.file;

import static com.sylelix.uni.file.Answers.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.utils.ErrorEnum;
import com.sylelix.uni.file.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FileCallsTest extends ModuleTestBase {

    /**
     * Absolute path of the temporary root, used as dirPath for the listing calls.
     */
    private String dir;

    @Before
    public void tree() throws Exception {
        dir = tmp.getRoot().getAbsolutePath();
        // Four lines of three bytes each, so a.txt is 12 bytes.
        file("a.txt", "l0\nl1\nl2\nl3\n".getBytes(StandardCharsets.UTF_8));
        file("b.TXT", new byte[5]);
        file("c.log", new byte[3000]);
        // file() creates sub first, so the tree has one nested folder holding a single file.
        file("sub/d.log", new byte[7]);
    }

    /**
     * Collects the name of each item in data.list; the TreeSet sorts them and would merge two
     * items with the same name.
     */
    private static Set<String> names(Answers answers) {
        Set<String> names = new TreeSet<>();
        for (Object item : answers.data().getJSONArray("list")) {
            names.add(((JSONObject) item).getString("name"));
        }
        return names;
    }

    /**
     * Sets are compared with equals, which holds across set types, so this builds the expected
     * side.
     */
    private static Set<String> set(String... names) {
        return new TreeSet<>(List.of(names));
    }

    @Test
    public void textOnTheSdcard() throws Exception {
        // filename is relative here, and the answer's filePath tells where the module put the
        // file.
        Answers saved = call(module, "saveFileToSdcard", "filename", "notes/n.txt", "content", "你好\nworld");
        assertTrue(new File(saved.data().getString("filePath")).isFile());
        assertEquals("你好\nworld", call(module, "getFileFromSdcard", "filename", "notes/n.txt").data().getString("content"));
        assertEquals("内容不能为空", call(module, "saveFileToSdcard", "filename", "x.txt", "content", "").last().getString("message"));
    }

    @Test
    public void sizesAndMissingPaths() throws Exception {
        JSONObject size = call(module, "getFileSizes", "filePath", path("c.log")).data();
        assertEquals(3000, size.getIntValue("size"));
        // 3000 / 1024 = 2.9297, which shows to two decimals as 2.93KB.
        assertEquals("2.93KB", size.getString("sizeFormat"));
        // Sums every file below dir, including sub/d.log: 3000 + 5 + 12 + 7 = 3024 bytes.
        assertEquals(3000 + 5 + 12 + 7, call(module, "getDirSize", "dirPath", dir).data().getIntValue("size"));

        Answers noFile = call(module, "getFileSizes", "filePath", path("none"));
        assertEquals(ErrorEnum.FILE_NOT_EXISTS.getCode(), noFile.last().getIntValue("code"));
        assertEquals("文件不存在", noFile.last().getString("message"));
        // Missing directories answer with the directory error code, and missing files with the
        // file error code.
        assertEquals(ErrorEnum.FILE_DIR_NOT_EXISTS.getCode(), call(module, "getDirSize", "dirPath", path("none")).last().getIntValue("code"));
        assertEquals(ErrorEnum.FILE_DIR_NOT_EXISTS.getCode(), call(module, "getFileListCount", "dirPath", path("none")).last().getIntValue("code"));
    }

    @Test
    public void formatFileSizeAtEachUnit() {
        // Units step at 1024: below it the size is shown in whole bytes, and from it on with two
        // decimals.
        assertEquals("1023B", FileUtil.formatFileSize(1023));
        assertEquals("1.00KB", FileUtil.formatFileSize(1024));
        // 1536 KiB is 1.5 MiB; 2L << 30 is 2 GiB and 3L << 40 is 3 TiB.
        assertEquals("1.50MB", FileUtil.formatFileSize(1536L * 1024));
        assertEquals("2.00GB", FileUtil.formatFileSize(2L << 30));
        assertEquals("3.00TB", FileUtil.formatFileSize(3L << 40));
    }

    @Test
    public void listingAndSearch() throws Exception {
        // Four counts the files a, b, c and d. With child false the count drops to three, so the
        // folder sub itself is not counted.
        assertEquals(4, call(module, "getFileListCount", "dirPath", dir).data().getIntValue("count"));
        assertEquals(3, call(module, "getFileListCount", "dirPath", dir, "child", false).data().getIntValue("count"));
        // ".txt" matches b.TXT and so does "TXT", so extension matching ignores case and a leading
        // dot.
        assertEquals(set("a.txt", "b.TXT"), names(call(module, "searchSdCardExtFile", "dirPath", dir, "ext", new String[]{".txt"})));
        // maxSize 10 keeps b.TXT at 5 bytes and drops a.txt at 12; below, minSize 100 keeps c.log
        // at 3000 and drops d.log at 7.
        assertEquals(set("b.TXT"), names(call(module, "searchSdCardExtFile", "dirPath", dir, "ext", new String[]{"TXT"}, "maxSize", 10)));
        assertEquals(set("c.log"), names(call(module, "searchSdCardExtFile", "dirPath", dir, "ext", new String[]{"log"}, "minSize", 100)));
        assertEquals(set("c.log"), names(call(module, "searchSdCardExtFile", "dirPath", dir, "ext", new String[]{"log"}, "child", false)));
        // With no ext every file matches, but the folder sub is not listed.
        assertEquals(set("a.txt", "b.TXT", "c.log", "d.log"), names(call(module, "searchSdCardExtFile", "dirPath", dir)));
        // The keyword d. appears only in the name d.log.
        assertEquals(set("d.log"), names(call(module, "searchKeywordFile", "dirPath", dir, "keyword", "d.")));
        assertEquals("关键字不能为空", call(module, "searchKeywordFile", "dirPath", dir).last().getString("message"));
    }

    @Test
    public void getDirAllFilesByType() throws Exception {
        // Without type, both files and folders come back, down through sub.
        assertEquals(set("a.txt", "b.TXT", "c.log", "sub", "d.log"), names(call(module, "getDirAllFiles", "dirPath", dir)));
        assertEquals(set("a.txt", "b.TXT", "c.log", "sub"), names(call(module, "getDirAllFiles", "dirPath", dir, "type", 1, "child", false)));
        // Type 2 returns only files and type 3 only folders; child false stops at the top level.
        assertEquals(set("a.txt", "b.TXT", "c.log", "d.log"), names(call(module, "getDirAllFiles", "dirPath", dir, "type", 2)));
        assertEquals(set("a.txt", "b.TXT", "c.log"), names(call(module, "getDirAllFiles", "dirPath", dir, "type", 2, "child", false)));
        // Adds a second folder level so type 3 shows recursion: deeper is listed only when child
        // is left on.
        file("sub/deeper/e.log", new byte[1]);
        assertEquals(set("sub", "deeper"), names(call(module, "getDirAllFiles", "dirPath", dir, "type", 3)));
        assertEquals(set("sub"), names(call(module, "getDirAllFiles", "dirPath", dir, "type", 3, "child", false)));
    }

    @Test
    public void fileFacts() throws Exception {
        // The type is the text after the last dot, so x.tar.gz gives gz and a name without a dot
        // gives an empty string.
        assertEquals("gz", call(module, "getFileType", "filename", "x.tar.gz").data().getString("fileType"));
        assertEquals("", call(module, "getFileType", "filename", "README").data().getString("fileType"));
        assertEquals("text/plain", call(module, "getFileMIMEType", "filename", path("a.txt")).data().getString("mime"));
        assertEquals("*/*", call(module, "getFileMIMEType", "filename", path("c.log")).data().getString("mime"));
        assertEquals("d.log", call(module, "getPathFileName", "filePath", path("sub/d.log")).data().getString("filename"));
        assertTrue(call(module, "fileExists", "path", path("a.txt")).data().getBooleanValue("isExists"));
        assertFalse(call(module, "fileExists", "path", path("none")).data().getBooleanValue("isExists"));
        // With no options at all, the call fails on the missing path.
        assertEquals("path必传", call(module, "fileExists").last().getString("message"));
    }

    @Test
    public void changes() throws Exception {
        // The parent folders new/deep do not exist beforehand; the call creates them.
        call(module, "createNewFile", "filename", path("new/deep/e.txt"));
        assertTrue(new File(path("new/deep/e.txt")).isFile());
        call(module, "copyFile", "fromFilename", path("c.log"), "toFilename", path("copy/c2.log"));
        assertArrayEquals(bytes(path("c.log")), bytes(path("copy/c2.log")));
        call(module, "moveFile", "fromFilename", path("a.txt"), "toFilename", path("moved/a.txt"));
        assertEquals("l0\nl1\nl2\nl3\n", new String(bytes(path("moved/a.txt")), StandardCharsets.UTF_8));
        assertFalse(new File(path("a.txt")).exists());
        assertEquals(0, call(module, "moveFile", "fromFilename", path("new/deep/e.txt"), "toFilename", path("moved/e.txt")).last().getIntValue("code"));
        // a.txt was moved away just above, so this source no longer exists.
        assertEquals("移动的文件不存在", call(module, "moveFile", "fromFilename", path("a.txt"), "toFilename", path("x")).last().getString("message"));
        call(module, "mkdirs", "dir", path("m/n"));
        assertTrue(new File(path("m/n")).isDirectory());
        // new still holds the folder deep after e.txt moved out, so this removes a non-empty
        // directory tree.
        assertEquals(0, call(module, "deleteFile", "filePath", path("new")).last().getIntValue("code"));
        assertFalse(new File(path("new")).exists());
    }

    @Test
    public void readAndWrite() throws Exception {
        String w = path("w/w.txt");
        call(module, "writeFile", "filename", w, "content", "one\n");
        call(module, "writeFile", "filename", w, "content", "two\nthree\n", "append", true);
        // Lines come back joined with \r\n and the trailing line break is dropped, so one\n
        // followed by two\nthree\n reads as one\r\ntwo\r\nthree.
        assertEquals("one\r\ntwo\r\nthree", call(module, "readFile", "filename", w).data().getString("content"));
        // removeWrap joins the lines with nothing between them.
        assertEquals("onetwothree", call(module, "readFile", "filename", w, "removeWrap", true).data().getString("content"));

        // startLine counts from 0, so startLine 1 with lineCount 2 returns l1 and l2, each tagged
        // with its line number.
        JSONObject middle = call(module, "readFileLine", "filename", path("a.txt"), "startLine", 1, "lineCount", 2).data();
        assertEquals("[{\"line\":1,\"content\":\"l1\"},{\"line\":2,\"content\":\"l2\"}]", middle.getJSONArray("list").toJSONString());
        assertEquals(2, call(module, "readFileLine", "filename", path("a.txt"), "startLine", 2).data().getJSONArray("list").size());
        assertEquals("文件不存在", call(module, "readFile", "filename", path("none")).last().getString("message"));
    }
}
