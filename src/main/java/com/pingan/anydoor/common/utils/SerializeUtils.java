package com.pingan.anydoor.common.utils;

import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes a serializable object to a file and reads it back. Failures are logged: a write that
 * fails leaves no usable file, a read that fails gives null.
 */
public final class SerializeUtils {

    private static final String TAG = "SerializeUtils";

    private SerializeUtils() {
    }

    /** Writes object to path, creating its folder when missing. */
    public static void saveObject(Object object, String path) {
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        } finally {
            close(out);
        }
    }

    public static void save(Serializable object, String path) {
        saveObject(object, path);
    }

    /** The object stored at path, or null when there is none or it can't be read. */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            HFLogger.e(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static Object load(String path) {
        return readObject(path);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                HFLogger.e(TAG, e);
            }
        }
    }
}
