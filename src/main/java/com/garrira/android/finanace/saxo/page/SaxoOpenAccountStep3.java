/*
 * Drives the document-upload step. Clicks on example links show sample pictures, and a yes/no item
 * at key 31 switches which rows of the list are enabled. Image picks go through an
 * ImageUploadHelper that is created on first use; its upload callbacks write the server id and the
 * local path into the matching child item. Activity results are offered to that helper's selector
 * first, so the image flow can finish through this fragment.
 */
package com.garrira.android.finanace.saxo.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.finanace.saxo.page.item.SaxoBaseItem;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.ui.fragment.ExampleViewFragment;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传证件信息页面
 */
public class SaxoOpenAccountStep3 extends SaxoOpenAccountStep implements UploadImageView.PhotoPickerListener {

    public SaxoOpenAccountStep3() {
    }

    /**
     * Only clicks on the example link view are handled, and only for items 26 (ID card), 28 and
     * 29. The base handler is never called, so any other click does nothing.
     */
    @Override
    protected void onItemClick(View view, SaxoBaseItem from, Item itemData) {
        if (view.getId() == R.id.lay_example) {
            int key = itemData == null ? -1 : itemData.getKey();
            if (key == 26) {
                SaxoFlowHelper.trackEvent(getScreenName(), "example_scan", "type", "idcard");
                showExamples(buildIdCardExamples(), itemData);
            }
            if (key == 28) {
                SaxoFlowHelper.trackEvent(getScreenName(), "example_scan", "type", "passport");
                showExamples(null, itemData);
            }
            if (key == 29) {
                SaxoFlowHelper.trackEvent(getScreenName(), "example_scan", "type", "address");
                showExamples(null, itemData);
            }
        }
    }

    /**
     * With a sample list, the examples are shown in a dialog fragment; a null list gives a toast
     * naming the item's title instead.
     */
    private void showExamples(ArrayList<ExampleViewFragment.ExampleItem> examples, Item itemData) {
        if (examples != null) {
            ExampleViewFragment excample = new ExampleViewFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("examples", examples);
            excample.setArguments(bundle);
            excample.show(getActivity().getSupportFragmentManager(), excample.getClass().getName());
        } else {
            Toasts.showText(itemData.getTitle() + "的范例图片放哪里哟？");
        }
    }

    @Override
    public void onValueChanged(Item item, String value, boolean valueOrExtra) {
        // When item 31's value changes, "1" enables list items 1 to 3 and disables item 4, and any
        // other value does the reverse. This happens only when the list has at least 5 items. The
        // base class then stores the value and rechecks the button.
        if (valueOrExtra && item.getKey() == 31) {
            List<Item> items = itemList.getAdapter().getItems();
            boolean enabled = "1".equals(String.valueOf(item.getValue()));
            if (items != null && items.size() >= 5) {
                for (int i = 1; i <= 3; i++) {
                    items.get(i).setEnabled(enabled);
                }
                items.get(4).setEnabled(!enabled);
            }
        }
        super.onValueChanged(item, value, valueOrExtra);
    }

    /**
     * The image selector gets the first chance to consume a result; the default handling runs when
     * there is no helper or selector, or when the selector declines.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imageHelper == null || imageHelper.getSelector() == null || !imageHelper.getSelector().handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created in onPickRequested and recycled in onDestroy.
     */
    ImageUploadHelper imageHelper;

    @Override
    public void onPickRequested(RelativeLayout rel, UploadImageView.PickerCallback callback) {
        //获取图片处理完成后的onActivityResult是需要此fragment收取到相关事件才能继续
        if (imageHelper == null) {
            // The helper is bound to the target fragment, or else the parent fragment, or else
            // this page.
            Fragment fragment = getTargetFragment();
            if (fragment == null) {
                fragment = this.getParentFragment();
            }
            if (fragment == null) {
                fragment = this;
            }
            imageHelper = new ImageUploadHelper(fragment);

            //挂接图片上传以后的回调地址
            imageHelper.setListener(new ImageUploadHelper.UploadCallback() {
                @Override
                public void onUploadSuccess(String name, ImageUploadDataModel data) {
                    if (data != null && imageHelper != null) {
                        // The upload name carries the item key as digits; a name that does not
                        // parse gives -1, which matches no row.
                        int key = NumberUtils.parseInt(name, -1);
                        setItemValue(key, data.id, imageHelper.getCurrentPath());
                    }
                }

                @Override
                public void onUploadFailed(String name) {
                    int key = NumberUtils.parseInt(name, -1);
                    setItemValue(key, 0, null);
                }
            });
        }
        imageHelper.pickImage(rel, callback);
    }

    /**
     * Type 27 shares row 26 with type 26, and the child item is found by the image type itself. A
     * successful upload stores the id as the value and the local path as the extra; a failure,
     * reported as (0, null), clears both. Example: upload id 105 for type 27 sets child 27 of row
     * 26 to "105".
     */
    private void setItemValue(int imageType, int value, String path) {
        //27与26共用同一个列表项
        int viewKey = imageType == 27 ? 26 : imageType;
        View v = itemList == null ? null : itemList.findChildByItemId(viewKey);
        if (v != null && v.getTag() instanceof SaxoBaseItem) {
            SaxoBaseItem base = (SaxoBaseItem) v.getTag();
            Item child = base.data.findChild(imageType);
            if (child != null && child != null) {
                if (value != 0 || path != null) {
                    child.setValue(String.valueOf(value));
                    child.setExtra(path);
                } else {
                    child.setValue(null);
                    child.setExtra(null);
                }
            }
        }
    }

    //身份证正反面的例图
    public static ArrayList<ExampleViewFragment.ExampleItem> buildIdCardExamples() {
        ArrayList<ExampleViewFragment.ExampleItem> examples = new ArrayList<>(2);
        ExampleViewFragment.ExampleItem item1 = new ExampleViewFragment.ExampleItem();
        item1.label = "身份证正面:";
        item1.imageRes = R.drawable.id_card_front_side;
        item1.scaleType = ImageView.ScaleType.FIT_CENTER;
        examples.add(item1);

        ExampleViewFragment.ExampleItem item2 = new ExampleViewFragment.ExampleItem();
        item2.label = "身份证反面:";
        item2.imageRes = R.drawable.id_card_back_side;
        item2.scaleType = ImageView.ScaleType.FIT_CENTER;
        examples.add(item2);
        return examples;
    }

    /**
     * Frees the helper's bitmaps and drops it, so a later pick would have to create a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageHelper != null) {
            imageHelper.recycleBitmaps();
            imageHelper = null;
        }
    }

}
