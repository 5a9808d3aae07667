/*
 * Backs a ListView of consultants. getView recycles rows through a ViewHolder and loads the head
 * image with a default placeholder. It shows the name and up to three title and description lines
 * from detail.contents. It turns the item's numeric state into a status label, a text color and a
 * header status.
 */
package com.garrira.android.v2.app.consultant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.image.ImageDisplayer;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ConsultantDetailModel;
import com.garrira.android.v2.app.consultant.model.ConsultantItem;
import com.garrira.android.v2.app.myaccount.ui.widget.StatusHeaderView;

import java.util.List;

public class ConsultantAdapter extends BaseAdapter {

    class ViewHolder {
        StatusHeaderView headerImage;
        TextView nameText;

        TextView statusText;
        TextView specialtyText;
        TextView qualificationText;
        TextView experienceText;
    }

    private List<ConsultantItem> consultants;
    private LayoutInflater inflater;
    private Context context;

    public ConsultantAdapter(Context context, List<ConsultantItem> consultants) {
        this.context = context;
        this.consultants = consultants;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return consultants.size();
    }

    @Override
    public Object getItem(int position) {
        return consultants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if( convertView == null ){
            convertView = inflater.inflate(R.layout.finance_consultant_list_item, null);
            holder = new ViewHolder();
            holder.headerImage = (StatusHeaderView) convertView.findViewById(R.id.header_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);
            holder.specialtyText = (TextView) convertView.findViewById(R.id.specialty_tv);
            holder.qualificationText = (TextView) convertView.findViewById(R.id.qualification_tv);
            holder.experienceText = (TextView) convertView.findViewById(R.id.experience_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConsultantItem consultantItem = consultants.get(position);
        ImageDisplayer.with(holder.headerImage)
                      .holderImage(R.drawable.agent_default_icon)
                      .display(consultantItem.detail.headUrl);
        holder.nameText.setText(consultantItem.detail.agentName);
        // A non-null list is read at indexes 0, 1 and 2, so it must hold at least three entries. A
        // null list, or a null entry, leaves that TextView showing whatever the recycled row held
        // before.
        List<ConsultantDetailModel.Content> contents = consultantItem.detail.contents;
        if (contents != null) {
            if (contents.get(0) != null) {
                // Title and desc are joined with no separator.
                holder.specialtyText.setText(contents.get(0).title + contents.get(0).desc);
            }
            if (contents.get(1) != null) {
                holder.qualificationText.setText(contents.get(1).title + contents.get(1).desc);
            }
            if (contents.get(2) != null) {
                holder.experienceText.setText(contents.get(2).title + contents.get(2).desc);
            }
        }
        // Reset on every bind because only the default branch turns the mask on; otherwise a
        // recycled row would keep the mask.
        holder.headerImage.setNeedMask(false);
        // State 2 maps to header status 3 and state 3 to header status 1. Any other value maps to
        // header status 2 with the mask shown.
        switch (consultantItem.state) {
            case 2: // meeting
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_fc7946));
                holder.headerImage.setStatus(3);
                holder.statusText.setText("咨询中");
                break;
            case 3: // free
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_5eb87b));
                holder.headerImage.setStatus(1);
                holder.statusText.setText("空闲");
                break;
            default: // reserve
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_9dacb6));
                holder.headerImage.setStatus(2);
                holder.headerImage.setNeedMask(true);
                holder.statusText.setText("当前仅预约");
                break;
        }
        return convertView;
    }

}
