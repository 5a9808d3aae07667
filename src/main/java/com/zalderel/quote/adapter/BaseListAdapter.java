/*
 * Generic ListView adapter base that inflates one layout resource per row and reuses rows through
 * a holder stored in the view's tag. Subclasses look up their child views once in initViewHolder,
 * when a row is first inflated, and fill them for each position in bindViewHolder. setItems swaps
 * the whole backing list.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基类ListViewAdapter
 * 
 * 
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	private int layoutRes;// 布局文件
	protected List<T> items;// 数据集合
	int minIndex = 0;
	int maxIndex = 0;

	// 构造
	public BaseListAdapter(Context context, List<T> items, int layoutRes) {
		this.layoutRes = layoutRes;
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	// 根据位置得到对象
	@Override
	public T getItem(int position) {
		// Position must lie within 0 to getCount()-1.
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before its data arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created in the constructor from the given Context.
	 */
	protected LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// New rows are inflated with attachToRoot false so the parent's layout params apply; the
		// holder is created and initialized only here, and recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {

			convertView = inflater.inflate(layoutRes, parent, false);

			viewHolder = new ViewHolder(convertView);
			initViewHolder(viewHolder);
			// 绑定
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled rows, so bindViewHolder has to set every field it shows,
		// or old values carry over.
		bindViewHolder(viewHolder, position);
		return convertView;
	}

	/**
	 * 设置显示数据
	 * 
	 * @param items
	 */
	public void setItems(List<T> items) {
		// Replaces the list reference, not its contents, then redraws; later edits to the passed
		// list show only after another notifyDataSetChanged.
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * 绑定控件
	 * 
	 * @param viewHolder
	 */
	public  abstract void initViewHolder(ViewHolder viewHolder);

	/**
	 * 绑定数据
	 * 
	 * @param viewHolder
	 */
	public abstract void bindViewHolder(ViewHolder viewHolder, int position);

}
