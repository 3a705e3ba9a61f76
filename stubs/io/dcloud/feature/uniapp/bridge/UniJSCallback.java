// Stand-in for the uni-app runtime's callback (the runtime is served by no registry).
// The runtime hands one to a module method; each answer goes back to the page through it.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** The last answer of a call: the runtime drops the callback after it. */
    void invoke(Object data);

    /** An answer with more to come: the callback stays alive. */
    void invokeAndKeepAlive(Object data);
}
