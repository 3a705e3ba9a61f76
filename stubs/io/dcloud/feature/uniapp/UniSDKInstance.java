// Stand-in for the uni-app runtime's page instance (the runtime is served by no registry).
// It holds the activity that shows the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
