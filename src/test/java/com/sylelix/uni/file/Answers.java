package com.sylelix.uni.file;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The answers one call gets, called the way the uni-app runtime calls a module: by name, on the
 * methods that carry @UniJSMethod. Shared by the example host and the tests.
 */
public class Answers implements UniJSCallback {

    public final List<JSONObject> list = new CopyOnWriteArrayList<>();
    private final String name;
    private volatile boolean ended;
    private volatile long lastAt = System.currentTimeMillis();

    /** name: printed before each answer; null prints nothing */
    public Answers(String name) {
        this.name = name;
    }

    /** Calls method with the options given as key, value pairs, and waits for its answers. */
    public static Answers call(FileModule module, String method, Object... pairs) throws Exception {
        return start(module, method, pairs).await();
    }

    /** Calls method without waiting: for the calls that the device answers later. */
    public static Answers start(FileModule module, String method, Object... pairs) throws Exception {
        JSONObject options = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            options.put((String) pairs[i], pairs[i + 1]);
        }
        return new Answers(null).call(module, method, options);
    }

    public Answers call(FileModule module, String method, JSONObject options) throws Exception {
        for (Method m : FileModule.class.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                if (m.getParameterCount() == 2) {
                    m.invoke(module, options, this);
                } else {
                    m.invoke(module, this);
                }
                return this;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + method);
    }

    /** Waits for the last answer, or till no answer came for a while; runs the main looper meanwhile. */
    public Answers await() throws InterruptedException {
        long start = System.currentTimeMillis();
        while (!ended && System.currentTimeMillis() - start < 20000
                && (list.isEmpty() ? System.currentTimeMillis() - start < 5000 : System.currentTimeMillis() - lastAt < 700)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public JSONObject last() {
        return list.get(list.size() - 1);
    }

    public JSONObject data() {
        return last().getJSONObject("data");
    }

    @Override
    public void invoke(Object data) {
        answer(data);
        ended = true;
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answer(data);
    }

    private void answer(Object data) {
        if (ended) {
            return; // the runtime has dropped the callback
        }
        if (name != null) {
            System.out.println(name + " -> " + data);
        }
        list.add((JSONObject) data);
        lastAt = System.currentTimeMillis();
    }
}
