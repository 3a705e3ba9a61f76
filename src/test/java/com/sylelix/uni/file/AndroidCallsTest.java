/*
 * Robolectric tests that drive the module's script-facing methods through the host activity and
 * check the JSON answers they send back. Each test stages the Android side first: permission
 * answers, app-op modes, content providers, storage volumes or broadcasts. Then it calls a method
 * and reads the answers collected so far. Calls that wait on the system are started, the shadow
 * delivers the activity result or broadcast, and only then is the newest answer checked, so
 * assertions follow the simulated system reply.
 */
package com.sylelix.uni.file;

import static com.sylelix.uni.file.Answers.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.utils.WeexSourcePath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

public class AndroidCallsTest extends ModuleTestBase {

    /**
     * The module's request must list exactly these four in this order, as filePermission asserts;
     * answerPermissions pairs them with results by position.
     */
    private static final String[] FILE_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A provider whose rows have a _data column, as MediaStore's have. */
    public static class DataProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/storage/emulated/0" + uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Broadcasts the intent from the host, then calls await on the collected answers before
     * returning them.
     */
    private Answers send(Answers answers, Intent intent) throws Exception {
        host.sendBroadcast(intent);
        return answers.await();
    }

    /** The system's answer to the activity's permission request. */
    private void answerPermissions(int... results) {
        // The shadow records the permission request as a started activity, so the answer is
        // delivered as that activity's result, with results matched to FILE_PERMISSIONS by index.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, FILE_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void filePermission() throws Exception {
        Answers denied = Answers.start(module, "filePermission");
        // Nothing is answered until the request is answered.
        assertTrue(denied.list.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(FILE_PERMISSIONS, request.requestedPermissions);
        // 0 is PERMISSION_GRANTED, so only the fourth permission is refused, and that one refusal
        // fails the whole request.
        answerPermissions(0, 0, 0, PackageManager.PERMISSION_DENIED);
        assertEquals("权限未全部通过", denied.last().getString("message"));

        Answers granted = Answers.start(module, "filePermission");
        answerPermissions(0, 0, 0, 0);
        assertEquals(0, granted.last().getIntValue("code"));

        // Once the app holds the permissions, the synchronous call answers at once with code 0 and
        // no request to answer.
        shadowOf(host.getApplication()).grantPermissions(FILE_PERMISSIONS);
        assertEquals(0, call(module, "filePermission").last().getIntValue("code"));
    }

    /**
     * Sets the all-files-access app-op for this app's uid and package, the state that
     * checkAllFilesPermission is expected to report.
     */
    private void allFilesAccess(int mode) {
        shadowOf(host.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), host.getPackageName(), mode);
    }

    @Test
    public void allFilesPermission() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        assertEquals(Boolean.FALSE, call(module, "checkAllFilesPermission").data().get("status"));
        Answers page = Answers.start(module, "toAllFilesPermissionPage");
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened.getAction());
        // The mode changes before the settings page returns, so the page's answer shows the new
        // state.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(host).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, page.data().get("status"));
        assertEquals(Boolean.TRUE, call(module, "checkAllFilesPermission").data().get("status"));
    }

    /**
     * Starts selectFiles for images, checks that it opens a GET_CONTENT picker, then replies OK
     * with the uri, or CANCELED when uri is null, and returns the last answer.
     */
    private JSONObject pick(Uri uri) throws Exception {
        Answers answers = Answers.start(module, "selectFiles", "type", "image/*");
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(host).receiveResult(picker, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
        return answers.last();
    }

    @Test
    public void selectFiles() throws Exception {
        assertEquals("/sdcard/a.png", pick(Uri.parse("file:///sdcard/a.png")).getJSONObject("data").getString("path"));

        // A provider with a _data column resolves to that column's value, and the answer also
        // reports the original uri string.
        Robolectric.setupContentProvider(DataProvider.class, "data.provider");
        JSONObject withData = pick(Uri.parse("content://data.provider/pics/b.png")).getJSONObject("data");
        assertEquals("/storage/emulated/0/pics/b.png", withData.getString("path"));
        assertEquals("content://data.provider/pics/b.png", withData.getString("uriString"));

        // other.provider is not registered, so no _data path exists; the test expects the stream
        // copied into the cache directory as c.bin with the same three bytes, the getMediaPath
        // route.
        Uri noData = Uri.parse("content://other.provider/docs/c.bin");
        shadowOf(host.getContentResolver()).registerInputStream(noData, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        String copied = pick(noData).getJSONObject("data").getString("path");
        assertEquals(new File(host.getCacheDir(), "c.bin").getAbsolutePath(), copied);
        assertArrayEquals(new byte[]{1, 2, 3}, bytes(copied));

        // Cancelling the picker gives the failure message.
        assertEquals("选择文件失败", pick(null).getString("message"));
    }

    @Test
    public void getUpanPath() throws Exception {
        // Adds a removable, mounted volume backed by a temp folder; the module is expected to
        // report its path with a trailing slash and its total space.
        File usb = tmp.newFolder("usb");
        shadowOf(host.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        Answers answers = call(module, "getUpanPath");
        assertEquals(List.of(usb.getAbsolutePath() + "/"), answers.data().getJSONArray("pathList"));
        assertEquals(usb.getTotalSpace(), answers.data().getJSONArray("devices").getJSONObject(0).getLongValue("totalSpace"));

        // Each mount or unmount broadcast on the same callback adds an answer carrying the path,
        // with a trailing slash added, and the event type.
        send(answers, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/media_rw/usb")));
        assertEquals("{\"path\":\"/mnt/media_rw/usb/\",\"type\":\"mounted\"}", answers.data().toJSONString());
        Thread.sleep(1000);
        send(answers, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/media_rw/usb")));
        assertEquals("unmounted", answers.data().getString("type"));
    }

    @Test
    public void getUpanPermissionUntilCancelled() throws Exception {
        // The listener call answers first with a success message and keeps its callback for later
        // events.
        Answers answers = call(module, "getUpanPermission");
        assertEquals("监听成功", answers.last().getString("message"));
        // A USB device built directly, with a serial reader that returns "1", used as the attached
        // drive.
        UsbDevice drive = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "maker", "drive", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
        assertEquals("mounted", send(answers, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, drive)).data().getString("type"));
        // the system answers the module's request through its PendingIntent, adding the grant
        Intent permission = new Intent("com.android.usb.USB_PERMISSION").setPackage(host.getPackageName());
        // FLAG_NO_CREATE fetches the PendingIntent already registered for this action and package
        // instead of making one; the fill-in intent adds the grant flag and the device.
        PendingIntent.getBroadcast(host, 0, permission, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(host, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true).putExtra(UsbManager.EXTRA_DEVICE, drive));
        assertEquals(0, answers.await().last().getIntValue("code"));
        assertEquals("unmounted", send(answers, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)).data().getString("type"));
        // The bare permission intent has no EXTRA_PERMISSION_GRANTED, so it is answered as a
        // refusal with type "permission" and a nonzero code.
        JSONObject refused = send(answers, permission).last();
        assertEquals("permission", refused.getJSONObject("data").getString("type"));
        assertTrue(refused.getIntValue("code") != 0);

        // After cancelling, a detach broadcast adds no answer, showing the receiver no longer
        // replies.
        call(module, "cancelUpanPermission");
        int count = answers.list.size();
        send(answers, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertEquals(count, answers.list.size());
    }

    @Test
    public void getPackagePath() throws Exception {
        // The answer holds the WeexSourcePath folders plus public directory paths; the size check
        // pins it to exactly eight keys.
        JSONObject data = call(module, "getPackagePath").data();
        assertEquals(WeexSourcePath.sBaseFsRootPath, data.getString("path"));
        assertEquals(WeexSourcePath.sWwwFullPath, data.getString("wwwPath"));
        assertEquals(WeexSourcePath.sStaticFullPath, data.getString("staticPath"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath(), data.getString("externalStorageAlarmsDir"));
        assertEquals(8, data.size());
    }
}
