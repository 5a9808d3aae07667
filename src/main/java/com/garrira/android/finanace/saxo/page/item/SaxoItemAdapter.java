/*
 * Adapter for the form list. Each Item's type picks both the row layout and the holder class, so
 * createView and createHolder must keep the same mapping. Types 3 and 4 share the select row, 1 is
 * an EditItem, 2 a DoubleEditItem, 5 the file upload, 6 the protocol check and 7 the question
 * toggle. Any other type falls back to the category layout with an EmptyHintItem. The shared click
 * listener goes to every holder that accepts one.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SaxoItemAdapter extends HolderListAdapter<Item> {

	View.OnClickListener clickListener = null;
	/**
	 * Held weakly so that the adapter does not keep the fragment alive.
	 */
	WeakReference<Fragment> fragmentRef = null;
	
	public SaxoItemAdapter(Fragment fragment, List<Item> list, View.OnClickListener clickListener) {
		super(fragment.getActivity(), list);
		this.clickListener = clickListener;
		this.fragmentRef = new WeakReference<Fragment>(fragment);
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	@Override
	protected View createView(int viewType, ViewGroup parent, LayoutInflater inflater) {
        if(viewType == 3 || viewType == 4) {
        	return inflater.inflate(R.layout.saxo_openaccount_item_select_list, parent, false);
        } else if(viewType == 1){
        	return inflater.inflate(R.layout.saxo_openaccount_item_edit, parent, false);
        } else if(viewType == 2){
        	return inflater.inflate(R.layout.saxo_openaccount_item_phone, parent, false);
        } else if(viewType == 5){
        	return inflater.inflate(R.layout.saxo_openaccount_item_file, parent, false);
        } else if(viewType == 6){
        	return inflater.inflate(R.layout.saxo_openaccount_check_protocal, parent, false);
        } else if(viewType == 7){
        	return inflater.inflate(R.layout.saxo_openaccount_check_political, parent, false);
        }
        return inflater.inflate(R.layout.saxo_openaccount_item_category, parent, false);
        
	}

	@Override
	protected ViewHolder<Item> createHolder(int viewType) {
        if (viewType == 1) {
            return new EditItem(viewType);
        }
        
        if (viewType == 2) {
            return new DoubleEditItem(viewType);
        }
        
        if (viewType == 3 || viewType == 4) {
            return new SaxoSelectItem(viewType, clickListener);
        }
        
        // The upload row gets a picker listener only when the fragment is still reachable and
        // implements PhotoPickerListener; otherwise it gets null.
        if (viewType == 5) {
        	UploadImageView.PhotoPickerListener pickerListener = 
        			fragmentRef != null && fragmentRef.get() instanceof UploadImageView.PhotoPickerListener?
        					(UploadImageView.PhotoPickerListener)fragmentRef.get() : null;
        	return new SaxoFileItem(viewType, clickListener, pickerListener);
        }
        if(viewType == 6) {
        	return new SaxoProtocolItem(viewType, clickListener);
        }
        if(viewType == 7) {
        	return new SaxoQuestionItem(viewType, clickListener);
        }
        return new EmptyHintItem(viewType);
	}

}
