package com.pingan.eauthsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the detection models from the app's assets to a folder the algorithm reads.
 */
public class CopyFileFromAssets {
    private static final String[] MODEL_FILES = {"haarcascade_frontalface_alt2.xml"};

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * Copies each model file that the assets hold into dir; missing ones are skipped.
     */
    public static void copyAllModel(Context context, String dir) {
        for (String name : MODEL_FILES) {
            try {
                InputStream in = context.getAssets().open(name);
                OutputStream out = new FileOutputStream(new File(dir, name));
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
