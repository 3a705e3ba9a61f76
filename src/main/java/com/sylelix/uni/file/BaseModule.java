/*
 * Base for uni-app modules: it reaches the host context through the SDK instance and checks
 * whether permissions are held. It also folds a permission request's results into one all-granted
 * flag and passes it, with the request code, to afterRequestPermission, which subclasses override.
 */
package com.sylelix.uni.file;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import io.dcloud.feature.uniapp.common.UniModule;

public class BaseModule extends UniModule {

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    public Activity getActivity() {
        // The cast throws ClassCastException if the SDK instance's context is not an Activity.
        return (Activity) getContext();
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    /**
     * 是否已获得全部权限
     */
    public boolean checkPermissions(String[] permissions) {
        // An empty permissions array returns true, since no check can fail.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果，子类覆盖
     */
    public void afterRequestPermission(int requestCode, boolean isAllGranted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false when the result array is empty, so a request that returned no results never
        // counts as granted; otherwise any one non-granted entry clears it.
        boolean isAllGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        afterRequestPermission(requestCode, isAllGranted);
    }
}
