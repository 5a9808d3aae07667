/*
 * Base for fragments that collect document photos through a set of UploadImageView widgets sharing
 * one ImageUploadHelper. A subclass supplies per-index sizes, items and labels, then calls
 * initUploadImageViews or bindUploadViews. That call wires each view's pick request to the helper,
 * records upload results in uploadedImageIds, and calls onUploadChanged after each change.
 * Activity results go to the helper's selector, and the helper's bitmaps are recycled in
 * onDestroy. showExamples and showExampleList open an ExampleViewFragment with a list of example
 * items.
 */
package com.garrira.android.v2.app.user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.ui.fragment.ExampleViewFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class UploadDocBaseFragment<T> extends GarriraBaseUIFragment {

    /**
     * Maps an upload name to the id string of its uploaded image; a failure removes the entry.
     */
    protected HashMap<String, String> uploadedImageIds = new HashMap<String, String>();

    protected ArrayList<UploadImageView> uploadViews;

    /**
     * Created in bindUploadViews only when the view list is non-empty, so it can still be null in
     * onActivityResult and onDestroy.
     */
    protected ImageUploadHelper photoHelper;

    /**
     * Read by showExamples; nothing here assigns it, so it stays null until a subclass sets it.
     */
    protected List<ExampleViewFragment.ExampleItem> examples = null;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {

    }

    protected String getImageName(int pos) {
        return null;
    }

    protected abstract List<UploadImageView.ImageItem> getUploadItems(final int position);

    protected abstract void onUploadChanged();

    protected abstract int[] getImageSize(int position);

    protected void initUploadImageViews(List<UploadImageView> views, int largeImageIndex) {
        // Copies the caller's list into a new ArrayList, so later changes to the caller's list do
        // not reach uploadViews.
        bindUploadViews(new ArrayList<UploadImageView>(views), largeImageIndex);
    }

    protected void bindUploadViews(ArrayList<UploadImageView> views, final int largeImageIndex) {
        if (views == null || views.size() == 0) {
            return;
        }
        uploadViews = views;
        for (int i = 0; i < views.size(); i++) {
            final UploadImageView view = views.get(i);
            view.setImageSize(getImageSize(i));
            view.setImageItems(getUploadItems(i));
            view.setBottomTip(getImageName(i));
            // The index tag lets the listener compare each view with largeImageIndex.
            view.setTag(i);
            view.setPhotoPickerListener(new UploadImageView.PhotoPickerListener() {

                @Override
                public void onPickRequested(RelativeLayout layout, UploadImageView.PickerCallback callback) {
                    if ((Integer) view.getTag() == largeImageIndex) {
                        // The view at largeImageIndex is picked with a 1680 by 1680 size; the
                        // other views use the helper's default pick.
                        photoHelper.pickImage(layout, 1680, 1680, callback);
                    } else {
                        photoHelper.pickImage(layout, callback);
                    }
                }
            });
        }
        // The listeners use the helper only when a pick happens, so creating it after the loop is
        // still in time.
        if (photoHelper == null) {
            photoHelper = new ImageUploadHelper(this);
        }
        photoHelper.setListener(new ImageUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(String name, ImageUploadDataModel uploadResult) {
                // A null result leaves the map unchanged and does not notify the subclass.
                if (uploadResult != null) {
                    uploadedImageIds.put(name, uploadResult.id + "");
                    Logger.debug("bandit", name + ":" + uploadResult.id);
                    onUploadChanged();
                }
            }

            @Override
            public void onUploadFailed(String tag) {
                // onUploadChanged fires only if an id for that tag had been stored.
                if (uploadedImageIds.containsKey(tag)) {
                    uploadedImageIds.remove(tag);
                    onUploadChanged();
                }
            }
        });
    }

    protected abstract List<ExampleViewFragment.ExampleItem> buildExamples(List<T> data, String headerLabel);

    protected void showExamples() {
        if (examples == null || examples.size() == 0) {
            return;
        }
        ExampleViewFragment exampleFragment = new ExampleViewFragment();
        Bundle bundle = new Bundle();
        // The cast needs an ArrayList at runtime; any other List type would throw
        // ClassCastException here.
        bundle.putSerializable("examples", (ArrayList<ExampleViewFragment.ExampleItem>) examples);
        exampleFragment.setArguments(bundle);
        exampleFragment.show(getActivity().getSupportFragmentManager(), exampleFragment.getClass().getName());
    }

    protected void showExampleList(List<ExampleViewFragment.ExampleItem> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        ExampleViewFragment exampleFragment = new ExampleViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("examples", (ArrayList<ExampleViewFragment.ExampleItem>) data);
        exampleFragment.setArguments(bundle);
        exampleFragment.show(getActivity().getSupportFragmentManager(), exampleFragment.getClass().getName());
    }

    @Override
    public void onDestroy() {
        if (photoHelper != null) {
            photoHelper.recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoHelper != null && photoHelper.getSelector() != null) {
            photoHelper.getSelector().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
