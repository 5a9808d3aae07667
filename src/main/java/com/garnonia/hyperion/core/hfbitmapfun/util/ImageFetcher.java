/*
 * Loads network images into ImageViews or listeners. Each load runs on a pool thread: fetch finds
 * the file in the disk cache or downloads it, decode scales it down by a power of two, the bitmap
 * goes into the memory cache, and the listener hears of it. The view form checks the memory cache
 * on the caller's thread and tags the view with its URL. It then posts the result to the main
 * thread, where a view retagged by a later call ignores it. Caching exists only after
 * addImageCache; before that, each download goes to a fresh temporary file.
 */
package com.garnonia.hyperion.core.hfbitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Loads images from the network (https through the given trust manager) on background threads,
 * scaled down to about imageSize pixels, through the image cache once one is added.
 */
public class ImageFetcher {

    /**
     * Shared by every fetcher: the main-thread handler that view results and stream closing are
     * posted to.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int imageSize;
    private final X509TrustManager trustManager;
    /**
     * At most three downloads and decodes run at once; more wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private ImageCache imageCache;
    private boolean fadeIn = true;

    public ImageFetcher(Context context, int imageSize, X509TrustManager trustManager) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageSize = imageSize;
        this.trustManager = trustManager;
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(params);
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** Shows url's image in view when it has come; a later call for the same view wins. */
    public void loadImage(final String url, final ImageView view) {
        // The tag marks which URL this view now waits for. It is set before the cache check, so an
        // older load still running sees it changed.
        view.setTag(url);
        Bitmap cached = imageCache != null && url != null ? imageCache.getBitmapFromMemCache(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, final Bitmap bitmap) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips a result for a URL the view no longer waits for. url is not null
                        // here, since a null URL fails before any load starts.
                        if (url.equals(view.getTag())) {
                            setImage(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Loads url's image and tells listener, on a background thread. */
    public void loadImage(final String url, final ImageLoadingListener listener) {
        // Started is told on the caller's thread, and a missing URL fails right there; everything
        // else reaches the listener on a pool thread.
        listener.onLoadingStarted(url);
        if (url == null || url.length() == 0) {
            listener.onLoadingFailed(url, new FailReason(new IOException("no url")));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = fetch(url);
                    Bitmap bitmap = decode(file);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    if (imageCache != null) {
                        imageCache.addBitmapToMemCache(url, bitmap);
                    }
                    listener.onLoadingComplete(url, bitmap);
                    // A fresh stream of the same file, opened after onLoadingComplete returns, for
                    // listeners that read the raw bytes.
                    final FileInputStream stream = new FileInputStream(file);
                    listener.onLoadingCompleteWithStream(url, bitmap, stream);
                    // Closed on the main thread after what listeners post there to read the stream.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                HFLogger.e("ImageFetcher", e.toString());
                            }
                        }
                    });
                } catch (IOException e) {
                    HFLogger.e("ImageFetcher", e.toString());
                    // Download, HTTP, security-setup and decode errors all end here, as one
                    // failure for the listener.
                    listener.onLoadingFailed(url, new FailReason(e));
                }
            }
        });
    }

    private void setImage(ImageView view, Bitmap bitmap) {
        if (!fadeIn) {
            view.setImageBitmap(bitmap);
            return;
        }
        // Fades from transparent to the bitmap over 200 ms.
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT),
                new BitmapDrawable(context.getResources(), bitmap) });
        view.setImageDrawable(drawable);
        drawable.startTransition(200);
    }

    /** The image's file: from the disk cache, or downloaded into it (or into a temporary file). */
    private File fetch(String url) throws IOException {
        File file = imageCache != null ? imageCache.getDiskCacheFile(url) : File.createTempFile("img", null, context.getCacheDir());
        // Only a cached file with bytes counts as a hit; an empty file at that name is downloaded
        // again.
        if (imageCache != null && file.length() > 0) {
            return file;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The given trust manager decides which certificates an https image host may present;
            // with none, the platform default stays.
            if (connection instanceof HttpsURLConnection && trustManager != null) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[] { trustManager }, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
            }
            // Any status but 200 fails the load before any file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // The body goes to a .part file first and is renamed to the cache name only when
            // complete, so an interrupted download leaves no partial file under the name fetch
            // reads.
            File part = new File(file.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return file;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    /** Decodes file scaled by a power of two so that its sides stay at least imageSize. */
    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the step while both halved sides stay at least imageSize. A 1000x800 image with
        // imageSize 200 goes 1, 2, 4 and stops, since 1000/8 is 125, giving about 250x200. With
        // imageSize 0 or less, the image is decoded full size.
        while (imageSize > 0 && options.outWidth / (sample * 2) >= imageSize && options.outHeight / (sample * 2) >= imageSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file is not an image, which loadImage turns into a failure.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
