/*
 * Shows a dialog-styled list of example entries taken from the examples argument, built as views
 * when the dialog's view is created. For each item it may add a group separator, a label, an
 * image, notes and, after the last item, a spacer. Remote images load in background tasks that
 * share bitmapCache, a map of soft references keyed by URL, and onDestroy recycles and clears that
 * cache. The close button dismisses the dialog.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExampleViewFragment extends ImitatedDialogFragment implements View.OnClickListener {

    private IconFontTextView closeButton;
    private LinearLayout contentLayout;

    private List<ExampleItem> items;
    /**
     * Target image width in pixels: screen width minus 60dp, set in onCreateView before any item
     * is built.
     */
    int imageWidth;

    private int smallSpacing;

    private int mediumSpacing;

    /**
     * Filled by background tasks and read on later loads of the same URL; entries are soft
     * references, so the GC can drop them under memory pressure and a later load then fetches
     * again.
     */
    Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Serializable so a list of these can travel in the arguments bundle; imageRes of 0 means no
     * local image.
     */
    public static class ExampleItem implements Serializable {
        public String label;
        public String[] notes;
        public String imageUrl;
        public String group;
        public ImageView.ScaleType scaleType;
        public int imageRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(2, R.style.ExampleViewDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested here, before the dialog's content is attached, so the window has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.example_view_layout, null);
        closeButton = (IconFontTextView) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        imageWidth = AppStateCache.getInstance().getScreenWidth() - DensityUtil.dip2px(60);
        smallSpacing = DensityUtil.dip2px(10);
        mediumSpacing = DensityUtil.dip2px(15);
        contentLayout = (LinearLayout) view.findViewById(R.id.example_view);
        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast; a missing key or null list leaves the content empty.
            items = (List<ExampleItem>) args.getSerializable("examples");
            if (items != null) {
                populateExamples();
            }
        }
        return view;
    }

    private void populateExamples() {
        // Group of the last non-null item; null items are skipped before it is updated, so they
        // don't break a run of the same group.
        String lastGroup = null;
        for (int i = 0; i < items.size(); i++) {
            final ExampleItem item = items.get(i);
            // A null entry adds no views, and if it is the last entry, the trailing spacer is not
            // added either.
            if (item == null) {
                continue;
            }

            // separator line between groups
            if (i > 0 && lastGroup != null && StringUtils.isNotEmpty(item.group) && !lastGroup.equals(item.group)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = mediumSpacing;
                View line = new View(getActivity());
                line.setMinimumHeight(1);
                line.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                contentLayout.addView(line, layoutParams);
            }
            if (StringUtils.isNotEmpty(item.label)) {
                TextView label = new TextView(getActivity());
                label.setText(item.label);
                label.setPadding(0, 0, 0, smallSpacing);
                label.setTextColor(getResources().getColor(R.color.color_common_1));
                label.setTextSize(14);
                contentLayout.addView(label);
            }

            // This same params object is reused by the load task below when the remote bitmap
            // arrives, so sizes set here also apply then.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = mediumSpacing;
            final ImageView exampleImageView = new ImageView(getActivity());

            if (item.imageRes != 0) {
                // local images are shown at a 520:328 ratio
                layoutParams.width = imageWidth;
                // With imageWidth 1000 the height is 1000*328/520 = 630, integer division dropping
                // the fraction.
                layoutParams.height = imageWidth * 328 / 520;
                exampleImageView.setImageResource(item.imageRes);
            } else {
                // Without a local image a loading placeholder is shown until a remote bitmap, if
                // any, replaces it.
                exampleImageView.setImageResource(R.drawable.lu_loading_image_default);
            }
            if (item.scaleType == null) {
                exampleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                exampleImageView.setScaleType(item.scaleType);
            }
            if (StringUtils.isNotEmpty(item.imageUrl)) {
                AsyncTask<Void, Void, Bitmap> loadTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // A cached bitmap is reused only if its soft reference still holds it and
                        // it hasn't been recycled.
                        SoftReference<Bitmap> bmpReference = bitmapCache.get(item.imageUrl);
                        if (bmpReference != null && bmpReference.get() != null
                                && !bmpReference.get().isRecycled()) {
                            return bmpReference.get();
                        }
                        Bitmap bitmap = BitmapManager.getBitmapFromUrl(item.imageUrl);
                        if (bitmap != null) {
                            // Keeps the aspect ratio at the target width: a 400x300 bitmap with
                            // imageWidth 1000 becomes 1000x750.
                            int height = imageWidth * bitmap.getHeight() / bitmap.getWidth();
                            bitmap = BitmapManager.zoomBitmap(bitmap, imageWidth, height);
                            bitmapCache.put(item.imageUrl, new SoftReference<Bitmap>(bitmap));
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // On a failed download the placeholder or local image stays.
                        if (result != null) {
                            exampleImageView.setImageBitmap(result);
                            exampleImageView.setLayoutParams(layoutParams);
                        }
                    }
                };
                Void[] taskParams = new Void[0];
                // loadTask is always an AsyncTask, so the task is started through
                // NBSAsyncTaskInstrumentation.execute.
                if (!(loadTask instanceof AsyncTask)) {
                    loadTask.execute(taskParams);
                } else {
                    NBSAsyncTaskInstrumentation.execute(loadTask, taskParams);
                }
            }
            contentLayout.addView(exampleImageView, layoutParams);
            String[] notes = item.notes;
            if (notes != null && notes.length > 0) {
                for (int value = 0; value < notes.length; value++) {
                    TextView note = new TextView(getActivity());
                    note.setTextColor(getResources().getColor(R.color.color_strong_1));
                    note.setTextSize(12);
                    String title = notes[value];
                    note.setText(title);
                    // Non-last notes get half spacing and color_common_2; the last gets full
                    // spacing and color_strong_1, or color_common_2 when it is the only note. With
                    // three notes the first two use common_2 and the last strong_1.
                    if (value == notes.length - 1) {
                        note.setPadding(0, 0, 0, mediumSpacing);
                        if (value == 0) {
                            note.setTextColor(getResources().getColor(R.color.color_common_2));
                        } else {
                            note.setTextColor(getResources().getColor(R.color.color_strong_1));
                        }
                        contentLayout.addView(note);
                    } else {
                        note.setPadding(0, 0, 0, mediumSpacing / 2);
                        note.setTextColor(getResources().getColor(R.color.color_common_2));
                        contentLayout.addView(note);
                    }
                }
            }

            // Bottom spacer of twice the medium spacing after the final item.
            if (i == items.size() - 1) {
                View view = new View(getActivity());
                view.setMinimumHeight(mediumSpacing * 2);
                contentLayout.addView(view);
            }

            lastGroup = item.group;
        }
    }

    @Override
    public void onClick(View view) {
       NBSEventTraceEngine.onClickEventEnter(view,this);
        // The click handling sits between the NBSEventTraceEngine enter and exit calls, so those
        // calls bracket every click.
        if (R.id.btn_close == view.getId()) {
            dismiss();
        }
       NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        // Recycles each bitmap still held, empties the map and asks for a GC; an empty cache skips
        // all of this.
        if (bitmapCache != null && bitmapCache.size() > 0) {
            Iterator<SoftReference<Bitmap>> bitmapIterator = bitmapCache.values().iterator();
            while (bitmapIterator.hasNext()) {
                SoftReference<Bitmap> tmp = bitmapIterator.next();
                if (tmp != null && tmp.get() != null && !tmp.get().isRecycled()) {
                    tmp.get().recycle();
                }
            }
            bitmapCache.clear();
            System.gc();
        }
        super.onDestroy();
    }
}
