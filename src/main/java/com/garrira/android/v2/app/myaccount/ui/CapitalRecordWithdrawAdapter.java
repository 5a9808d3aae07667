/*
 * ListView adapter that renders withdrawal records. Each row shows the creation time, the
 * withdrawal status, the amount as a negative two-decimal number, and the bank name with the
 * card's last four digits. Recycled views keep their child views in a holder stored as the view
 * tag, and the status color type picks the text colors. Each row's bottom divider depends on
 * whether a non-null record follows it. setData swaps in a new list and appendData adds to the
 * current one; neither calls notifyDataSetChanged.
 */
package com.garrira.android.v2.app.myaccount.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordWithdrawJsonModelV2;

import java.util.List;

public class CapitalRecordWithdrawAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so appendData writes into the list the caller passed in.
	 */
	private List<CapitalRecordWithdrawJsonModelV2.DataBean> dataList;

	public CapitalRecordWithdrawAdapter(Context context, List<CapitalRecordWithdrawJsonModelV2.DataBean> dataList){
		this.context=context;
		this.dataList=dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		WithdrawItemViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			view= LayoutInflater.from(context).inflate(R.layout.capital_record_charge_withdraw_list_item,null);
			holder = new WithdrawItemViewHolder();

			holder.createdAtText=(TextView)view.findViewById(R.id.txt_1_1);
			holder.statusText=(TextView)view.findViewById(R.id.txt_1_2);
			holder.amountText=(TextView)view.findViewById(R.id.txt_1_3);
			holder.bankText=(TextView)view.findViewById(R.id.txt_2_1);
			holder.unitText=(TextView)view.findViewById(R.id.txt_unit);

			holder.dividerView = view.findViewById(R.id.divider_bottom_withdraw);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (WithdrawItemViewHolder) view.getTag();
		}

		CapitalRecordWithdrawJsonModelV2.DataBean dataBean=dataList.get(position);
		String statusColorType=dataBean.getStatusColorType();

		//底部分隔线
		CapitalRecordWithdrawJsonModelV2.DataBean dataNextBean=null;
		//先判断 position+1而不是position，因为position=0表示list中的第一个元素，此时所取的是list中的第二个元素
		if (position + 1 < dataList.size() && dataList.get(position + 1) != null) {
			dataNextBean =  dataList.get(position + 1);
		}
		// Example with three records: positions 0 and 1 have a next record and get a divider inset
		// 15dp on the left, while position 2, the last, gets a full-width divider. A null next
		// record also counts as the end. Both cases use a 1dp height and a 10dp top margin.
		if (dataNextBean == null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(1.0f));
			layoutParams.setMargins(0,DensityUtil.dpToPx(10.0f),0,0);
			holder.dividerView.setLayoutParams(layoutParams);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(1.0f));
			layoutParams.setMargins(DensityUtil.dpToPx(15.0f),DensityUtil.dpToPx(10.0f),0,0);
			holder.dividerView.setLayoutParams(layoutParams);
		}

		holder.createdAtText.setText(dataBean.getCreatedAt());
		holder.statusText.setText(dataBean.getWithdrawStatus());

		// Formatted with 2 decimal places; the minus sign is prepended to the formatted text
		// rather than coming from the value.
		String withdrawAmount=NumberUtils.getFormatter(2, true, true, true).format(dataBean.getWithdrawAmount());
		holder.amountText.setText("-"+withdrawAmount);

		// String concatenation turns a null bank name or null digits into the text "null".
		holder.bankText.setText(dataBean.getBankName() + "(尾号" + dataBean.getBankCardNoLast4Bit() + ")");

		// Color types "0", "1" and "2" set the status, amount and unit colors. Any other value
		// sets no color, so a recycled row keeps the colors it had last.
		if ("0".equals(statusColorType)) {
			holder.statusText.setTextColor(Color.parseColor("#fc7946"));
			holder.amountText.setTextColor(Color.parseColor("#13334d"));
			holder.unitText.setTextColor(Color.parseColor("#13334d"));
		} else if ("1".equals(statusColorType)) {
			holder.statusText.setTextColor(Color.parseColor("#9dacb6"));
			holder.amountText.setTextColor(Color.parseColor("#13334d"));
			holder.unitText.setTextColor(Color.parseColor("#13334d"));
		} else if ("2".equals(statusColorType)) {
			holder.statusText.setTextColor(Color.parseColor("#9dacb6"));
			holder.amountText.setTextColor(Color.parseColor("#9dacb6"));
			holder.unitText.setTextColor(Color.parseColor("#9dacb6"));
		}
		return view;
	}


	/**
	 * Replaces the list reference; the view refreshes only when the caller notifies the adapter.
	 */
	public void setData(List<CapitalRecordWithdrawJsonModelV2.DataBean> dataList) {
		this.dataList=dataList;
	}

	/**
	 * Adds into whichever list was passed last, through the constructor or setData.
	 */
	public void appendData(List<CapitalRecordWithdrawJsonModelV2.DataBean> dataList) {
		this.dataList.addAll(dataList);
	}


	/**
	 * Caches a row's child views, so getView looks them up once per inflated row.
	 */
	private static class WithdrawItemViewHolder{
		TextView createdAtText;//申请时间
		TextView statusText;//提现状态
		TextView amountText;//提现金额
		TextView unitText;//金额单位
		TextView bankText;//银行卡信息

		View dividerView;//底部分隔线
	}
}
