/*
 * Builds, shows and returns a dialog anchored to the bottom, holding a title, optional content, a
 * cancel button and a grid of share targets. The two shorter overloads forward isLess5Icon as
 * false and title and content as null. Before the view is inflated, ShareUtil registers either the
 * share or the invite platforms, chosen by isShare. The grid then gets the hidden platforms, the
 * custom logos, the dialog and a wrapper around the caller's click listener.
 */
package garrira.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.customize.ShareUtil;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.PlatformGridView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

public final class ShareDialogFactory {

    public static Dialog createShareDialog(Context context, boolean isShare,
            ArrayList<CustomerLogo> customerLogoList,
            HashMap<String, String> hiddenPlatform,
            PlatformGridView.OnShareClickListener listener) {
        return createShareDialog(context, isShare,
                customerLogoList,
                hiddenPlatform,
                listener, false);
    }

    public static Dialog createShareDialog(Context context, boolean isShare,
            ArrayList<CustomerLogo> customerLogoList,
            HashMap<String, String> hiddenPlatform,
            PlatformGridView.OnShareClickListener listener,
                                           boolean isLess5Icon) {
        return createShareDialog(context, isShare,
                customerLogoList,
                hiddenPlatform,
                listener, isLess5Icon, null, null);
    }

    public static Dialog createShareDialog(Context context, boolean isShare,
            ArrayList<CustomerLogo> customerLogoList,
            HashMap<String, String> hiddenPlatform,
            PlatformGridView.OnShareClickListener listener,
            boolean isLess5Icon, String title, String content) {
        if (isShare) {
            // This runs before the layout holding the grid is inflated below.
            ShareUtil.addPlatformsForShare();
        } else {
            ShareUtil.addPlatformsForInvite();
        }

        final Dialog dialog = new Dialog(context, R.style.GarriraDialog_Alert);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alter_dialog_share_layout, null);
        view.setMinimumWidth(2000);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        if (isShare) {
            // Only share mode uses the title argument, falling back to a built-in text when it is
            // empty; invite mode always uses its own fixed text.
            tvTitle.setText(StringUtils.isEmpty(title) ? "请选择分享方式" : title);
        } else
            tvTitle.setText("请选择邀请好友方式");
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        // Empty or missing content hides the content line with GONE, so it takes no space.
        if (StringUtils.isEmpty(content))
            tvContent.setVisibility(View.GONE);
        else {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        }
        //点击取消按钮
        TextView cancelBtn = (TextView) view.findViewById(R.id.share_cancel_btn);
        // The layout may lack a cancel button; the NBSEventTraceEngine enter and exit calls
        // bracket the dismiss.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (dialog != null)
                        dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        PlatformGridView gridView = (PlatformGridView) view.findViewById(R.id.share_gridView);
        // When isLess5Icon is true, the grid is cut to one 90dp row. Otherwise customerLogoList
        // and hiddenPlatform must both be non-null, and the grid is cut only when the count is
        // below 5: 2 custom logos with 4 hidden platforms give 2 + 6 - 4 = 4.
        if(isLess5Icon || (customerLogoList.size() + 6 - hiddenPlatform.size()) < 5)
        {
            //修正高度为一行高度
            LinearLayout.LayoutParams gridViewlayoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            gridViewlayoutParams.height = DensityUtil.dpToPx(context, 90.0F);
            gridView.setLayoutParams(gridViewlayoutParams);
        }
        gridView.setHiddenPlatforms(hiddenPlatform);
        gridView.setCustomerLogos(customerLogoList);
        // The wrapper allows listener to be null, in which case clicks are dropped.
        gridView.setOnShareClickListener(new PlatformGridView.OnShareClickListener() {
            public void onShareClick(Object logo, Dialog dialog) {
                if (listener != null)
                    listener.onShareClick(logo, dialog);
            }
        });
        //设置显示在底部
        gridView.setDialog(dialog);
        // The window attributes are changed before setContentView and show, putting the dialog at
        // the bottom with x 0 and the given y.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.x = 0;//设置x坐标
        wmlp.y = -1000;//设置y坐标
        wmlp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(wmlp);
        // The dialog is already showing when it is returned, and touching outside it cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }
}
