/*
 * Feeds the share popup's item views from a list of maps. Each map must hold "enable" as a
 * Boolean, and "icon" and "name" as resource ids that are resolved through JarResources. The
 * adapter type picks the icon size: SHARE_TYPE_SHARE uses the share width, and every other value
 * uses the other width. Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

import java.util.List;
import java.util.Map;

public class PAShareAdapter extends BaseAdapter {

    public static final int SHARE_TYPE_SHARE = 1;

    public static final int SHARE_TYPE_OTHER = 2;


    /**
     * Stays fixed for the adapter's lifetime, which lets reused rows keep the icon size set when
     * they were created.
     */
    private int shareType = -1;

    private List<Map<String, Object>> mapList;

    private Activity mActivity;


    public PAShareAdapter(Activity activity, List<Map<String, Object>> mapList, int type) {
        this.mapList = mapList;
        this.mActivity = activity;
        this.shareType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mapList == null ? 0 : mapList.size();
    }

    @Override
    public Object getItem(int index) {
        return mapList == null ? null : mapList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The icon is sized only when a row is first built; a recycled row keeps its size and
            // holder.
            convertView = JarResources.inflate(mActivity, R.layout.rym_shar_popwindow_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image);

            int width = 0;
            if (shareType == SHARE_TYPE_SHARE) {
                width = (int) JarResources.getResources().getDimension(R.dimen.rym_share_img_share_width);
            } else {
                width = (int) JarResources.getResources().getDimension(R.dimen.rym_share_img_other_width);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.gravity = Gravity.CENTER;

            viewHolder.iconView.setLayoutParams(params);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each value is cast and unboxed, so a missing key or a value of the wrong type throws
        // NullPointerException or ClassCastException.
        viewHolder.iconView.setEnabled((boolean) mapList.get(position).get("enable"));

        viewHolder.iconView.setImageDrawable(JarResources.getResources().getDrawable((int) mapList.get(position).get("icon")));
        viewHolder.labelView.setText(JarResources.getResources().getString((int) mapList.get(position).get("name")));

        return convertView;
    }

    /**
     * Caches the two child views so recycled rows skip the findViewById lookups.
     */
    final class ViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
