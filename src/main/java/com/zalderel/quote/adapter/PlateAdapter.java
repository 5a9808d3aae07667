/*
 * Adapter for a grid of sector cells, each showing the sector's name and change together with its
 * leading stock's name, price and change. The MarketEntity values are strings and are formatted
 * through QuoteFormat, and the sector change text is also colored by its sign. setPlates replaces
 * the backing list and refreshes the grid.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.util.QuoteFormat;

import java.util.List;

public class PlateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<MarketEntity> plates;

    public PlateAdapter(Context context, List<MarketEntity> plates) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.plates = plates;
    }

    public void setPlates(List<MarketEntity> plates) {
        this.plates = plates;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The list must not be null, because its size is read without a check.
        return plates.size();
    }


    @Override
    public Object getItem(int i) {
        return plates.get(i);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlateViewHolder plateViewHolder;

        if (view == null) {
            plateViewHolder = new PlateViewHolder();
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            view = inflater.inflate(R.layout.kwl_industry_plate_grid_item, null);
            plateViewHolder.plateNameView = (TextView) view.findViewById(R.id.tv_plate_name);
            plateViewHolder.plateRatioView = (TextView) view.findViewById(R.id.tv_plate_ratio);
            plateViewHolder.leadNameView = (TextView) view.findViewById(R.id.tv_lead_name);
            plateViewHolder.leadPriceView = (TextView) view.findViewById(R.id.tv_lead_price);
            plateViewHolder.leadRatioView = (TextView) view.findViewById(R.id.tv_lead_ratio);

            // The holder goes into the tag so findViewById runs only once for each cell view.
            view.setTag(plateViewHolder);
        } else {
            plateViewHolder = (PlateViewHolder) view.getTag();
        }
        // Every text field is rewritten on each bind, which keeps recycled cells from showing
        // values from another position.
        plateViewHolder.plateNameView.setText(plates.get(i).getSECU_NAME());
        plateViewHolder.leadNameView.setText(plates.get(i).getLEDSCR_NM());
        // Both change values go through formatVolume, while the leader price uses formatPrice.
        plateViewHolder.plateRatioView.setText(QuoteFormat.formatVolume(plates.get(i).getRISE_LMT()));
        plateViewHolder.leadPriceView.setText(QuoteFormat.formatPrice(plates.get(i).getLEDLTST_PRICE()));
        plateViewHolder.leadRatioView.setText(QuoteFormat.formatVolume(plates.get(i).getLEDRISE_LMT()));
        // The sector change string is parsed again for its color; a non-numeric value throws
        // NumberFormatException and a null one throws NullPointerException. Only the sector change
        // is colored, not the leader's.
        int colorId = QuoteFormat.signColor(Double.parseDouble(plates.get(i).getRISE_LMT()));
        plateViewHolder.plateRatioView.setTextColor(colorId);
        return view;
    }

    class PlateViewHolder {
        TextView plateNameView;
        TextView plateRatioView;
        TextView leadNameView;
        TextView leadPriceView;
        TextView leadRatioView;
    }
}
