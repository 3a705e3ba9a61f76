package com.sylelix.uni.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * The example host's activity: binds a FileModule to the page instance and forwards the
 * activity's results and permission answers to it, as the uni-app runtime does.
 */
public class HostActivity extends Activity {

    public final FileModule module = new FileModule();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module.mUniSDKInstance = new UniSDKInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        module.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        module.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
