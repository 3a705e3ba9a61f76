/*
 * Checks zipping a folder, zipping single files with a password, and unzipping, including the
 * failure cases. Before each test, the folder src holds a short text file and a nested 200000-byte
 * random file. Results are checked by listing the archive's entry names and by comparing unzipped
 * bytes with the originals.
 */
package com.sylelix.uni.file;

import static com.sylelix.uni.file.Answers.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylelix.uni.file.utils.WeexSourcePath;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipCallsTest extends ModuleTestBase {

    /**
     * Filled from seed 1 in folder(), so it is the same on every run.
     */
    private final byte[] big = new byte[200000];
    private String a;
    private String b;

    @Before
    public void folder() throws Exception {
        new java.util.Random(1).nextBytes(big);
        a = file("src/a.txt", "aaa".getBytes());
        b = file("src/inner/b.bin", big);
    }

    /**
     * Returns the archive's entry names sorted, so their order in the zip does not matter.
     */
    private static Set<String> entries(String zip) throws Exception {
        Set<String> names = new TreeSet<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void zipFolder() throws Exception {
        Answers answers = call(module, "zipFolder", "path", path("src"), "zipPath", path("out/a.zip"));
        assertEquals("onStart", answers.list.get(0).getJSONObject("data").getString("status"));
        // The answer just before onComplete reports progress 100.
        assertEquals(100, answers.list.get(answers.list.size() - 2).getJSONObject("data").getIntValue("progress"));
        assertEquals("onComplete", answers.data().getString("status"));
        assertEquals(path("out/a.zip"), answers.data().getString("path"));
        // Entries are rooted at the folder's own name, and each folder gets its own entry ending
        // in a slash.
        assertEquals(Set.of("src/", "src/a.txt", "src/inner/", "src/inner/b.bin"), entries(path("out/a.zip")));
        // Without a password the archive is not encrypted.
        assertFalse(call(module, "zipIsEncrypted", "path", path("out/a.zip")).data().getBooleanValue("isEncrypted"));

        // Without zipPath the archive is written under WeexSourcePath.savePath.
        String saved = call(module, "zipFolder", "path", path("src")).data().getString("path");
        assertTrue(saved.startsWith(WeexSourcePath.savePath + File.separator) && new File(saved).isFile());
        // A target not ending in .zip is refused.
        assertEquals("请传入zip文件路径", call(module, "zipFolder", "path", path("src"), "zipPath", path("a.rar")).last().getString("message"));
    }

    @Test
    public void zipFilesWithPasswordAndUnZip() throws Exception {
        String zip = path("out/enc.zip");
        Answers zipped = call(module, "zipFiles", "list", new String[]{a, b}, "zipPath", zip, "password", "pw");
        assertEquals(zip, zipped.data().getString("path"));
        assertTrue(call(module, "zipIsEncrypted", "path", zip).data().getBooleanValue("isEncrypted"));

        // Files zipped one by one are stored by name alone, so b.bin comes out at un/b.bin and not
        // under inner.
        Answers unzipped = call(module, "unZip", "path", zip, "unZipPath", path("un"), "password", "pw");
        assertEquals("onComplete", unzipped.data().getString("status"));
        assertArrayEquals(big, bytes(path("un/b.bin")));
        assertArrayEquals("aaa".getBytes(), bytes(path("un/a.txt")));
    }

    @Test
    public void unZipFailures() throws Exception {
        String zip = path("out/enc.zip");
        call(module, "zipFiles", "list", new String[]{b}, "zipPath", zip, "password", "pw");
        // A wrong password ends in onFail and leaves no extracted file behind.
        Answers wrong = call(module, "unZip", "path", zip, "unZipPath", path("un"), "password", "bad");
        assertEquals("onFail", wrong.data().getString("status"));
        assertEquals("解压失败", wrong.last().getString("message"));
        assertFalse(new File(path("un/b.bin")).exists());

        String fake = file("fake.zip", "not a zip".getBytes());
        // Content that is not a zip is refused with its own message.
        assertEquals("不是一个有效的zip文件", call(module, "unZip", "path", fake, "unZipPath", path("un")).last().getString("message"));
    }
}
