/*
 * Turns a picked Uri into a file path. getPath returns file URIs' paths directly, maps the three
 * system document providers' IDs to a storage path or a MediaStore row, and asks any other content
 * URI for its _data column, returning null when none of these works. getMediaPath serves URIs
 * without such a column: it copies the content into the cache directory under its display name and
 * returns the copy's path.
 */
package com.sylelix.uni.file.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.sylelix.uni.file.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择文件返回的uri转为文件路径
 */
public class PickUtils {

    /**
     * file:// 直接取路径，文档和content:// 取 _data 列，无法获取时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document IDs look like "type:rest", e.g. "primary:DCIM/a.jpg" gives ["primary",
            // "DCIM/a.jpg"]; an ID with no colon gives a one-element array.
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equalsIgnoreCase(split[0])) {
                        // "primary:" alone splits to one element and yields the storage root plus
                        // "/"; IDs on any other volume return null.
                        return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // The downloads provider may give a raw path as "raw:/path"; the
                    // four-character prefix is cut off.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    // The last part of the ID, e.g. "37" from "image:37", is the row ID looked up
                    // in the collection picked by the type prefix; unknown prefixes use the
                    // external files table.
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[split.length - 1]});
                default:
                    return null;
            }
        }
        // Content URIs outside the document providers go straight to the _data query.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the first row's _data value, or null when there is no cursor, no row or no such
     * column, or when the query throws; the cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 没有 _data 列的uri：把内容复制到缓存目录，返回复制后的路径
     */
    public static String getMediaPath(Context context, Uri uri) throws Exception {
        String name = null;
        // Takes the provider's display name when the cursor has that column and a row; otherwise
        // the URI's last path segment is used.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            int index = cursor == null ? -1 : cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index >= 0 && cursor.moveToFirst()) {
                name = cursor.getString(index);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // getName() keeps only the final path element, so a name "x/y.bin" is stored as
        // cacheDir/y.bin, and an earlier copy with the same name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        // Both streams close even when copying throws, and the exception reaches the caller.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            FileUtil.copy(in, out);
        }
        return file.getAbsolutePath();
    }
}
