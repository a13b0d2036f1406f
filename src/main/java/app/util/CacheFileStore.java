/*
 * File helpers for the cache: Java-serialized objects in and out, and raw bytes written over a
 * file. Failures are logged as warnings and never thrown to the caller.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheFileStore {

    public static Object readObject(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            // Returns null when the file is missing or unreadable, or holds a class not on the
            // classpath, so callers must check for null.
            return is.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.warn("CacheUtil", "readObject: ", e);
            return null;
        }
    }

    public static void writeBytes(byte[] data, File file) {
        // The old file is removed first. With null data the method stops there and leaves no file,
        // while an empty array leaves a zero-length file.
        if (file.exists()) {
            file.delete();
        }
        if (data == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LogUtil.warn("CacheUtil", "writeFile: ", e);
        }
    }

    public static void writeObject(File file, Object obj) {
        try (FileOutputStream f = new FileOutputStream(file);
             ObjectOutputStream o = new ObjectOutputStream(f)) {
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException that is logged below.
            o.writeObject(obj);
        } catch (IOException e) {
            LogUtil.warn("CacheUtil", "writeObject: ", e);
        }
    }
}
