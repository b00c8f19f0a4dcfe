/*
 * Reads and writes whole files under the app's private files directory, each addressed by a folder
 * and a name through fileOf. save writes name.tmp and renames it over the target. readBytes
 * returns the whole content or null. exists is true only for regular files, so a directory with
 * that name gives false.
 */
package app.sdk.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app's private storage, addressed as context.getFilesDir()/dir/name.
 */
public class FileUtils {

    public static boolean exists(Context context, String dir, String name) {
        return fileOf(context, dir, name).isFile();
    }

    /**
     * Writes content to a temporary file and renames it into place, so exists never sees a
     * half-written file.
     */
    public static void save(Context context, String dir, String name, byte[] content) throws IOException {
        File file = fileOf(context, dir, name);
        File parent = file.getParentFile();
        // Creates missing parent folders. Failing to create them is an IOException before anything
        // is written.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent);
        }
        // The temporary file sits in the same folder, so the rename stays within one file system.
        File tmp = new File(parent, name + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(content);
        }
        if (!tmp.renameTo(file)) {
            // A failed rename removes the temporary copy so it is not left behind.
            tmp.delete();
            throw new IOException("Cannot write " + file);
        }
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static byte[] readBytes(Context context, String dir, String name) {
        File file = fileOf(context, dir, name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is presized to the current file length, which avoids regrowing while
            // reading.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static File fileOf(Context context, String dir, String name) {
        return new File(new File(context.getFilesDir(), dir), name);
    }
}
