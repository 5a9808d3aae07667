/*
 * Lists group investment products. Each row shows a styled rate block, a name with an optional
 * promotion icon, a recommend reason and, for temporarily sold-out items, a status stamp. getView
 * reuses rows through a tag holder and builds the rate text as one spannable with parts at
 * different sizes. It sizes the name so that name plus icon fits a width computed once from the
 * screen. It also sets a click listener that opens the item's link and records a tracking event,
 * unless the item is sold out or has no link.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestListJsonDataModel;
import com.garrira.android.v2.app.finance.ui.widget.RoateFrame;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.List;

public class GroupInvestAdapter extends BaseAdapter{
    private List<GroupInvestListJsonDataModel.Data> data;
    private Context context;
    /**
     * Maximum width in pixels for the name plus the promotion icon; despite its name it is not
     * applied as view padding.
     */
    private int padding = 0;
    private String cuIcon;

    public GroupInvestAdapter(Context context, List<GroupInvestListJsonDataModel.Data> data) {
        this.context = context;
        this.data = data;
        // Half the screen width minus 28 dp, e.g. a 1080 px screen at density 3 gives 540 - 84 =
        // 456 px.
        this.padding = AppStateCache.getInstance().getScreenWidth() / 2 - DensityUtil.dp2px(28);
        // Glyph text of the promotion icon, measured with the icon view's paint to reserve room
        // beside the name.
        this.cuIcon = context.getResources().getString(R.string.icon_cu);
    }

    @Override
    public int getCount() {
        // Requires a non-null list; the row count is its size.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; rows read the data list directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupInvestViewHolder holder = null;
        // A new row is inflated and its child views cached in a holder stored as the tag; recycled
        // rows reuse that holder instead of looking views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_group_invest_item, null);
            holder = new GroupInvestViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.left_layout);
            holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
            holder.cuIconView = (IconFontTextView) convertView.findViewById(R.id.icon_cu);
            holder.recommendReason = (TextView) convertView.findViewById(R.id.recommend_reason);
            holder.statusLayout = (RoateFrame) convertView.findViewById(R.id.product_status_layout);
            holder.status = (TextView) convertView.findViewById(R.id.product_status);
            convertView.setTag(holder);
        } else {
            holder = (GroupInvestViewHolder) convertView.getTag();
        }
        final GroupInvestListJsonDataModel.Data item = data.get(position);
        // For a null entry nothing is bound, and the view is returned as it is.
        if (item != null) {
            int titleColor = R.color.color_strong_1;
            // The sold-out match ignores case. A sold-out item shows the stamp with statusDesc and
            // switches the rate text to the common grey. Other items hide the stamp, so a recycled
            // row does not keep it.
            if ("TEMPORARY_SOLD_OUT".equalsIgnoreCase(item.status)) {
                //临时售罄，显示状态戳
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.status.setText(item.statusDesc);
                titleColor = R.color.color_common_2;
            } else {
                holder.statusLayout.setVisibility(View.GONE);
                titleColor = R.color.color_strong_1;
            }
            // Rate block order: prefix at size 16, then the rate, then a newline and
            // interestRateDesc at size 10 in the common grey.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String prefix = item.interestRateDisplayPrefix;
            FinanceUtils.appendColoredText(context, stringBuilder, prefix, titleColor, 16);
            String rate = item.interestRateDisplay;
            if(StringUtils.isNotEmpty(rate)){
                // A range like "5.5~7.2" splits into two rates joined by an empty size-28 span. A
                // string without exactly two non-trailing parts, such as "5.5" or "1~2~3", is
                // passed whole as a single rate.
                String[] rates = rate.split("~");
                if(rates != null && rates.length == 2){
                    appendInterestRate(stringBuilder, rates[0], titleColor);
                    FinanceUtils.appendColoredText(context, stringBuilder, "", titleColor, 28);
                    appendInterestRate(stringBuilder, rates[1], titleColor);
                }else{
                    appendInterestRate(stringBuilder, rate, titleColor);
                }
            }
            stringBuilder.append("\n");
            String title = item.interestRateDesc;
            FinanceUtils.appendColoredText(context, stringBuilder, title, R.color.color_common_2, 10);
            holder.title.setText(stringBuilder);
            //name&cu icon
            boolean hasCUIcon = "1".equals(item.isCuxiao);
            // Name and icon are measured with their own paints. If together they exceed padding,
            // the name width becomes padding minus icon width; otherwise it becomes exactly the
            // name's measured width. E.g. padding 456, name 420 and icon 48 give 468 > 456, so the
            // name is set to 408 px.
            if (hasCUIcon) {
                TextPaint tp = holder.displayName.getPaint();
                TextPaint ip = holder.cuIconView.getPaint();
                int nameWidth = (int) tp.measureText(item.displayName);
                int iconWidth = (int) ip.measureText(cuIcon);
                if(nameWidth + iconWidth > padding){
                    holder.displayName.setWidth(padding - iconWidth);
                }else{
                    holder.displayName.setWidth(nameWidth);
                }
                holder.displayName.setText(item.displayName);
                holder.cuIconView.setVisibility(View.VISIBLE);
            } else {
                // Without the icon the name may use the whole padding width.
                holder.displayName.setWidth(padding);
                holder.displayName.setText(item.displayName);
                holder.cuIconView.setVisibility(View.GONE);
            }
            holder.recommendReason.setText(item.recommendReason);

            // A new listener is set on every bind, so a recycled row's click always refers to the
            // item and position bound last.
            convertView.setOnClickListener(new View.OnClickListener(

            ) {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the handler body for the click-tracing
                    // library.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Clicks do nothing for sold-out items or an empty link; otherwise the link
                    // opens from an activity context, and the product id is tracked with its list
                    // position.
                    if (!"TEMPORARY_SOLD_OUT".equalsIgnoreCase(item.status) && StringUtils.isNotEmpty(item.link)){
                        JumpRouter.openLink(GarriraUtils.findActivityContext(context, 20), item.link);
                        TrackingHelper.trackAddressByProduct("", "product", item.id, String.valueOf(position));
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        return convertView;
    }

    /**
     * The rate splits only when it has exactly one dot with text after it. For example, "6.85" is
     * appended as "6" at size 28 followed by "85" at size 16. "6", "6." or "1.2.3" are appended
     * whole at size 16.
     */
    private void appendInterestRate(SpannableStringBuilder stringBuilder, String rate, int titleColor){
        String[] rates = rate.split("\\.");
        if(rates != null && rates.length == 2){
            FinanceUtils.appendColoredText(context, stringBuilder, rates[0], titleColor, 28);
            FinanceUtils.appendColoredText(context, stringBuilder, "" + rates[1], titleColor, 16);
        }else{
            FinanceUtils.appendColoredText(context, stringBuilder, rate, titleColor, 16);
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class GroupInvestViewHolder {
        TextView title;
        TextView displayName;
        TextView recommendReason;
        TextView status;
        IconFontTextView cuIconView;
        RoateFrame statusLayout;
    }

}
