/*
 * Lists signed broker accounts plus an "add broker" row, taking the view type from whether an item
 * carries a broker code or an account. For signed rows, updateView sets the account text by
 * channel and ticks the default account. It resolves the broker name and logo from
 * TradeUtils.getSecuUrlEntity by numeric code, falls back to a bound-broker lookup for the
 * ZHONGXIN channel, and otherwise shows a blank name with the default logo. Separator margins
 * depend on how close the row is to the end of the list.
 */
package com.garrira.android.stock.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.util.TextConcat;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

public class BrokerSignedAdapter extends ArrayListAdapter<BrokerSignedModel.BrokerSignedItem> {
    public BrokerSignedAdapter(Context context, List<BrokerSignedModel.BrokerSignedItem> list) {
        super(context, list);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Type 0 is a signed broker, type 1 is the "add broker" row.
    @Override
    public int getItemViewType(int position) {
        BrokerSignedModel.BrokerSignedItem item = items.get(position);
        // A null item, or one with neither code nor account, becomes the add row. An item with
        // only brokerAccount set is still type 0.
        return item != null && (!TextUtils.isEmpty(item.brokerCode) || !TextUtils.isEmpty(item.brokerAccount)) ? 0 : 1;
    }

    @Override
    protected View createView(int viewType, ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(viewType == 0 ? R.layout.list_stock_signed_broker : R.layout.list_stock_signed_add_broker, null);
    }

    @Override
    protected ViewHolder<BrokerSignedModel.BrokerSignedItem> createViewHolder(int viewType) {
        return new BrokerSignedViewHolder(viewType);
    }

    public class BrokerSignedViewHolder extends SeparatorAdapter<BrokerSignedModel.BrokerSignedItem> {
        public SimpleDraweeView logoView;
        public TextView nameView;
        public TextView accountView;
        public TextView checkView;

        public BrokerSignedViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        protected void initView(View view, int viewType) {
            super.initView(view, viewType);
            // Only the signed layout has a logo, so logoView stays null for add rows. updateView
            // touches the logo only for type 0. The other three lookups run for both layouts.
            if (viewType == 0) {
                logoView = (SimpleDraweeView) view.findViewById(R.id.iv_broker_image);
            }
            nameView = (TextView) view.findViewById(R.id.tv_broker_name);
            accountView = (TextView) view.findViewById(R.id.tv_broker_account);
            checkView = (TextView) view.findViewById(R.id.tv_broker_checker);
        }

        @Override
        protected void updateView(BrokerSignedModel.BrokerSignedItem item, boolean highLight) {
            // The whole binding block runs only when the checker view implements Checkable.
            // Otherwise the account, name and logo are left untouched.
            if (viewType == 0 && checkView instanceof Checkable) {
                // Only the JINZHENG channel shows a masked account. Other channels clear the text
                // so a recycled row does not keep a previous account.
                if ("JINZHENG".equals(item.channel))
                    accountView.setText(TradeUtils.maskString(item.brokerAccount, 2, 2, '*'));
                else
                    accountView.setText(null);
                ((Checkable) checkView).setChecked("1".equals(item.isDefault));

                // A missing or non-numeric broker code parses to the fallback 0 before the lookup.
                SecuUrlEntity securityInfo = TradeUtils.getSecuUrlEntity(NumberUtils.parseInt(item.brokerCode, 0));
                if (securityInfo == null) {
                    if ("ZHONGXIN".equals(item.channel)) {
                        BrokerBindModel.BrokerBindItem downloadedSecurityInfo = TradeUtils.findBindBroker(item);
                        // Name and logo are set only when the bound-broker lookup returns an item.
                        if (downloadedSecurityInfo != null) {
                            nameView.setText(downloadedSecurityInfo.brokerName);
                            ImageDisplayer.with(logoView).holderImage(R.drawable.img_broker_logo_default)
                                    .display(downloadedSecurityInfo.brokerLogo);
                        }
                    } else {
                        nameView.setText("");
                        ImageDisplayer.with(logoView).display(R.drawable.img_broker_logo_default);
                    }
                } else {
                    // The logo address is built by concatenating the entity's TRADE_URL and
                    // LOGO_URL.
                    nameView.setText(securityInfo.COMPANY_NAME);
                    ImageDisplayer.with(logoView).holderImage(R.drawable.img_broker_logo_default)
                            .display(TextConcat.concat(securityInfo.TRADE_URL, securityInfo.LOGO_URL));
                }
            }

            // With 4 rows, positions 0 and 1 pass 15dp, while positions 2 and 3, the last two
            // rows, pass 0.
            if (position < BrokerSignedAdapter.this.getCount() - 2) {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dipToPx(15.0F), 0);
            } else {
                setSeparatorMargins(ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
            }
        }
    }
}
