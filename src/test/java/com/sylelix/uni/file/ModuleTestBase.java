/*
 * Gives each test a module on a fresh host activity, plus helpers that resolve names inside the
 * temporary folder, write files there and read them back.
 */
package com.sylelix.uni.file;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Each test gets a FileModule bound to a new host activity, as the example host binds it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {

    /**
     * JUnit creates a new empty folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected HostActivity host;
    protected FileModule module;

    @Before
    public void bind() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        module = host.module;
    }

    protected String path(String name) {
        return new File(tmp.getRoot(), name).getAbsolutePath();
    }

    protected String file(String name, byte[] content) throws Exception {
        File file = new File(path(name));
        // Creates any missing parent folders, so names like sub/d.log work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file.getAbsolutePath();
    }

    protected static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
