/*
 * onCreate builds the picture, the crop overlay and the two buttons, and on a fresh start sends
 * the user to the camera or the picker. onActivityResult turns the answer into pictureUri and
 * decodes it into the ImageView, then confirm measures the frame against the picture's on-screen
 * rectangle. pictureUri is the one piece of state carried through: onSaveInstanceState saves it
 * and onCreate decodes it again after the activity is recreated. Any failure to get or read the
 * picture finishes the activity without calling the cropper.
 */
package com.pingan.anydoor.nativeui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.crop.OppositeInfo;
import com.pingan.anydoor.module.crop.PAAnydoorCropper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picture for H5: takes it with the camera or picks it from the album (extra "ACTION"),
 * shows it under the crop frame of the asked aspect ("ASPECTX", "ASPECTY"), and on confirm hands
 * the framed part, as fractions of the shown picture, to PAAnydoorCropper.
 */
public class ImageCropActivity extends Activity {

    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    private ImageView imageView;
    private CropOverlayView overlayView;
    private Uri pictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAAnydoorCropper cropper = PAAnydoorCropper.getInstance();
        Intent intent = getIntent();
        // A missing extra defaults to 1 and any value below 1 is raised to 1, so X=4 with no Y
        // gives a 4:1 frame and the overlay never gets a zero side in its ratio.
        int aspectX = Math.max(1, intent.getIntExtra(cropper.INTENT_ACCEPT_X, 1));
        int aspectY = Math.max(1, intent.getIntExtra(cropper.INTENT_ACCEPT_Y, 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        imageView = new ImageView(this);
        // FIT_CENTER scales the whole picture to fit and centres it, which can leave empty bands
        // that confirm has to measure away.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView = new CropOverlayView(this, aspectX, aspectY);
        root.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(JarResources.getResources().getString(R.string.talking_data_req_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button confirm = new Button(this);
        confirm.setText(JarResources.getResources().getString(R.string.anydoor_confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // Only a fresh start opens the camera or the picker; after recreation the saved URI is
        // shown, and the answer to an earlier request can still arrive through onActivityResult.
        if (savedInstanceState == null) {
            // Any value other than "action-camera", including a missing extra, opens the picker.
            if ("action-camera".equals(intent.getStringExtra(cropper.INTENT_CHOOSE_ACTION))) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_GALLERY);
            }
        } else {
            pictureUri = savedInstanceState.getParcelable("pictureUri");
            if (pictureUri != null) {
                try {
                    InputStream in = getContentResolver().openInputStream(pictureUri);
                    // Decoded at full size; a failed open or decode closes the screen.
                    imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                    in.close();
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pictureUri", pictureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer closes the screen, so the cropper is never called.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            pictureUri = data.getData();
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            pictureUri = savePhoto((Bitmap) data.getExtras().get("data"));
        }
        // This is null when the gallery answer carried no URI or when savePhoto failed.
        if (pictureUri == null) {
            finish();
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(pictureUri);
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (Exception e) {
            finish();
        }
    }

    /** The camera's picture, kept in the cache folder for the cropper to read. */
    private Uri savePhoto(Bitmap bitmap) {
        // One fixed name in the app's cache folder, so each camera picture replaces the one before
        // it.
        File file = new File(getCacheDir(), "anydoor_crop.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 100; returning null on any write error makes
            // onActivityResult finish.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /** The frame as fractions of the picture as shown; the cropper answers H5. */
    void confirm() {
        Drawable drawable = imageView.getDrawable();
        if (pictureUri == null || drawable == null) {
            finish();
            return;
        }
        // Starts as the picture's own size in pixels. The image matrix holds the FIT_CENTER scale
        // and offset, so after mapRect the rectangle is where the picture is drawn inside the
        // ImageView.
        RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(shown);
        // Moved into the parent's coordinates, which the overlay's frame is taken to share because
        // both views fill the same FrameLayout.
        shown.offset(imageView.getLeft(), imageView.getTop());
        Rect frame = overlayView.getImageBounds();
        // Example: a picture drawn at (0,200) sized 1080x810 and a frame at (140,305) sized
        // 800x600 give x 0.13, y 0.13, width 0.74 and height 0.74.
        float x = Math.max(0f, (frame.left - shown.left) / shown.width());
        float y = Math.max(0f, (frame.top - shown.top) / shown.height());
        // The clamps keep x and y at 0 or above and keep x+width and y+height at 1 or below.
        float width = Math.min(1f - x, frame.width() / shown.width());
        float height = Math.min(1f - y, frame.height() / shown.height());
        // The activity closes right after handing the fractions to the cropper.
        PAAnydoorCropper.getInstance().cropAndUpdateLoading(new OppositeInfo(pictureUri, x, y, width, height, 0));
        finish();
    }
}
