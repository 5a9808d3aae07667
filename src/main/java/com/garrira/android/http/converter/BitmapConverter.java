/*
 * Retrofit converter for image replies: fromBody decodes the body stream into a Bitmap, and toBody
 * sends any object as its string form.
 */
package com.garrira.android.http.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Decodes the response body as an image.
 */
public class BitmapConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // A null body gives a null result, not an error.
        if (body == null) {
            return null;
        }
        try {
            InputStream in = body.in();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; that becomes a
                // ConversionException, so callers never receive a null bitmap.
                if (bitmap == null) {
                    throw new ConversionException("body is not an image");
                }
                return bitmap;
            } finally {
                // The stream is closed whether decoding worked or threw.
                in.close();
            }
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(String.valueOf(object));
    }
}
