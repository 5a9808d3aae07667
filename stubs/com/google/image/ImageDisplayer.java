/*
 * Stand-in for the image loading wrapper that the app imports as com.google.image (not served by any
 * registry). It hands every call on to Fresco 1.13.0: a builder that sets up a SimpleDraweeView's
 * hierarchy, a bitmap fetch through the image pipeline, and the pipeline's initialisation.
 */
package com.google.image;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.soloader.SoLoader;

public final class ImageDisplayer {

    static Context sContext;

    private ImageDisplayer() {
    }

    public static void initialize(Application application) {
        sContext = application.getApplicationContext();
        if (!Fresco.hasBeenInitialized()) {
            if (application.getApplicationInfo().nativeLibraryDir == null) {
                // A host without installed native libraries (a JVM test host): Fresco's Java decoders and
                // Java-heap buffers only.
                SoLoader.setInTestMode();
                Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
                return;
            }
            Fresco.initialize(application);
        }
    }

    public static ImageDisplayBuilder with(View view) {
        return new ImageDisplayBuilder((SimpleDraweeView) view);
    }

    /** Loads url through the pipeline; the listener may take over before the bitmap is handed on. */
    public static void fetch(String url, final FetchBitmapListener listener) {
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), null);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (!listener.onInterceptBitmapProcess()) {
                    listener.onFetchBitmapSuccess(bitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                listener.onFetchBitmapFailure(dataSource.getFailureCause());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /** Decodes a drawable resource, sampled down to about width x height and scaled to exactly that size. */
    public static Bitmap decodeResource(int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(sContext.getResources(), resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(sContext.getResources(), resId, options);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public interface FetchBitmapListener {
        /** @return true when the caller only wanted the image loaded and needs no bitmap. */
        boolean onInterceptBitmapProcess();

        void onFetchBitmapSuccess(Bitmap bitmap);

        void onFetchBitmapFailure(Throwable e);
    }

    public static final class ImageDisplayBuilder {
        private final SimpleDraweeView view;
        private final GenericDraweeHierarchy hierarchy;

        ImageDisplayBuilder(SimpleDraweeView view) {
            this.view = view;
            this.hierarchy = view.getHierarchy();
        }

        public ImageDisplayBuilder holderImage(int resId) {
            hierarchy.setPlaceholderImage(resId);
            return this;
        }

        public ImageDisplayBuilder failureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
            hierarchy.setFailureImage(drawable, scaleType);
            return this;
        }

        public ImageDisplayBuilder scaleType(ScalingUtils.ScaleType scaleType) {
            hierarchy.setActualImageScaleType(scaleType);
            return this;
        }

        public ImageDisplayBuilder focusCrop(float x, float y) {
            hierarchy.setActualImageFocusPoint(new PointF(x, y));
            return this;
        }

        public ImageDisplayBuilder round(RoundingParams params) {
            hierarchy.setRoundingParams(params);
            return this;
        }

        public void display(String url) {
            view.setImageURI(url);
        }

        public void display(Uri uri) {
            view.setImageURI(uri);
        }

        public void display(int resId) {
            view.setActualImageResource(resId);
        }
    }
}
