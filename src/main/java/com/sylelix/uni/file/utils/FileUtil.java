/*
 * Static file helpers over java.io: reading and writing UTF-8 text, copying streams, creating
 * parent directories, deleting trees, measuring and formatting sizes, and listing files as JSON
 * objects. search, findFile and getAllFiles share one recursive walk that applies a FileFilter,
 * records name, path and isDir for each match, and fills in each match's size from the same walk.
 * The write, copyFile and createNewFile methods call makeParent first so the target folder exists.
 */
package com.sylelix.uni.file.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * Units above bytes; formatFileSize starts at KB and stops climbing at TB.
     */
    private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB"};

    /**
     * Names resolve against the external storage root, e.g. "a.txt" becomes "<root>/a.txt"; a name
     * with slashes reaches subfolders.
     */
    private static String sdcardPath(String filename) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;
    }

    /**
     * 读取sd卡根目录下的文件内容
     */
    public static String getFileFromSdcard(String filename) throws IOException {
        // Collects all raw bytes first and decodes once as UTF-8, so a multi-byte character split
        // across buffer reads stays intact.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(sdcardPath(filename))) {
            copy(in, out);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 保存内容到sd卡根目录下，返回文件路径，失败返回空字符串
     */
    public static String saveContentToSdcard(String filename, String content) {
        String path = sdcardPath(filename);
        // Overwrites any existing file; returns "" rather than null when writing fails.
        return write(path, content, false) ? new File(path).getAbsolutePath() : "";
    }

    public static long getFileSizes(File file) {
        return file.length();
    }

    /**
     * 文件夹下所有文件的大小之和
     */
    public static long getDirSize(File file) {
        // A plain file counts its own length; a missing path gives 0, as File.length() does.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles() returns null for a folder it cannot read, which then counts as 0.
        if (files != null) {
            for (File child : files) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Example: 1536 gives 1.5 KB, printed "1.50KB"; 5368709120 divides to 5242880 KB, 5120 MB,
        // 5 GB, printed "5.00GB"; values past 1024 TB stay in TB. Locale.US keeps the decimal
        // point a dot.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, SIZE_UNITS[unit]);
    }

    /**
     * 文件夹下的文件数（不含文件夹），child为true时包含子目录
     */
    public static int getFileList(File dir, boolean child) {
        // Counts only regular files; with child false subfolders are skipped, with child true each
        // subfolder's files are added recursively.
        int count = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    count++;
                } else if (child && file.isDirectory()) {
                    count += getFileList(file, true);
                }
            }
        }
        return count;
    }

    /**
     * 按后缀搜索文件，ext为空时返回全部文件
     */
    public static List<JSONObject> search(File dir, String[] ext, boolean child, long minSize, long maxSize) {
        List<String> exts = new ArrayList<>();
        for (String item : ext) {
            // Extensions are lowercased and stripped of a leading dot, so ".JPG" and "jpg" both
            // match "photo.Jpg".
            exts.add((item.startsWith(".") ? item.substring(1) : item).toLowerCase(Locale.ROOT));
        }
        return collect(dir, child, new FileFilter() {
            @Override
            public boolean accept(File file) {
                // inSize already requires a regular file, so folders never match even when ext is
                // empty, and an empty ext array keeps every file in the size range.
                return inSize(file, minSize, maxSize) && (exts.isEmpty() || exts.contains(extension(file)));
            }
        });
    }

    /**
     * 按关键字搜索文件名
     */
    public static List<JSONObject> findFile(File dir, String keyword, boolean child, long minSize, long maxSize) {
        return collect(dir, child, new FileFilter() {
            @Override
            public boolean accept(File file) {
                // A case-sensitive substring match; folders never match because inSize rejects
                // them.
                return inSize(file, minSize, maxSize) && file.getName().contains(keyword);
            }
        });
    }

    /**
     * type：1 文件和文件夹，2 只有文件，3 只有文件夹
     */
    public static List<JSONObject> getAllFiles(File dir, boolean child, int type) {
        return collect(dir, child, new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Any type other than 1, 2 or 3 matches nothing and gives an empty list.
                return type == 1 || (type == 2 && file.isFile()) || (type == 3 && file.isDirectory());
            }
        });
    }

    private static boolean inSize(File file, long minSize, long maxSize) {
        long size = file.length();
        // maxSize of zero or less means no upper bound. Example: minSize 100, maxSize 0 keeps
        // every file of at least 100 bytes.
        return file.isFile() && size >= minSize && (maxSize <= 0 || size <= maxSize);
    }

    private static List<JSONObject> collect(File dir, boolean child, FileFilter filter) {
        List<JSONObject> list = new ArrayList<>();
        collect(dir, child, filter, list);
        return list;
    }

    /**
     * 把dir下符合条件的文件加入list，返回dir的大小；包含子目录时文件夹大小在同一次遍历中得出
     */
    private static long collect(File dir, boolean child, FileFilter filter, List<JSONObject> list) {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                JSONObject item = null;
                if (filter.accept(file)) {
                    // A folder's entry is added before its contents are walked, so parents come
                    // ahead of their children in the list.
                    item = new JSONObject();
                    item.put("name", file.getName());
                    item.put("path", file.getAbsolutePath());
                    item.put("isDir", file.isDirectory());
                    list.add(item);
                }
                // With child true a folder's size is the total returned by recursing into it, so
                // one walk yields both its matches and its size; with child false getDirSize
                // measures it without collecting anything inside.
                long size = child && file.isDirectory() ? collect(file, true, filter, list) : getDirSize(file);
                // The size is set only now because it is unknown when the entry is created.
                if (item != null) {
                    item.put("size", size);
                }
                total += size;
            }
        }
        return total;
    }

    /**
     * 文件后缀，index为最后一个.的位置
     */
    public static String getFileType(String filename, int index) {
        // Example: "a.tar.gz" with index 5 gives "gz"; index -1 (no dot) gives "", and so does a
        // trailing dot.
        return index < 0 ? "" : filename.substring(index + 1);
    }

    private static String extension(File file) {
        String name = file.getName();
        return getFileType(name, name.lastIndexOf(".")).toLowerCase(Locale.ROOT);
    }

    public static String getMIMEType(File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
        return mime == null ? "*/*" : mime;
    }

    public static boolean copyFile(File from, String to) {
        File toFile = makeParent(new File(to));
        // Returns false on any IOException, a missing source included; an existing target is
        // replaced.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(toFile)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB blocks until end of stream; neither stream is closed here, so the caller
        // owns both.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * 关闭流，忽略空值与关闭时的错误
     */
    public static void closeQuietly(Closeable... streams) {
        for (Closeable stream : streams) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 创建文件的上级目录，返回文件本身
     */
    public static File makeParent(File file) {
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, the later open of the
        // file raises the error.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * 删除文件或整个文件夹
     */
    public static boolean deleteFile(File file) {
        // Children go first because File.delete() removes only empty folders; for a plain file
        // listFiles() is null and just the file is deleted. Only the top-level delete's result is
        // returned.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static File createNewFile(String filename) throws IOException {
        File file = makeParent(new File(filename));
        // Returns the file whether or not it already existed, since createNewFile's boolean is not
        // checked.
        file.createNewFile();
        return file;
    }

    public static boolean write(String filename, String content, boolean append) {
        File file = makeParent(new File(filename));
        // append true adds to the end, false replaces the contents; text is encoded as UTF-8.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    private static BufferedReader reader(File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /**
     * 读取全部内容，行之间以\r\n连接
     */
    public static String readFile(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = reader(file)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        // Example: lines "a" and "b" come back as "a\r\nb" with no trailing break, whatever line
        // endings the file had.
        return TextUtils.join("\r\n", lines);
    }

    /**
     * 从startLine行（从0开始）读取lineCount行，lineCount为0时读到末尾
     */
    public static List<JSONObject> readFile(File file, int startLine, int lineCount) throws IOException {
        List<JSONObject> list = new ArrayList<>();
        try (BufferedReader reader = reader(file)) {
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null && (lineCount <= 0 || index < startLine + lineCount)) {
                if (index >= startLine) {
                    JSONObject item = new JSONObject();
                    item.put("line", index);
                    item.put("content", line);
                    list.add(item);
                }
                index++;
            }
        }
        return list;
    }
}
