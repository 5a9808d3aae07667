/*
 * Row that shows one Product.AboutInfo as an icon and a name and, when the info has a link, opens
 * it on click. The icon and name views are looked up in onFinishInflate, so the row only works
 * when inflated from a layout that has those ids. bindAboutInfo does nothing until then, or when
 * info is null. It can be called again when the row is reused, because every branch resets the
 * image and the click listener.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class FinanceAboutInfoItem extends LinearLayout {
    SimpleDraweeView iconView;
    TextView nameView;
    public FinanceAboutInfoItem(Context context) {
        super(context);
    }

    public FinanceAboutInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceAboutInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (SimpleDraweeView) findViewById(R.id.about_info_sdw);
        nameView = (TextView) findViewById(R.id.about_info_name_tv);
    }

    public void bindAboutInfo(final Product.AboutInfo info){
        if (info == null || iconView == null || nameView == null)return;

        nameView.setText(info.name);
        // A non-empty iconUrl is loaded with defult_lu as placeholder; otherwise defult_lu is
        // shown directly.
        if (StringUtils.isNotEmpty(info.iconUrl)){
            ImageDisplayer.with(iconView)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .holderImage(R.drawable.defult_lu)
                    .display(info.iconUrl);
        }else {
            ImageDisplayer.with(iconView)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .display(R.drawable.defult_lu);
        }

        if (StringUtils.isNotEmpty(info.schemaLink)){
            // The click opens the schema from GlobalApp.topActivity, wrapped in the
            // NBSEventTraceEngine enter and exit calls.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    JumpRouter.jumpBySchema(GlobalApp.topActivity, info.schemaLink);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else {
            // The listener is cleared so a reused row does not keep the link of an earlier item.
            setOnClickListener(null);
        }

    }
}
