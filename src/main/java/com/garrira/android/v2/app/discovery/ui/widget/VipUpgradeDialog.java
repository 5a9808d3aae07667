/*
 * Full-screen dialog announcing a membership level upgrade; its picture is chosen by level, and
 * any click on its root layout closes it.
 */
package com.garrira.android.v2.app.discovery.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.R;
import com.garrira.android.cache.AppStateCache;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 会员等级升级提示框
 */
public class VipUpgradeDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout upgradeLayout;
    private ImageView upgradeImage;
    private int level;

    public VipUpgradeDialog(Context context, final int level) {
        super(context, R.style.CustomDialog);
        this.level = level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.vip_uncommon_upgrade_dialog_layout);
        upgradeLayout = (RelativeLayout) this.findViewById(R.id.upgrade_relative_layout);
        upgradeImage = (ImageView) this.findViewById(R.id.vipuncommon_upgrade_img);
        upgradeLayout.setOnClickListener(this);
        // Levels 1, 2 and 3 show the gold, platinum and diamond pictures; any other level keeps
        // whatever image the layout sets.
        switch (level) {
            case 1:
                upgradeImage.setImageResource(R.drawable.vip_uncommon_upgrade_gold);
                break;
            case 2:
                upgradeImage.setImageResource(R.drawable.vip_uncommon_upgrade_platinum);
                break;
            case 3:
                upgradeImage.setImageResource(R.drawable.vip_uncommon_upgrade_diamond);
                break;
            default:
                break;
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();//获取对话框当前的参数值
        // The cached screen height and width, multiplied by 1.0, make the window cover the whole
        // screen.
        p.height = (int) (AppStateCache.getInstance().getScreenHeight()* 1.0);
        p.width = (int) (AppStateCache.getInstance().getScreenWidth() * 1.0);
        dialogWindow.setAttributes(p);
    }
    /**
     * Dialog runs onCreate on the first show, so the level fixed at construction is applied only
     * then.
     */
    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Both branches cancel, so every click that reaches this handler closes the dialog.
        switch (v.getId()) {
            case R.id.upgrade_relative_layout:
                cancel();
                break;
            default:
                cancel();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
