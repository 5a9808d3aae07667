/*
 * Feeds a GiftListView with gift package records from a shared GiftModel, in one of two layouts
 * chosen at construction. GIFT_SEND shows one sent record per row, while GIFT_HAVE packs two held
 * records into each row, so row r covers haveList indexes 2r and 2r+1. For GIFT_HAVE, getItem and
 * getItemId read the list view's isLeftTouch flag to decide which record of the pair a touch
 * means, so that flag must be set before they are called. release drops the context, model and
 * list view references.
 */
package com.garrira.android.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.account.PackageRecord;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;

public class GiftAdapter extends BaseAdapter {
  private GiftModel model;       //数据模型
  private GiftType type;
  private Context context;
  private GiftListView listView;
  private int itemWidth;

  public static enum GiftType {
    GIFT_SEND, GIFT_HAVE
  }

  public GiftAdapter(Context context, GiftModel model, GiftListView listView, GiftType type) {
    super();
    this.model = model;
    this.listView = listView;
    this.context = context;
    this.type = type;
    // Width of each of the three amount cells in a sent row: the screen width less eight 10dp
    // gaps, split three ways. If the screen is 1080px and dip2px gives 30 for 10dp, that is (1080
    // - 240) / 3 = 280px.
    itemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 10f) * 8) / 3;
  }

  @Override
  public int getCount() {
    if(model != null){
      if(type.equals(GiftType.GIFT_SEND) && model.sendList != null){
        return model.sendList.size();
      }else if(type.equals(GiftType.GIFT_HAVE) && model.haveList != null){
        // Rounds up so an odd last record still gets a row: 5 records give 2 + 1 = 3 rows.
        int count = model.haveList.size() / 2 +  model.haveList.size() % 2;
        Logger.debug("gift", "gift count:" + count);
        return count;
      }
    }
    return 0;
  }

  @Override
  public Object getItem(int position) {
    Logger.debug("gift", "gift list getItem position:" + position);
    if(model != null){
      if(type.equals(GiftType.GIFT_SEND) && model.sendList != null){
        return model.sendList.get(position);
      }else if(type.equals(GiftType.GIFT_HAVE) && model.haveList != null){
        // Row 1 resolves to index 2 when the left half was touched and to index 3 otherwise.
        int itemPosition = listView.isLeftTouch ? 0 : 1;
        return model.haveList.get(itemPosition + position * 2);
      }
    }
    return 0;
  }

  @Override
  public long getItemId(int position) {
    if(model != null){
      if(type.equals(GiftType.GIFT_SEND) && model.sendList != null){
        return position;
      }else if(type.equals(GiftType.GIFT_HAVE) && model.haveList != null){
        // Uses the same index rule as getItem, so onItemClick in GiftListLayout can use this id
        // directly as a haveList index.
        return (listView.isLeftTouch ? 0 : 1) + position * 2;
      }
    }
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Logger.debug("gift", "gift list getView position:" + position);
    ViewHolder holder = null;



    // A recycled row already carries its ViewHolder as a tag, so only new rows are inflated and
    // have their child views looked up.
    if (convertView != null){
      holder = (ViewHolder) convertView.getTag();
    }else if(type == GiftType.GIFT_SEND){
      convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_gift_send, null);
      CouponTextUtils.setCouponText(context,R.string.text_invest_coupon ,convertView.findViewById(R.id.cash_txt2));
      holder = new ViewHolder();
      holder.packageCode = (TextView) convertView.findViewById(R.id.package_code);
      holder.sendDate = (TextView) convertView.findViewById(R.id.send_date);
      holder.cashText = (TextView) convertView.findViewById(R.id.cash);
      holder.coinText = (TextView) convertView.findViewById(R.id.coin);
      holder.lumiText = (TextView) convertView.findViewById(R.id.lumi);
      holder.validDate = (TextView) convertView.findViewById(R.id.valid_date);

      // The three amount cells get the precomputed itemWidth, so each takes a third of the space
      // left after the gaps.
      View cashItemLay = convertView.findViewById(R.id.cash_item);
      cashItemLay.getLayoutParams().width = itemWidth;
      View coinItemLay = convertView.findViewById(R.id.coin_item);
      coinItemLay.getLayoutParams().width = itemWidth;
      View lumiItemLay = convertView.findViewById(R.id.lumi_item);
      lumiItemLay.getLayoutParams().width =  itemWidth;

      convertView.setTag(holder);
    }else if(type == GiftType.GIFT_HAVE){
      convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_gift_have, null);
      holder = new ViewHolder();
      holder.leftView = convertView.findViewById(R.id.left);
      holder.rightView = convertView.findViewById(R.id.right);
      convertView.setTag(holder);
    }

    if(model != null && holder != null){
      if(type == GiftType.GIFT_SEND){
        if(model.sendList != null && position < model.sendList.size()){
          convertView.setVisibility(View.VISIBLE);
          PackageRecord item = model.sendList.get(position);

          String sendDate = item.dealDate;
          if(sendDate != null){
            // Keeps only the text before the first space, so a value "A B" is shown as "A"; a
            // value with no space is shown whole.
            int index = sendDate.indexOf(" ");
            if(index != -1){
              sendDate = sendDate.substring(0, index);
            }
          }

          holder.sendDate.setText(sendDate + "发出");
          String validDate = item.expiredDate;

          if(validDate != null){
            int index = validDate.indexOf(" ");
            if(index != -1){
              validDate = validDate.substring(0, index);
            }
          }

          holder.validDate.setText(validDate + "到期");
          holder.packageCode.setText("编号：" + item.packageCode);

          holder.cashText.setText(NumberUtils.formatOneDecimal(Long.valueOf(item.cashAmount)));
          holder.coinText.setText(NumberUtils.formatOneDecimal(Long.valueOf(item.coinAmount)));
          holder.lumiText.setText(NumberUtils.formatOneDecimal(Long.valueOf(item.lumiAmount)));
        }
      }else if(type == GiftType.GIFT_HAVE){
        if(model.haveList != null && position < model.haveList.size()){
          convertView.setVisibility(View.VISIBLE);

          // The left slot holds the first record of this row's pair; the right slot is filled only
          // while index + 1 is still inside the list.
          int index = position * 2;

          PackageRecord leftItem = model.haveList.get(index);
          PackageRecord rightItem = null;

          if(index + 1 < model.haveList.size()){
            rightItem = model.haveList.get(index + 1);
          }

          bindItem(holder.leftView, leftItem, index);
          bindItem(holder.rightView, rightItem, index + 1);
        }
      }
    }
    return convertView;
  }

  static class ViewHolder {
    View leftView;
    View rightView;

    TextView packageCode;
    TextView sendDate;
    TextView cashText;
    TextView coinText;
    TextView lumiText;
    TextView validDate;
  }

  /**
   * Shows one record in one half of a paired row; a null record hides that half with INVISIBLE,
   * which keeps its layout space. Only views that are GiftRowItemView instances get bound to the
   * record.
   */
  private void bindItem(View view, PackageRecord record, int index){
    if(record != null){
      view.setVisibility(View.VISIBLE);

      if(view instanceof GiftRowItemView){
        GiftRowItemView item = (GiftRowItemView) view;
        item.bindView(view, record, index);

      }

    }else {
      view.setVisibility(View.INVISIBLE);
      Logger.debug("gift", "gift position invisible view = null");
    }
  }

  /**
   * After this call the adapter reports zero rows, because getCount returns 0 when the model is
   * null.
   */
  public void release(){
    context = null;
    model = null;
    listView = null;
  }
}
