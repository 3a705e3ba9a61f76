// Stand-in for the zip library com.zip.tools (not served by any registry): zips and unzips on a
// background thread, handing the work on to zip4j (net.lingala.zip4j) and reporting its progress.
package com.zip.tools;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

public class ZipManager {

    private interface Task {
        void run(ZipFile zipFile) throws Exception;
    }

    /** Zips a folder (with its sub-folders) or one file; an empty password means no encryption. */
    public static void zip(String path, String zipPath, String password, IZipCallback callback) {
        final File target = new File(path);
        execute(zipPath, password, callback, new Task() {
            @Override
            public void run(ZipFile zipFile) throws Exception {
                if (target.isDirectory()) {
                    zipFile.addFolder(target, parameters(password));
                } else {
                    zipFile.addFile(target, parameters(password));
                }
            }
        });
    }

    public static void zip(ArrayList<File> files, String zipPath, String password, IZipCallback callback) {
        execute(zipPath, password, callback, new Task() {
            @Override
            public void run(ZipFile zipFile) throws Exception {
                zipFile.addFiles(files, parameters(password));
            }
        });
    }

    /** Unzips into destDir, opening the zip with password when it is not empty. */
    public static void unzip(String zipPath, String destDir, String password, IZipCallback callback) {
        execute(zipPath, password, callback, new Task() {
            @Override
            public void run(ZipFile zipFile) throws Exception {
                zipFile.extractAll(destDir);
            }
        });
    }

    private static ZipParameters parameters(String password) {
        ZipParameters parameters = new ZipParameters();
        if (!isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        return parameters;
    }

    private static boolean isEmpty(String password) {
        return password == null || password.length() == 0;
    }

    private static void execute(String zipPath, String password, IZipCallback callback, Task task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                boolean success;
                try {
                    ZipFile zipFile = isEmpty(password) ? new ZipFile(zipPath) : new ZipFile(zipPath, password.toCharArray());
                    zipFile.setRunInThread(true);
                    ProgressMonitor monitor = zipFile.getProgressMonitor();
                    task.run(zipFile);
                    int percent = -1;
                    while (monitor.getState() == ProgressMonitor.State.BUSY) {
                        if (monitor.getPercentDone() != percent) {
                            percent = monitor.getPercentDone();
                            callback.onProgress(percent);
                        }
                        Thread.sleep(20);
                    }
                    success = monitor.getResult() == ProgressMonitor.Result.SUCCESS;
                    if (success && monitor.getPercentDone() != percent) {
                        callback.onProgress(monitor.getPercentDone());
                    }
                } catch (Exception e) {
                    success = false;
                }
                callback.onFinish(success);
            }
        }).start();
    }
}
