package com.calvolia.adapter.data;

import android.os.Environment;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.IoUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Handle-based file API in the style of a file connection. A handle is the file's absolute path
 * (a String); "file://" URLs and java.io.File objects are accepted wherever a handle is, and a
 * relative path lies under the apps directory. Listed directory names end with '/'; rename takes
 * the new name inside the same directory.
 */
public class FileUtil {

    // ---- handles

    /** The absolute path of a handle, path, "file://" URL or File. */
    public static String resolvePath(Object o) {
        if (o == null) {
            return null;
        }
        String path = o.toString();
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        if (!path.startsWith("/") && ScreenConfig.appsPath != null) {
            path = ScreenConfig.appsPath + path;
        }
        return path;
    }

    private static File file(Object o) {
        return new File(resolvePath(o));
    }

    public static Object open(String path) throws IOException {
        return resolvePath(path);
    }

    /** The mode (1 read, 2 write, 3 both) does not limit the handle. */
    public static Object open(String path, int mode) throws IOException {
        return resolvePath(path);
    }

    public static Object openWithMode(String path, int mode) throws IOException {
        return open(path, mode);
    }

    public static Object openFile(String path) throws IOException {
        return resolvePath(path);
    }

    public static Object openFile(String path, int mode) throws IOException {
        return resolvePath(path);
    }

    public static Object getFile(String path) throws IOException {
        return resolvePath(path);
    }

    public static Object makeFile(String path) throws IOException {
        return resolvePath(path);
    }

    public static Object resolveFile(String path) throws IOException {
        return resolvePath(path);
    }

    public static String pathOf(Object o) throws IOException {
        return resolvePath(o);
    }

    /** A path handle holds nothing open: streams are closed by whoever uses them. */
    public static void close(Object handle) throws IOException {
        // nothing stays open behind a path handle
    }

    public static void closeFile(Object handle) throws IOException {
        close(handle);
    }

    public static void release(Object handle) {
        // nothing stays open behind a path handle
    }

    public static void removeTempFile(Object handle) throws IOException {
        close(handle);
    }

    /** A path on the file system ("file://" or absolute), as opposed to a resource name. */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("file://") || path.startsWith("/"));
    }

    public static String toLocalPath(String path) {
        return resolvePath(path);
    }

    // ---- tests and sizes

    public static boolean exists(Object o) {
        return o != null && file(o).exists();
    }

    public static boolean exists(String path) throws IOException {
        return exists((Object) path);
    }

    public static boolean existsPath(String path) throws IOException {
        return exists(path);
    }

    public static boolean pathExists(String path) throws IOException {
        return exists(path);
    }

    public static boolean fileExists(Object o) throws IOException {
        return exists(o);
    }

    public static boolean isCreated(Object o) throws IOException {
        return exists(o);
    }

    public static boolean isFile(Object o) throws IOException {
        return o != null && file(o).isFile();
    }

    public static boolean isDirectory(Object o) throws IOException {
        return o != null && file(o).isDirectory();
    }

    public static boolean canRead(Object o) throws IOException {
        return o != null && file(o).canRead();
    }

    /** 1 when the file exists, 0 when it can be created (openOutputStream makes missing folders), -2 otherwise. */
    public static int getState(Object o) throws IOException {
        if (o == null) {
            return -2;
        }
        File f = file(o);
        if (f.exists()) {
            return 1;
        }
        File parent = f.getParentFile();
        return parent != null ? 0 : -2;
    }

    /** Files up to 2 GB that are not empty can be sent. */
    public static boolean isSizeAllowed(String path) throws IOException {
        long size = getSize(path);
        return size > 0 && size <= Integer.MAX_VALUE;
    }

    public static long getSize(Object o) throws IOException {
        return o == null ? 0 : file(o).length();
    }

    public static long length(Object o) throws IOException {
        return getSize(o);
    }

    public static long fileSize(Object o) throws IOException {
        return getSize(o);
    }

    public static long getLength(Object o) {
        return o == null ? 0 : file(o).length();
    }

    public static long getFileSize(Object o) throws IOException {
        return getSize(o);
    }

    public static int getFileLength(Object o) throws IOException {
        return (int) getSize(o);
    }

    /** Number of files in a directory tree. */
    public static long countFiles(String dir) {
        return countFiles(file(dir));
    }

    private static long countFiles(File dir) {
        File[] files = dir.listFiles();
        long count = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            count += files[i].isDirectory() ? countFiles(files[i]) : 1;
        }
        return count;
    }

    // ---- names

    /** The name; a directory's name ends with '/'. */
    public static String getName(Object o) {
        File f = file(o);
        return f.isDirectory() ? f.getName() + "/" : f.getName();
    }

    public static String getFileName(Object o) {
        return getName(o);
    }

    /** The directory holding the file, ending with '/'. */
    public static String getParentPath(Object o) {
        String parent = file(o).getParent();
        return parent == null ? "/" : parent.endsWith("/") ? parent : parent + "/";
    }

    public static String getPath(Object o) {
        return getParentPath(o);
    }

    public static String getDirPath(Object o) {
        return getParentPath(o);
    }

    public static String getRootDir(Object o) {
        return getParentPath(o);
    }

    // ---- listing

    /** Names in a directory, directories with a trailing '/'; null when it is no directory. */
    public static String[] list(Object o) throws IOException {
        File[] files = listFiles(o);
        if (files == null) {
            return null;
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
        }
        return names;
    }

    public static String[] listDirectory(String path) throws IOException {
        return list(path);
    }

    public static File[] listFiles(Object o) throws IOException {
        return o == null ? null : file(o).listFiles();
    }

    /** The storage volumes: the external storage directory. */
    public static String[] listRoots() throws IOException {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new String[] { root.endsWith("/") ? root : root + "/" };
    }

    // ---- creating and deleting

    /**
     * Creates the file (and its directories); a path ending with '/' creates the directory.
     * 1 on success or when it exists, -1 on failure.
     */
    public static int create(Object o) throws IOException {
        if (o == null) {
            return -1;
        }
        String path = resolvePath(o);
        File f = new File(path);
        if (path.endsWith("/")) {
            return f.isDirectory() || f.mkdirs() ? 1 : -1;
        }
        try {
            File parent = f.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            return f.exists() || f.createNewFile() ? 1 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int createFile(Object o) throws IOException {
        return create(o);
    }

    /** Makes the directory of a path: the path itself when it ends with '/', else its parent. */
    public static int prepareFile(Object o) throws IOException {
        if (o == null) {
            return -1;
        }
        String path = resolvePath(o);
        File dir = path.endsWith("/") ? new File(path) : new File(path).getParentFile();
        return dir == null || dir.isDirectory() || dir.mkdirs() ? 1 : -1;
    }

    /** Creates a directory and the directories above it. */
    public static boolean createDirs(Object o) throws IOException {
        if (o == null) {
            return false;
        }
        File f = file(o);
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean mkdir(Object o) throws IOException {
        return createDirs(o);
    }

    public static boolean mkdirs(Object o) throws IOException {
        return createDirs(o);
    }

    public static boolean makeDirs(Object o) throws IOException {
        return createDirs(o);
    }

    /** Deletes a file or a whole directory tree: 1 when it is gone, -1 otherwise. */
    public static int delete(Object o) throws IOException {
        if (o == null) {
            return -1;
        }
        File f = file(o);
        deleteTree(f);
        return f.exists() ? -1 : 1;
    }

    private static void deleteTree(File f) {
        File[] children = f.isDirectory() ? f.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    public static int deletePath(Object o) throws IOException {
        return delete(o);
    }

    public static void deleteFile(Object o) throws IOException {
        if (delete(o) != 1) {
            throw new IOException("cannot delete " + resolvePath(o));
        }
    }

    // ---- renaming, copying and moving

    /** Renames inside the same directory (an absolute new path moves it): true on success. */
    public static boolean rename(String path, String newName) throws IOException {
        File from = file(path);
        File to;
        if (newName.startsWith("/") || newName.startsWith("file://")) {
            to = file(newName);
        } else {
            File parent = from.getAbsoluteFile().getParentFile();
            to = new File(parent, newName);
        }
        return from.renameTo(to);
    }

    public static void renameDir(String path, String newName) throws IOException {
        if (!rename(path, newName)) {
            throw new IOException("cannot rename " + path + " to " + newName);
        }
    }

    /** Moves a file to another full path. */
    public static void renameFile(String from, String to) throws IOException {
        File target = file(to);
        prepareFile(to);
        if (!file(from).renameTo(target)) {
            throw new IOException("cannot rename " + from + " to " + to);
        }
    }

    /** Moves a file to another full path, copying when a rename is not possible: 1 or -1. */
    public static int move(String from, String to) throws IOException {
        prepareFile(to);
        if (file(from).renameTo(file(to))) {
            return 1;
        }
        if (copyFile(from, to) != 1) {
            return -1;
        }
        return delete(from);
    }

    /** Copies a file or directory tree: 1 on success. */
    public static int copyFile(String from, String to) throws IOException {
        copyTree(file(from), file(to));
        return 1;
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; names != null && i < names.length; i++) {
                copyTree(new File(from, names[i]), new File(to, names[i]));
            }
            return;
        }
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (!writeStream(new FileInputStream(from), to.getPath())) {
            throw new IOException("cannot copy " + from + " to " + to);
        }
    }

    public static boolean copy(String from, String to) throws IOException {
        try {
            return copyFile(from, to) == 1;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Disposes of an app folder left behind (AppManager.copyFileAsync: the old version's folder
     * after an update, or the temporary folder of a refused or cancelled install).
     */
    public static void copyApp(String path) throws IOException {
        delete(path);
    }

    // ---- streams and content

    public static InputStream openInputStream(Object o) throws IOException {
        return new FileInputStream(file(o));
    }

    public static InputStream openStream(Object o) throws IOException {
        return openInputStream(o);
    }

    public static InputStream openInput(Object o) throws IOException {
        return openInputStream(o);
    }

    public static InputStream toStream(Object o) throws IOException {
        return openInputStream(o);
    }

    public static InputStream openFileStream(Object o) throws IOException {
        return openInputStream(o);
    }

    /** A stream that replaces the file's content. */
    public static OutputStream openOutputStream(Object o) throws IOException {
        prepareFile(o);
        return new FileOutputStream(file(o));
    }

    public static OutputStream openOutput(Object o) throws IOException {
        return openOutputStream(o);
    }

    /**
     * A stream that writes from offset on, keeping what lies before it (append), or that replaces
     * the content (no append).
     */
    public static OutputStream openOutputStream(Object o, boolean append, long offset) throws IOException {
        if (!append) {
            return openOutputStream(o);
        }
        prepareFile(o);
        File f = file(o);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        try {
            raf.setLength(Math.min(Math.max(offset, 0), raf.length()));
        } finally {
            raf.close();
        }
        return new FileOutputStream(f, true);
    }

    public static OutputStream openStream(Object o, boolean append, long offset) throws IOException {
        return openOutputStream(o, append, offset);
    }

    public static OutputStream openOutputStreamAt(Object o, boolean append, long offset) throws IOException {
        return openOutputStream(o, append, offset);
    }

    public static OutputStream openWriteStream(Object o, boolean append, long offset) throws IOException {
        return openOutputStream(o, append, offset);
    }

    public static OutputStream openWriteStream(Object o) throws IOException {
        return openOutputStream(o);
    }

    /** Writes the stream into the file (closing the stream): true on success. */
    public static boolean writeStream(InputStream in, String path) {
        OutputStream out = null;
        try {
            out = openOutputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
    }

    public static void write(byte[] data, String path) throws IOException {
        OutputStream out = openOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** The file's text read as UTF-8. */
    public static String readText(Object o) throws IOException {
        InputStream in = openInputStream(o);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
