/*
 * Builds a grid of image-upload slots and drives each slot's look through upload states. The
 * constructor only reads sizes, colors and texts from XML attributes. setImageItems must then be
 * called to create the rows of slot views and the bottom tip, and setBottomTip can run only after
 * it, since bottomTipView is created there. Each slot is a RelativeLayout tagged "imageView" plus
 * its item's index, and its children are found by tag. A tap on a slot is handed to the
 * PhotoPickerListener together with that slot and pickerCallback, and the picker reports back
 * through that callback, which toggles the loading, image, error and camera views of that one
 * slot.
 */
package com.garrira.android.v2.app.common.ui.fragment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

public class UploadImageView extends LinearLayout {

    private Context context;

    private int imageWidth;
    private int imageHeight;
    private int gapWidth;
    private int bgColor;
    /**
     * Slot count; replaced by the list size when setImageItems receives a non-empty list.
     */
    private int imageCount;
    /**
     * Slots per row; it is also the divisor in the width formula and the row test, so it must be
     * at least 1.
     */
    private int lineCount;
    private String cameraIconText;
    private String loadingText;
    private Drawable cameraButtonDrawable;

    /**
     * Row being filled while setImageItems adds slots; a new one starts every lineCount slots.
     */
    private LinearLayout currentRow;
    private List<ImageItem> imageItems;
    /**
     * Offsets of the error tip, camera icon and camera text inside a slot, scaled to the slot
     * height in setImageItems.
     */
    private int errorTipTopMargin = 0;
    private int cameraIconTopMargin = 0;
    private int cameraTextTopMargin = 0;
    private int smallGap = 0;

    private PhotoPickerListener photoPickerListener;
    /**
     * When true, only the first slot starts visible, and each later one is revealed by
     * showNextImage after the slot before it reports onImageCleared.
     */
    private boolean sequentialMode = false;
    private TextView bottomTipView;
    private String bottomTip;

    public UploadImageView(Context context) {
        this(context, null);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UploadImageView);

        // Defaults when XML gives none: 120dp square slots and a 15dp gap, converted to pixels.
        int defaulLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int defaultGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        imageWidth = a.getDimensionPixelSize(R.styleable.UploadImageView_upload_image_width, defaulLength);
        imageHeight = a.getDimensionPixelSize(R.styleable.UploadImageView_upload_image_height, defaulLength);
        gapWidth = a.getDimensionPixelSize(R.styleable.UploadImageView_upload_image_gap_width, defaultGap);
        bgColor = a.getColor(R.styleable.UploadImageView_upload_image_bg_color, 0xffedf2f6);
        imageCount = a.getInt(R.styleable.UploadImageView_upload_image_count, 1); // default is 1
        lineCount = a.getInt(R.styleable.UploadImageView_upload_image_line_count, 2); // default is 2
        cameraIconText = a.getString(R.styleable.UploadImageView_upload_image_camera_icon);
        loadingText = a.getString(R.styleable.UploadImageView_upload_image_loading_text);
        cameraButtonDrawable = a.getDrawable(R.styleable.UploadImageView_upload_image_camera_button);
        bottomTip = a.getString(R.styleable.UploadImageView_upload_image_bottom_tip);

        // These fallbacks keep the camera icon, the loading text and the camera button non-empty
        // when the attributes are absent.
        if (StringUtils.isEmpty(cameraIconText)) {
            cameraIconText = getResources().getString(R.string.camera_new);
        }

        if (StringUtils.isEmpty(loadingText)) {
            loadingText = "上传中...";
        }

        if (cameraButtonDrawable == null) {
            cameraButtonDrawable = getResources().getDrawable(R.drawable.button_camera);
        }

    }

    public void setImageItems(List<ImageItem> imageItems) {
        setImageItems(imageItems, false);
    }

    /**
     * Builds the views, so call setImageSize before it; each call adds another full set of rows
     * and a tip below any already added.
     */
    public void setImageItems(List<ImageItem> imageItems, boolean sequential) {
        sequentialMode = sequential;
        // A null or empty list yields imageCount placeholder items with the default upload label
        // and indexes "0", "1" and so on; a given list sets imageCount to its size.
        if (imageItems != null && imageItems.size() > 0) {
            this.imageCount = imageItems.size();
            this.imageItems = imageItems;
        } else {
            this.imageItems = new ArrayList<ImageItem>();
            for (int idx = 0; idx < this.imageCount; idx++) {
                ImageItem item = new ImageItem();
                item.text = "上传图片";
                item.index = String.valueOf(idx);
                this.imageItems.add(item);
            }
        }

        int finalWidth = imageWidth;
        int finalHeight = imageHeight;
        int paddingWidth = getPaddingLeft() + getPaddingRight();

        // Several slots share the screen width: with a screen of 1080, no padding, lineCount 2 and
        // a gap of 45, width is (1080 - 0 - 45) / 2 = 517, and height keeps the configured ratio,
        // e.g. 360 * 517 / 360 = 517. A single slot keeps the configured size.
        if (imageCount > 1) {
            finalWidth = (AppStateCache.getInstance().getScreenWidth() - paddingWidth - (lineCount - 1) * gapWidth) / lineCount;
            finalHeight = imageHeight * finalWidth / imageWidth;
        }

        // Offsets are 8, 37 and 78 units at the base height and scale in integer math: with
        // baseSize 360 and finalHeight 517, the error tip gets toPx(8 * 517 / 360) = toPx(11).
        int baseSize = DensityUtil.toPx(120f);
        errorTipTopMargin = DensityUtil.toPx(8 * finalHeight / baseSize);
        cameraIconTopMargin = DensityUtil.toPx(37 * finalHeight / baseSize);
        cameraTextTopMargin = DensityUtil.toPx(78 * finalHeight / baseSize);
        smallGap = DensityUtil.toPx(5);

        for (int idx = 0; idx < imageCount; idx++) {
            ImageItem imageItem = this.imageItems.get(idx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(finalWidth, finalHeight);

            // Starts a new row every lineCount slots: with lineCount 2 and five slots, rows start
            // at 0, 2 and 4, and slots 1 and 3 get the gap as a left margin. Rows after the first
            // are spaced 2 * smallGap apart, and a single short row is centered.
            if (idx % lineCount == 0) {
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                currentRow = new LinearLayout(context);
                currentRow.setOrientation(HORIZONTAL);
                if (imageCount < lineCount) {
                    currentRow.setGravity(Gravity.CENTER);
                }
                if (idx > 0) rowParams.topMargin = 2 * smallGap;
                addView(currentRow, rowParams);
            } else {
                params.leftMargin = gapWidth;
            }

            RelativeLayout root = new RelativeLayout(context);
            // showNextImage finds slots by this tag, so indexes should be unique; with duplicates
            // the first match wins.
            root.setTag("imageView" + imageItem.index);
            root.setBackgroundColor(context.getResources().getColor(R.color.color_weak_1));
            // In sequential mode only the first slot starts visible.
            if (sequentialMode && idx > 0) {
                root.setVisibility(GONE);
            }

            // Background
            RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(finalWidth - 2, finalHeight - 2);
            // Children are sized 2px smaller and centered, leaving a 1px strip of the root's color
            // as a border; add order sets stacking, so later children such as the loading overlay
            // and the camera button draw on top.
            borderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            View box = new View(context);
            box.setBackgroundColor(bgColor);
            // Tapping the empty box starts a pick for this slot.
            box.setOnClickListener(onImageClickListener);
            root.addView(box, borderParams);

            // Image
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(finalWidth - 2, finalHeight - 2);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView imageView = new ImageView(context);
            imageView.setTag("imageView");
            // Hidden until onUploadSucceeded sets a bitmap; setting a null listener still makes
            // the view clickable, so taps on a shown image are consumed and start no pick.
            imageView.setVisibility(INVISIBLE);
            imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
            imageView.setOnClickListener(null);
            root.addView(imageView, imageParams);

            // Error Tip
            RelativeLayout.LayoutParams errorTipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            errorTipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            errorTipParams.topMargin = errorTipTopMargin;

            // The error tip holds an icon at child 0 and text at child 1; setErrorTip relies on
            // that order.
            LinearLayout errorView = new LinearLayout(context);
            errorView.setOrientation(LinearLayout.HORIZONTAL);
            errorView.setGravity(Gravity.CENTER_VERTICAL);
            errorView.setTag("errorTipView");
            IconFontTextView errorIcon = new IconFontTextView(context);
            errorIcon.setTextSize(12);
            errorIcon.setTextColor(getResources().getColor(R.color.color_strong_1));
            TextView errorText = new TextView(context);
            errorText.setTextSize(12);
            errorText.setTextColor(getResources().getColor(R.color.color_strong_1));
            errorView.setVisibility(INVISIBLE);
            errorView.addView(errorIcon);
            errorView.addView(errorText);
            root.addView(errorView, errorTipParams);

            // Camera Icon
            RelativeLayout.LayoutParams cameraIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Without item text the icon sits in the center; with text it moves up to leave room
            // for the label below it.
            if (StringUtils.isEmpty(imageItem.text)) {
                cameraIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                cameraIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                cameraIconParams.topMargin = cameraIconTopMargin;
            }
            IconFontTextView cameraIcon = new IconFontTextView(context);
            cameraIcon.setTag("cameraIconView");
            cameraIcon.setText(cameraIconText);
            cameraIcon.setTextSize(25);
            cameraIcon.setTextColor(getResources().getColor(R.color.color_common_2));
            root.addView(cameraIcon, cameraIconParams);

            // Camera Text
            if (StringUtils.isNotEmpty(imageItem.text)) {
                RelativeLayout.LayoutParams cameraTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cameraTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                cameraTextParams.topMargin = cameraTextTopMargin;
                TextView cameraText = new TextView(context);
                cameraText.setTag("cameraTextView");
                cameraText.setText(imageItem.text);
                cameraText.setTextSize(12);
                cameraText.setTextColor(getResources().getColor(R.color.color_common_1));
                cameraText.setGravity(Gravity.CENTER);
                root.addView(cameraText, cameraTextParams);
            }

            // Loading Text
            TextView loadingView = new TextView(context);
            loadingView.setBackgroundColor(getResources().getColor(R.color.half_transparent));
            loadingView.setTag("loadingTextView");
            // Covers the whole slot; its null click listener makes it clickable, so while it
            // shows, taps on it don't reach the box beneath.
            loadingView.setWidth(finalWidth);
            loadingView.setHeight(finalHeight);
            loadingView.setGravity(Gravity.CENTER);
            loadingView.setText(loadingText);
            loadingView.setTextSize(15);
            loadingView.setTextColor(getResources().getColor(R.color.white));
            loadingView.setVisibility(INVISIBLE);
            loadingView.setOnClickListener(null); // disable click bubble
            root.addView(loadingView);
            
            // Camera Button
            RelativeLayout.LayoutParams cameraButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cameraButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cameraButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cameraButtonParams.rightMargin = smallGap;
            cameraButtonParams.bottomMargin = smallGap;
            
            ImageView cameraButton = new ImageView(context);
            cameraButton.setTag("cameraButtonView");
            cameraButton.setImageDrawable(cameraButtonDrawable);
            cameraButton.setVisibility(INVISIBLE);
            // The bottom-right camera button, shown by onImageCleared, also starts a pick, and its
            // parent is the slot root.
            cameraButton.setOnClickListener(onImageClickListener);
            root.addView(cameraButton, cameraButtonParams);

            // The first slot always creates a row because 0 % lineCount == 0, so later slots
            // always have a row to join.
            if (currentRow != null) {
                currentRow.addView(root, params);
            }
        }

        LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = 2 * smallGap;
        // The tip is centered under a single slot and left-aligned otherwise.
        if (imageCount == 1) tipParams.gravity = Gravity.CENTER_HORIZONTAL;
        bottomTipView = new TextView(context);
        bottomTipView.setTextSize(12);
        bottomTipView.setTextColor(getResources().getColor(R.color.color_common_2));
        // bottomTipView must exist before setBottomTip runs, hence this order.
        setBottomTip(bottomTip);
        addView(bottomTipView, tipParams);
    }

    /**
     * v is either the box or the camera button, both direct children of a slot, so its parent is
     * the slot root; without a listener a tap does nothing.
     */
    OnClickListener onImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            RelativeLayout root = null;
            if (v instanceof RelativeLayout) {
                root = (RelativeLayout) v;
            } else {
                root = (RelativeLayout) v.getParent();
            }

            if (photoPickerListener != null)
                photoPickerListener.onPickRequested(root, pickerCallback);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    PickerCallback pickerCallback = new PickerCallback() {

        @Override
        public void onUploadSucceeded(final RelativeLayout root, final Bitmap bitmap) {
            final ImageView imageView = (ImageView) root.findViewWithTag("imageView");
            if (imageView != null) {
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            setLoadingVisibility(root, VISIBLE);
                            setErrorTip(root, INVISIBLE, "");
                            setCameraVisibility(root, INVISIBLE);
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        }

        @Override
        public void onUploadFailed(RelativeLayout root, String errorMessage) {
            setLoadingVisibility(root, INVISIBLE);
            if (StringUtils.isNotEmpty(errorMessage)) {
                setImageVisibility(root, INVISIBLE);
                setCameraButtonVisibility(root, INVISIBLE);
                setCameraVisibility(root, VISIBLE);
                setErrorTip(root, VISIBLE, errorMessage);
            }
        }

        @Override
        public void onImageCleared(RelativeLayout root) {
            setLoadingVisibility(root, INVISIBLE);
            setImageVisibility(root, VISIBLE);
            setCameraButtonVisibility(root, VISIBLE);
            showNextImage(root);
        }
    };

    /**
     * Finds the item whose index matches the root's tag and shows the slot after it; does nothing
     * outside sequential mode, for the last slot, or when no item matches.
     */
    private void showNextImage(RelativeLayout root) {
        if (sequentialMode && imageItems != null && imageItems.size() > 0) {
            String currentTag = (String) root.getTag();
            for (int idx = 0; idx < imageItems.size(); idx++) {
                ImageItem item = imageItems.get(idx);
                if (item != null && currentTag.equals("imageView" + item.index)) {
                    if (idx < imageItems.size() - 1) {
                        View nextRoot = findViewWithTag("imageView" + imageItems.get(idx + 1).index);
                        if (nextRoot != null) nextRoot.setVisibility(VISIBLE);
                    }
                    return;
                }
            }
        }
    }

    private void setErrorTip(RelativeLayout root, int visibility, String tipText) {
        LinearLayout errorView = (LinearLayout) root.findViewWithTag("errorTipView");
        if (errorView != null) {
            IconFontTextView icon = (IconFontTextView) errorView.getChildAt(0);
            TextView text = (TextView) errorView.getChildAt(1);
            // A message with exactly one space is split between icon and text: "X failed" puts "X
            // " in the icon and "failed" in the text. Any other message goes wholly to the text,
            // and the icon keeps its earlier content.
            String[] tips = tipText.split(" ");
            if (tips != null && tips.length == 2) {
                icon.setText(tips[0] + " ");
                text.setText(tips[1]);
            } else {
                text.setText(tipText);
            }
            errorView.setVisibility(visibility);
        }
    }

    private void setLoadingVisibility(RelativeLayout root, int visibility) {
        View loadingView = root.findViewWithTag("loadingTextView");
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    private void setImageVisibility(RelativeLayout root, int visibility) {
        ImageView imageView = (ImageView) root.findViewWithTag("imageView");
        if (imageView != null) {
            imageView.setVisibility(visibility);
        }
    }

    private void setCameraVisibility(RelativeLayout root, int visibility) {
        View cameraIconView = root.findViewWithTag("cameraIconView");
        // cameraTextView exists only for items with text, hence the null checks.
        View cameraTextView = root.findViewWithTag("cameraTextView");
        if (cameraIconView != null) {
            cameraIconView.setVisibility(visibility);
        }

        if (cameraTextView != null) {
            cameraTextView.setVisibility(visibility);
        }
    }
    
    private void setCameraButtonVisibility(RelativeLayout root, int visibility) {
    	View cameraButton = root.findViewWithTag("cameraButtonView");
    	
    	if (cameraButton != null) {
    		cameraButton.setVisibility(visibility);
    	}
    }

    /**
     * index forms the slot tag, and text is the label under the camera icon; empty text centers
     * the icon.
     */
    public static class ImageItem {
        public ImageItem() {

        }

        public ImageItem(String text, String index) {
            this.text = text;
            this.index = index;
        }

        public String text;
        public String index;
    }

    /**
     * Receives tap requests; it reports results through the given callback, passing back the same
     * root.
     */
    public static interface PhotoPickerListener {
        public void onPickRequested(RelativeLayout root, PickerCallback callback);
    }

    public static interface PickerCallback {
        public void onUploadSucceeded(RelativeLayout root, Bitmap bitmap);
        public void onUploadFailed(RelativeLayout root, String errorMessage);
        public void onImageCleared(RelativeLayout root);
    }

    /**
     * Empty or null text hides the tip with GONE so it takes no space; returns this for chaining.
     */
    public UploadImageView setBottomTip(String tip) {
        if (StringUtils.isEmpty(tip)) {
            bottomTipView.setVisibility(View.GONE);
        } else {
            bottomTipView.setVisibility(View.VISIBLE);
        }

        bottomTipView.setText(tip);
        return this;
    }

    /**
     * Ignored unless exactly two values are given, and it only affects slots built by a later
     * setImageItems; the width must be non-zero when more than one slot is built, since the height
     * calculation divides by it.
     */
    public UploadImageView setImageSize(int[] size) {
        if (size != null && size.length == 2) {
            imageWidth = size[0];
            imageHeight = size[1];
        }
        return this;
    }

    public void setPhotoPickerListener(PhotoPickerListener photoPickerListener) {
        this.photoPickerListener = photoPickerListener;
    }

    /**
     * Exposes the same callback given to the picker, so outside code can change a slot's state
     * without a tap.
     */
    public PickerCallback getPickerCallback() {
        return pickerCallback;
    }

}
