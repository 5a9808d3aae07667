/*
 * Implements Retrofit's Converter with plain text on both sides: fromBody buffers the whole
 * response stream and decodes it once, and toBody wraps any object's string form in a TypedString.
 */
package com.garrira.android.http.converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Gives the response body as text in the charset its content type names (UTF-8 by default).
 */
public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // A missing body gives null, not an empty string.
        if (body == null) {
            return null;
        }
        try {
            InputStream in = body.in();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies 4096-byte chunks until read answers -1; decoding only after the loop
                // keeps a multi-byte character that is split between chunks intact.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), MimeUtil.parseCharset(body.mimeType(), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Read failures come out as Retrofit's ConversionException, and the inner finally has
            // already closed the stream.
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(String.valueOf(object));
    }
}
