/*
 * A fragment that lists the periodic-investment entry menu and routes each tap to the matching
 * flow. ensureUI inflates the layout, reads the lujinbao argument, builds the list through
 * initViews, and then starts AutoInvestController.loadAutoInvestMenu(this). showMenu appends the
 * loaded entries to menuItems, which MenuAdapter and the item-click handler both index by list
 * position. showNetworkError swaps the list for a retry view; a tap on it clears the container and
 * loads again, and the next showMenu puts the list back.
 */
package com.garrira.android.v2.app.finance.ui.fragment.autoinvest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestMenuDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestMenuDataModel.MenuInfoEntity;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.invest.AutoInvestController;
import com.garrira.android.v2.app.finance.ui.activity.AutoInvestActivity;
import com.garrira.android.v2.app.finance.util.FinanceTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class AutoInvestEntryFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private FrameLayout container;
    private ListView listView;
    private MenuAdapter adapter;
    private LayoutInflater inflater;
    private AutoInvestController menuDataLoader;
    /**
     * The backing list for the adapter; ListView positions index straight into it. It is filled
     * only through appendMenuItems.
     */
    private List<MenuInfoEntity> menuItems = new ArrayList<MenuInfoEntity>();
    private int primaryColor;
    private int disabledColor;
    private int secondaryColor;
    /**
     * Set once an error view has been shown, and never reset here. From then on, every non-empty
     * showMenu removes all children and re-adds listView.
     */
    private boolean networkErrorShown;
    /**
     * True only when the lujinbao argument is exactly "1"; otherwise ImgLuJinBao entries are left
     * out of the menu.
     */
    private boolean luJinBaoVisible;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup rootContainer) {
        // Inflated without a parent so it can be added below with MATCH_PARENT params.
        this.container = (FrameLayout) inflater.inflate(R.layout.auto_invest_entry_fragment, null);
        // The activity's inflater is kept for the adapter rows and the error view.
        this.inflater = this.getActivity().getLayoutInflater();

        ViewUtils.setDefaultTitleBarStyle(getActivity(), this.titleView);

        Bundle args = this.getArguments();
        if (args != null) {
            String value = args.getString("lujinbao");
            if (StringUtils.isNotEmpty(value) && "1".equals(value)) {
                this.luJinBaoVisible = true;
            }
        }

        // initViews runs before the load starts, so listView and adapter exist before showMenu can
        // use them.
        this.initViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(container, layoutParams);

        this.menuDataLoader = new AutoInvestController();
        this.menuDataLoader.loadAutoInvestMenu(this);
    }

    private void initViews() {
        // The colours are read once here; getView switches rows between them by status.
        this.primaryColor = this.getResources().getColor(R.color.color_strong_2);
        this.disabledColor = this.getResources().getColor(R.color.color_common_2);
        this.secondaryColor = this.getResources().getColor(R.color.color_common_1);
        this.titleView.getTitleTv().setText("定期投资");

        listView = (ListView) this.container.findViewById(R.id.auto_invest_entry_lv);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                MenuInfoEntity menuItem = AutoInvestEntryFragment.this.menuItems.get(position);

                // ImgFund opens the fund record list even when its status is "off", and passes the
                // status along. Other items act only when the status is not "off", which matches
                // the disabled look set in getView.
                if (menuItem != null && StringUtils.isNotEmpty(menuItem.imgName)) {
                    if ("ImgFund".equals(menuItem.imgName)) {
                        RouteFacade.goFundPeriodicalInvestRecordList(AutoInvestEntryFragment.this, null, menuItem.status);
                    } else if (!"off".equals(menuItem.status)) {
                        if ("ImgDingTou".equals(menuItem.imgName)) {
                            ReservedInvestNavigator.openInvestList(AutoInvestEntryFragment.this);
                            FinanceTracker.track("auto_invest", "cycle_invest");
                        } else if ("ImgLingHuoBao".equals(menuItem.imgName)) {
                            FinanceTracker.track("auto_invest", "auto_invest_LHB");
                            JumpRouter.with(AutoInvestEntryFragment.this.getActivity()).setFragmentClass(AutoInvestFragment.class).startActivity(AutoInvestActivity.class);
                        } else if ("ImgLuJinBao".equals(menuItem.imgName)) {
                            JumpRouter.open(AutoInvestEntryFragment.this.getActivity(), "garrira://mylujinbao?needlogin=1");
                        }
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    public void showMenu(AutoInvestMenuDataModel rs) {
        // A null model or an empty menu changes nothing, so an error view on screen stays there.
        if (rs != null && rs.menuInfo.size() > 0) {
            if (this.networkErrorShown) {
                this.container.removeAllViews();
                this.container.addView(listView);
            }
            // New entries are added after any already in the list, and then the adapter redraws.
            appendMenuItems(this.menuItems, rs.menuInfo);
            adapter.notifyDataSetChanged();
        }
    }

    private void appendMenuItems(List<MenuInfoEntity> dest, List<MenuInfoEntity> src) {
        // Entries from src keep their order; nulls are skipped, and so are ImgLuJinBao entries
        // unless luJinBaoVisible is set. For example, [ImgDingTou, null, ImgLuJinBao] with the
        // flag off adds only ImgDingTou.
        for (MenuInfoEntity menu : src) {
            if (menu == null) {
                continue;
            }

            if ("ImgLuJinBao".equals(menu.imgName) && !this.luJinBaoVisible) {
                continue;
            }

            dest.add(menu);
        }
    }

    public void showNetworkError() {
        // The list is removed from the container, but menuItems and the adapter keep their data.
        this.container.removeAllViews();
        addErrorView(this.container);
    }
    
    private void addErrorView(FrameLayout parent) {
        // The flag tells showMenu to put listView back once a load succeeds.
        this.networkErrorShown = true;
        LinearLayout empty = (LinearLayout) this.inflater.inflate(R.layout.view_network_error_with_img, null);
        empty.setOnClickListener(this);
        TextView reloadTv = (TextView) empty.findViewById(R.id.tv_icon_refresh);
        reloadTv.setTypeface(GlobalApp.iconFont);
        empty.setOnClickListener(this);
        parent.addView(empty);
    }
    
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Reloads only when the tapped view has the id lay_empty_reload. The container is emptied
        // first, so nothing shows until a result arrives.
        if (view.getId() == R.id.lay_empty_reload) {
            this.container.removeAllViews();
            this.menuDataLoader.loadAutoInvestMenu(this);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return AutoInvestEntryFragment.this.menuItems.size();
        }

        @Override
        public Object getItem(int i) {
            return AutoInvestEntryFragment.this.menuItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the MenuItemHolder tag. The enabled state, colours and tip are
         * set in both branches of the status check, so a recycled row does not carry these over
         * from the previous item.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            MenuInfoEntity menuItem = AutoInvestEntryFragment.this.menuItems.get(i);
            MenuItemHolder holder = null;
            if (convertView != null) {
                holder = (MenuItemHolder) convertView.getTag();
            } else {
                convertView = AutoInvestEntryFragment.this.inflater.inflate(R.layout.auto_invest_entry_item, null);

                holder = new MenuItemHolder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.auto_invest_entry_tv_title);
                holder.contentTv = (TextView) convertView.findViewById(R.id.auto_invest_entry_tv_content);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.auto_invest_entry_iv);
                holder.tipTv = (TextView) convertView.findViewById(R.id.auto_invest_entry_tv_tip);

                convertView.setTag(holder);
            }

            if (menuItem != null) {
                holder.titleTv.setText(menuItem.menuTitle);
                holder.contentTv.setText(menuItem.menuDesc);

                // "off" disables a row unless it is ImgFund, which follows the same rule as the
                // click handler. The tip then shows the statusDesc text.
                if ("off".equals(menuItem.status) && !"ImgFund".equals(menuItem.imgName)) {
                    convertView.setEnabled(false);
                    holder.titleTv.setTextColor(AutoInvestEntryFragment.this.disabledColor);
                    holder.contentTv.setTextColor(AutoInvestEntryFragment.this.disabledColor);

                    holder.tipTv.setVisibility(View.VISIBLE);
                    holder.tipTv.setText(menuItem.statusDesc);
                } else {
                    convertView.setEnabled(true);
                    holder.tipTv.setVisibility(View.GONE);

                    holder.titleTv.setTextColor(AutoInvestEntryFragment.this.primaryColor);
                    holder.contentTv.setTextColor(AutoInvestEntryFragment.this.secondaryColor);
                }

                // The icon is chosen by imgName; any other name leaves the icon as it was in the
                // row view.
                if ("ImgDingTou".equals(menuItem.imgName)) {
                    holder.iconIv.setImageResource(R.drawable.auto_invest_dingtou);
                } else if ("ImgLingHuoBao".equals(menuItem.imgName)) {
                    holder.iconIv.setImageResource(R.drawable.auto_invest_linghuobao);
                } else if ("ImgLuJinBao".equals(menuItem.imgName)) {
                    holder.iconIv.setImageResource(R.drawable.auto_invest_lujinbao);
                } else if ("ImgFund".equals(menuItem.imgName)) {
                    holder.iconIv.setImageResource(R.drawable.auto_invest_fund);
                }
            }

            return convertView;
        }
    }

    private static class MenuItemHolder {
        TextView titleTv;
        TextView contentTv;
        ImageView iconIv;
        TextView tipTv;
    }

    @Override
    public String getScreenName() {
        return "auto_invest";
    }
}
