/*
 * Retrofit converter for downloads: fromBody streams the body into a new temporary file and
 * returns it, and toBody sends a File as raw octet-stream bytes and anything else as its string
 * form.
 */
package com.garrira.android.http.converter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Saves the response body to a temporary file and gives that file. The body stays readable, so a
 * callback may copy it elsewhere too.
 */
public class FileConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        if (body == null) {
            return null;
        }
        try {
            // Each call creates a new file in the default temp directory, with an "http" prefix
            // and a ".tmp" suffix; nothing here deletes it.
            File file = File.createTempFile("http", ".tmp");
            InputStream in = body.in();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4 KB chunks until read returns -1, so the whole body never sits in
                // memory at once.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when a read or write fails; that IOException then
                // becomes a ConversionException.
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        if (object instanceof File) {
            return new TypedFile("application/octet-stream", (File) object);
        }
        // Other objects go as text, and a null object becomes the string "null".
        return new TypedString(String.valueOf(object));
    }
}
