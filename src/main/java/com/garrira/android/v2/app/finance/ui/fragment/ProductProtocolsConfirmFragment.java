/*
 * Shows a list of agreement items, each with its own check box, under one master check box and a
 * confirm button, and keeps the three in step. The nested adapter stores one Boolean per item. A
 * row click updates that value, counts the checked rows and calls updateConfirmState with 0
 * (none), 1 (all) or -1 (some). The master box either pushes its value to every row through
 * setAllChecked or, when updateConfirmState has set ignoreCheckChange to false, only moves itself.
 * Pressing confirm records a back target and leaves the page.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel.Product.Extra.RiskTipContent.Items;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ProductProtocolsConfirmFragment extends GarriraBaseUIFragment {

    public static class ProtocolConfirmAdapter extends BaseAdapter {

        /**
         * Copied from the fragment's isSigned; when true every row check box is drawn disabled, so
         * the user cannot change row states.
         */
        private boolean locked;

        private ProductProtocolsConfirmFragment fragment;

        private ArrayList<Items> items;

        /**
         * Parallel to items: index i holds the checked state of item i, so both lists must stay
         * the same size; setAllChecked rebuilds it from items.
         */
        private List<Boolean> checkStates;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view argument is ignored, so
            // each row always gets its own new listeners.
            final View convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.product_protocols_item, null);
            final CheckBox chkEnable = (CheckBox) convertView.findViewById(R.id.chkEnable);
            final TextView contentView = (TextView) convertView.findViewById(R.id.agreement);
            final View lineView = convertView.findViewById(R.id.line);

            final Items item = items.get(position);

            if (item != null) {
                // The saved state is applied before the listener below is attached, so this call
                // does not write back into checkStates.
                chkEnable.setChecked(checkStates.get(position));

                if (locked) {
                    chkEnable.setEnabled(false);
                    chkEnable.setButtonDrawable(R.drawable.invest_square_checkbox_disable);
                }

                chkEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Stores the row's new value, redraws, then reports the new total to the
                        // fragment; with three items all checked, unchecking row 0 leaves two of
                        // three and leads to updateConfirmState(-1).
                        checkStates.set(position, isChecked);
                        notifyDataSetChanged();
                        syncParentCheckState();
                    }
                });

                contentView.setText(item.content);
                // Only items of type "1" show a check box; the others hide it while keeping its
                // space, show a divider, and keep their state at true, so they always count as
                // checked.
                if ("1".equals(item.type)) {
                    chkEnable.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                } else {
                    chkEnable.setVisibility(View.INVISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }

                // Items with a link get a distinct colour, and tapping their text opens the link
                // in ProtocolsFragment under the item's title.
                if (StringUtils.isNotEmpty((CharSequence) item.link)) {
                    contentView.setTextColor(fragment.getResources().getColor(R.color.color_weak_3));
                    contentView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            ProtocolsFragment.forwardToProtocolsFragmentWithUrl(fragment.getActivity(), item.title, item.link);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    contentView.setTextColor(fragment.getResources().getColor(R.color.color_common_1));
                }
            }
            return convertView;
        }

        /**
         * Maps the count of true entries to the fragment's state code: 0 when none, 1 when every
         * item, -1 otherwise. Because entries for items not of type "1" stay true, any such item
         * keeps the count above 0.
         */
        private void syncParentCheckState() {
            int checkCount = 0;
            for (int i = 0; i < items.size(); i++) {
                if (checkStates.get(i)) {
                    checkCount++;
                }
            }
            if (checkCount == 0) {
                fragment.updateConfirmState(0);
            } else if (checkCount == items.size()) {
                fragment.updateConfirmState(1);
            } else {
                fragment.updateConfirmState(-1);
            }
        }

        /**
         * Rebuilds checkStates from scratch: type "1" items take the given value and all others
         * are forced to true. It does not call syncParentCheckState, so the fragment is not told
         * of the change.
         */
        public void setAllChecked(boolean checked) {
            checkStates.clear();
            for (int i = 0; i < items.size(); i++) {
                if ("1".equals(items.get(i).type)) {
                    checkStates.add(checked);
                } else {
                    checkStates.add(true);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * A null list becomes an empty one, and every item starts checked.
         */
        public ProtocolConfirmAdapter(ProductProtocolsConfirmFragment fragment, boolean locked, ArrayList<Items> items) {
            this.fragment = fragment;
            this.locked = locked;
            if (items == null) {
                items = new ArrayList<Items>();
            }
            this.items = items;
            this.checkStates = new ArrayList<Boolean>(items.size());

            setAllChecked(true);
        }

    }

    public ArrayList<Items> agreementItems;
    private ProtocolConfirmAdapter adapter;
    private ListView listView;
    private Button btnConfirm;
    private CheckBox chkEnable;
    private TextView agreementText;
    /**
     * Read from the arguments; when true the master box and the rows are locked and the button
     * gets a different background and text colour.
     */
    private boolean isSigned;
    private String readSignBtn;
    private String riskTip;
    private String signTitle;
    private String backTag;
    private String screeName;
    // 为 false 时忽略下一次选择框事件,避免与列表勾选状态相互触发
    private boolean ignoreCheckChange = true;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup viewGroup) {
        View mainView = inflater.inflate(R.layout.product_protocols_confirm_layout, viewGroup);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSigned = bundle.getBoolean("isSigned", false);
            readSignBtn = bundle.getString("readSignBtn");
            riskTip = bundle.getString("riskTip");
            signTitle = bundle.getString("signTitle");
            // A null or missing "items" value leaves the adapter with an empty list.
            agreementItems = (ArrayList<Items>) bundle.getSerializable("items");
            backTag = bundle.getString("backTag");
            screeName = bundle.getString("screenName");
        }
        titleView.setTitle(signTitle);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        final int pading15 = DensityUtil.dip2px(15.0F);
        listView = (ListView) mainView.findViewById(R.id.list_view);
        listView.setClipToPadding(false);
        listView.setPadding(0, pading15, 0, 0);
        adapter = new ProtocolConfirmAdapter(this, isSigned, agreementItems);
        listView.setAdapter(adapter);

        chkEnable = (CheckBox) mainView.findViewById(R.id.chkEnable);
        // Starts checked to match the adapter, whose constructor checks every item.
        chkEnable.setChecked(true);
        btnConfirm = (Button) mainView.findViewById(R.id.btn_confirm);
        btnConfirm.setText(readSignBtn);
        if (isSigned) {
            chkEnable.setEnabled(false);
            chkEnable.setButtonDrawable(R.drawable.invest_square_checkbox_disable);
            btnConfirm.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
            btnConfirm.setTextColor(getResources().getColor(R.color.color_common_1));
        } else {
            btnConfirm.setEnabled(true);
        }

        chkEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While the flag is true, the master box drives the rows and the button. When
                // updateConfirmState has cleared it, this callback only sets it back to true, so
                // unchecking the master for a partial selection leaves the rows as they are.
                if (ignoreCheckChange) {
                    adapter.setAllChecked(isChecked);
                    btnConfirm.setEnabled(isChecked);
                } else {
                    ignoreCheckChange = true;
                }
            }
        });

        agreementText = (TextView) mainView.findViewById(R.id.agreement);
        agreementText.setText(riskTip);
        agreementText.setTextColor(getResources().getColor(R.color.color_strong_2));

        agreementText.setTextSize(15);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A back model set elsewhere is kept; only when none exists is one built from the
                // backTag argument.
                if (getBackModel() == null) {
                    setBackModel(BackModel.ofTag(backTag).setCustomTag(true));
                }
                TrackingHelper.trackCategoryTitle(getScreenName(), "read_sign_confirm");
                GarriraUtils.invokeKeyBack(getActivity(), false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Called by the adapter after each row change. States 0 and 1 set the master box with the flag
     * true, so if its value changes the listener also runs setAllChecked with that value. For -1
     * the flag is cleared only when the box is checked: setChecked with an unchanged value fires
     * no callback, and a flag left false would swallow the next real click.
     */
    public void updateConfirmState(int state) {
        ignoreCheckChange = true;
        if (state == 0) {
            chkEnable.setChecked(false);
            btnConfirm.setEnabled(false);
        } else if (state == 1) {
            chkEnable.setChecked(true);
            btnConfirm.setEnabled(true);
        } else {
            if (chkEnable.isChecked()) {
                ignoreCheckChange = false;
                chkEnable.setChecked(false);
            }
            btnConfirm.setEnabled(false);
        }
    }

    @Override
    public String getScreenName() {
        return screeName;
    }

}
