/*
 * Form row for uploading images. It shows the title and an optional hint, and it routes taps on
 * the example area to the shared click listener. On the holder's first update it fills the
 * UploadImageView with one slot for the item and, if present, one for child 27. A slot whose value
 * and extra URL are both non-blank has the image at that URL displayed into the matching cell,
 * found by the tag "imageView" plus the item key. The picker listener is dropped after that first
 * bind because only bindImages uses it.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;

import java.util.ArrayList;
import java.util.List;

public class SaxoFileItem extends SaxoBaseItem {

	TextView hint;
	UploadImageView imageView;
	View.OnClickListener onClickListener;
	UploadImageView.PhotoPickerListener pickerListener;

	public SaxoFileItem(int type, View.OnClickListener listener, UploadImageView.PhotoPickerListener pickerListener) {
		super(type);
		this.onClickListener = listener;
		this.pickerListener = pickerListener;
	}
	
	@Override
	protected void initView(View view, int position) {
		super.initView(view, position);
		hint = (TextView) view.findViewById(R.id.saxo_item_hint);
		View tagView = view.findViewById(R.id.lay_example);
		// The view's tag carries this holder, so the shared listener receives the row along with
		// the tap.
		tagView.setTag(this);
		tagView.setOnClickListener(onClickListener);
		imageView = (UploadImageView) view.findViewById(R.id.upload_image_view);
	}
	
	protected void bindImages(UploadImageView uploadImageView, Item dataItem) {
		// Each image is half of the screen width after 45dp is taken off, with a 137:120 aspect. A
		// 1080px screen at density 3 gives (1080 - 135) / 2 = 472 wide and 472 * 120 / 137 = 413
		// tall.
		int width = (AppStateCache.getInstance().getScreenWidth()
				- DensityUtil.dp2px(45.0F)) / 2;
		uploadImageView.setImageSize(new int[] { width, width * 120 / 137 });
		uploadImageView.setImageItems(buildImageItems(dataItem));
		uploadImageView.setBottomTip((String) null);
		uploadImageView.setPhotoPickerListener(pickerListener);
		
		String xUrl;
		int xId;
		boolean xValid;
		xId = dataItem.getKey();
		xUrl = dataItem.getExtra();
		xValid = (!StringUtils.isBlank(dataItem.getValue()) && !StringUtils.isBlank(xUrl));
		String sUrl;
		boolean sValid;
		int sId;
		Item siItem = dataItem.findChild(27);
		if(siItem == null) {
			sId = 0;
			sUrl = null;
			sValid = false;
		} else {
			sId = siItem.getKey();
			sUrl = siItem.getExtra();
			sValid = (!StringUtils.isBlank(siItem.getValue()) && !StringUtils.isBlank(sUrl));
		}
		// The helper is built without a fragment, and only when at least one slot is filled.
		if(xValid || sValid) {
			ImageUploadHelper helper = new ImageUploadHelper((Fragment) null);
			UploadImageView.PickerCallback pickerCallback = uploadImageView.getPickerCallback();
			if(xValid) {
				helper.displayImage(xUrl, findItemLayout(uploadImageView, xId), 0, 0, pickerCallback);
			}
			if(sValid) {
				helper.displayImage(sUrl, findItemLayout(uploadImageView, sId), 0, 0, pickerCallback);
			}
		}
	}
	
	/**
	 * Returns the tagged view when it is a RelativeLayout, otherwise its parent when that is a
	 * RelativeLayout, otherwise null.
	 */
	private RelativeLayout findItemLayout(UploadImageView view, int id) {
		View findView = view.findViewWithTag("imageView" + id);
		if(findView instanceof RelativeLayout) {
			return (RelativeLayout) findView;
		} else if(findView != null && findView.getParent() instanceof RelativeLayout) {
			return (RelativeLayout)findView.getParent();
		}
		return null;
	}
	
	protected List<UploadImageView.ImageItem> buildImageItems(Item dataItem) {
		List<UploadImageView.ImageItem> list = new ArrayList<UploadImageView.ImageItem>();
		list.add(new UploadImageView.ImageItem(String.valueOf(dataItem.takeTempExtra(true)), 
				String.valueOf(dataItem.getKey())));
		Item toAdd = dataItem.findChild(27);
		if(toAdd != null) {
			list.add(new UploadImageView.ImageItem(String.valueOf(toAdd.takeTempExtra(true)), 
					String.valueOf(toAdd.getKey())));
		}
		return list;
	}
	
	@Override
	protected void updateView(Item item, boolean changed) {
		super.updateView(item, changed);
		if(item == null) return;
		if(hint != null) {
			CharSequence tipText = item.getHint();
			if(StringUtils.isBlank(tipText)) {
				hint.setVisibility(View.GONE);
			} else {
				hint.setText(tipText);
				hint.setVisibility(View.VISIBLE);
			}
		}
		// Images are bound only on this holder's first update; later updates refresh only the
		// title and the hint.
		if(firstBind) {
			firstBind = false;
			bindImages(imageView, item);
			pickerListener = null;
		}
	}

}
