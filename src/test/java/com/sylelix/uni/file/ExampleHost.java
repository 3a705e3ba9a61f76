package com.sylelix.uni.file;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example host: runs the calls of a calls file (-Dcalls=FILE, one `method {json}` a line,
 * `method` alone for the calls without options) on a FileModule bound to the host activity, and
 * prints every answer. Run: mvn -B test -Dtest=ExampleHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // Robolectric's device has no external volume until one is added: give it the primary one
        ShadowEnvironment.addExternalDir("sdcard");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            JSONObject options = space < 0 ? new JSONObject() : JSON.parseObject(line.substring(space + 1));
            System.out.println("> " + line);
            new Answers(method).call(host.module, method, options).await();
        }
    }
}
