package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Stand-in for the GIF drawable library's drawable: the served library decodes through an
 * Android-only native library that the JVM can't load. This one shows the first frame, decoded with
 * BitmapFactory, and does not animate.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, check(filePath == null ? null : BitmapFactory.decodeFile(filePath), filePath));
    }

    public GifDrawable(FileDescriptor fd) throws IOException {
        super(null, check(BitmapFactory.decodeFileDescriptor(fd), "file descriptor"));
    }

    private static Bitmap check(Bitmap bitmap, String source) throws IOException {
        if (bitmap == null) {
            throw new IOException("not a readable image: " + source);
        }
        return bitmap;
    }

    public void recycle() {
        getBitmap().recycle();
    }

    public boolean isRecycled() {
        return getBitmap().isRecycled();
    }
}
