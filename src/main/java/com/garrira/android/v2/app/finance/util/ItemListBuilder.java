/*
 * Builds a vertical run of tappable rows into a container, one row for each non-null ListItem,
 * with a text column on the left and a remote image on the right. For every item it calls
 * onItemBind, then adds a divider, the row and a second divider. It wires the row's click to
 * onItemClick, followed by a jump to the item's jumpUrl. All views are created with the
 * application context. The color fields of items are rewritten in place when they are defaulted or
 * given a leading #.
 */
package com.garrira.android.v2.app.finance.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ItemListBuilder {

    /**
     * Both methods receive the item's index in the list passed to buildItemList, and that index
     * counts skipped null entries.
     */
    public interface ItemListCallback {
        void onItemBind(int position);

        void onItemClick(int position);
    }

    /**
     * A plain data holder. Its colors are strings parsed by Color.parseColor and may omit the
     * leading #.
     */
    public static class ListItem {
        public String imageUrl;
        public String title;
        public String titleColor;
        public String subtitle;
        public String subtitleColor;
        public String jumpUrl;
    }

    public static void buildItemList(ViewGroup container, List<ListItem> items, ItemListCallback callback) {

        // A null or empty list adds nothing and makes no callback.
        if (items == null || items.size() <= 0) {
            return;
        }

        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dividerParam.topMargin = DensityUtil.dpToPx(10);

        //计算各种元素的尺寸
        int itemHeight = DensityUtil.dpToPx(70);
        int imgViewSize = DensityUtil.dpToPx(50);
        int textViewPadding = DensityUtil.dpToPx(15);
        int imgViewMargin = DensityUtil.dpToPx(25);

        for (int i = 0; i < items.size(); ++i) {
            final ListItem item = items.get(i);
            // The index is copied to a final local so the click listener below captures this row's
            // index rather than the loop variable.
            final int position = i;

            if (item == null) {
                continue;
            }

            // onItemBind runs before any view for the item exists.
            if (callback != null) {
                callback.onItemBind(position);
            }

            //分隔线
            View view = new View(GlobalApp.getApp());
            view.setMinimumHeight(1);
            view.setBackgroundColor(GlobalApp.getApp().getResources().getColor(R.color.color_weak_1));
            // The divider has no fixed height. Its 1px minimum height under WRAP_CONTENT gives the
            // thin line, with 10dp of space above it.
            container.addView(view, dividerParam);

            RelativeLayout.LayoutParams itemTotalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(imgViewSize, imgViewSize);

            //layout相关的参数
            textViewParams.rightMargin = imgViewMargin + imgViewSize;
            // The text column reserves 75dp on the right (a 25dp margin plus the 50dp image), so
            // long text ellipsizes before it reaches the image. The image itself sits 25dp from
            // the right edge.
            imgViewParams.rightMargin = imgViewMargin;

            RelativeLayout relativeLayoutTotal = new RelativeLayout(GlobalApp.getApp());
            relativeLayoutTotal.setBackgroundColor(GlobalApp.getApp().getResources().getColor(R.color.white));
            LinearLayout titleLayout = new LinearLayout(GlobalApp.getApp());
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

            //标题
            if (StringUtils.isNotEmpty(item.title)) {
                TextView titleTextView = new TextView(GlobalApp.getApp());
                titleTextView.setPadding(textViewPadding, 0, textViewPadding, 0);
                titleTextView.setMaxLines(1);
                titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                titleLayout.addView(titleTextView);

                // The default color is written back into item.titleColor, so the caller's ListItem
                // is changed.
                if (StringUtils.isEmpty(item.titleColor)) {
                    item.titleColor = "#13334d";
                }

                titleTextView.setText(item.title);
                titleTextView.setTextSize(15);
                try {
                    // A color given as "ff0000" becomes "#ff0000" before parsing. Any value that
                    // Color.parseColor rejects falls back to the default title color.
                    if (!item.titleColor.startsWith("#"))
                        item.titleColor = "#" + item.titleColor;
                    titleTextView.setTextColor(Color.parseColor(item.titleColor));
                } catch (Exception e) {
                    titleTextView.setTextColor(Color.parseColor("#13334d"));
                }
            }

            //副标题
            if (StringUtils.isNotEmpty(item.subtitle)) {
                TextView subtitleTextView = new TextView(GlobalApp.getApp());
                // The subtitle gets 5dp of top padding so it sits below the title. It follows the
                // same default, # prefix and fallback steps as the title.
                subtitleTextView.setPadding(textViewPadding, DensityUtil.dpToPx(5), textViewPadding, 0);
                subtitleTextView.setMaxLines(1);
                subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                titleLayout.addView(subtitleTextView);

                if (StringUtils.isEmpty(item.subtitleColor)) {
                    item.subtitleColor = "#9dacb6";
                }

                subtitleTextView.setText(item.subtitle);
                subtitleTextView.setTextSize(12);
                try {
                    if (!item.subtitleColor.startsWith("#"))
                        item.subtitleColor = "#" + item.subtitleColor;
                    subtitleTextView.setTextColor(Color.parseColor(item.subtitleColor));
                } catch (Exception e) {
                    subtitleTextView.setTextColor(Color.parseColor("#9dacb6"));
                }
            }

            //内容添加到全局的layout
            relativeLayoutTotal.addView(titleLayout, textViewParams);

            //图片
            SimpleDraweeView imageView = new SimpleDraweeView(GlobalApp.getApp());

            // The image is stretched to fill the 50dp square, and a placeholder drawable shows
            // until imageUrl loads.
            ImageDisplayer.with(imageView)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .holderImage(R.drawable.icon_lu_default)
                    .display(item.imageUrl);

            imgViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayoutTotal.addView(imageView, imgViewParams);

            relativeLayoutTotal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The callback runs first, then the jump opens whatever the callback did. No
                    // context is passed to JumpRouter.
                    if (callback != null) {
                        callback.onItemClick(position);
                    }

                    JumpRouter.open(null, item.jumpUrl);

                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            container.addView(relativeLayoutTotal, itemTotalParams);

            //分隔线
            View divider = new View(GlobalApp.getApp());
            divider.setMinimumHeight(1);
            divider.setBackgroundColor(GlobalApp.getApp().getResources().getColor(R.color.color_weak_1));
            // This divider is added with the container's default layout params and without the
            // 10dp top margin, so consecutive rows are separated by two dividers.
            container.addView(divider);
        }
    }
}
