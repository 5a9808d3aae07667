/*
 * Lists reserve-invest rules, each with a name, a formatted description and a toggle whose state
 * lives in DefaultStorage under a key made from a flag name, the user id and a cache suffix. For
 * the four InvestOption types, binding seeds that key from rule.isAvailable when no string is
 * stored yet, then shows the stored value. Every toggle change writes the new value back. For
 * insurance with an extRuleTip, a change shows the tip and registers a retry listener on the
 * fragment that can revert the change.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel.Rules;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestRuleFragment;
import com.garrira.android.v2.app.finance.util.InvestOption;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import java.util.List;

public class ReserveInvestRuleAdapter extends BaseAdapter {

	private ReserveInvestRuleFragment fragment;
	private List<Rules> rules;
    /**
     * Set to true only by the retry listener, so the revert it triggers skips the prompt; that
     * reverting change sets it back to false.
     */
    private boolean insuranceConfirmed = false;
    private String cacheSuffix;

	public ReserveInvestRuleAdapter(ReserveInvestRuleFragment fragment, List<Rules> rules, String cacheSuffix) {
		this.fragment = fragment;
		this.rules = rules;
        this.cacheSuffix = cacheSuffix;
	}

	@Override
	public int getCount() {
		return rules.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view and holder without reusing convertView, so no state
		// from another row carries over.
		RuleViewHolder holder = new RuleViewHolder();
		convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.reserve_invest_rule_item_layout, null);
		holder.divider = convertView.findViewById(R.id.line);
		holder.ruleNameView = (TextView) convertView.findViewById(R.id.rule_name);
		holder.ruleDescView = (TextView) convertView.findViewById(R.id.rule_desc);
		holder.switchView = (ToggleButton) convertView.findViewById(R.id.rule_switch);

		final Rules rule = rules.get(position);
		if (rule != null) {
			// Only the first row hides its top divider.
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			holder.ruleNameView.setText(rule.name);
			fragment.setFormattedText(holder.ruleDescView, rule.content, 13);

			if (InvestOption.BUY_INSURANCE.getCode().equals(rule.type)) {
				// Seeding happens only while getString finds the key empty; after that, the stored
				// value overrides rule.isAvailable.
				if (StringUtils.isEmpty(DefaultStorage.getInstance2().getString(buildStorageKey("isBuyInsurance")))) {
					DefaultStorage.getInstance2().putBoolean(buildStorageKey("isBuyInsurance"), rule.isAvailable);
				}
				holder.switchView.setChecked(DefaultStorage.getInstance2().getBoolean(buildStorageKey("isBuyInsurance")));

				holder.switchView.setEnabled(rule.isSwitchEnable);
                // A switch that is both disabled and on is drawn at half alpha; any other state is
                // drawn fully opaque.
                if (!rule.isSwitchEnable && holder.switchView.isChecked()) {
                    holder.switchView.setAlpha(0.5f);
                } else {
                    holder.switchView.setAlpha(1.0f);
                }
			} else if (InvestOption.USE_BONUS.getCode().equals(rule.type)) {
				if (StringUtils.isEmpty(DefaultStorage.getInstance2().getString(buildStorageKey("isUseBonus")))) {
					DefaultStorage.getInstance2().putBoolean(buildStorageKey("isUseBonus"), rule.isAvailable);
				}
				holder.switchView.setChecked(DefaultStorage.getInstance2().getBoolean(buildStorageKey("isUseBonus")));

				holder.switchView.setEnabled(rule.isSwitchEnable);
			} else if (InvestOption.AUTO_INVEST.getCode().equals(rule.type)) {
				if (StringUtils.isEmpty(DefaultStorage.getInstance2().getString(buildStorageKey("isAutoInvest")))) {
					DefaultStorage.getInstance2().putBoolean(buildStorageKey("isAutoInvest"), rule.isAvailable);
				}
				holder.switchView.setChecked(DefaultStorage.getInstance2().getBoolean(buildStorageKey("isAutoInvest")));

				holder.switchView.setEnabled(rule.isSwitchEnable);
                // Same dimming as for insurance; the bonus and cash switches keep the default
                // alpha of a fresh view.
                if (!rule.isSwitchEnable && holder.switchView.isChecked()) {
                    holder.switchView.setAlpha(0.5f);
                } else {
                    holder.switchView.setAlpha(1.0f);
                }
			} else if (InvestOption.CASH_AVAILABLE.getCode().equals(rule.type)) {
				if (StringUtils.isEmpty(DefaultStorage.getInstance2().getString(buildStorageKey("isCashAvailable")))) {
					DefaultStorage.getInstance2().putBoolean(buildStorageKey("isCashAvailable"), rule.isAvailable);
				}
				holder.switchView.setChecked(DefaultStorage.getInstance2().getBoolean(buildStorageKey("isCashAvailable")));

				holder.switchView.setEnabled(rule.isSwitchEnable);
			}

			// The listener is attached after setChecked, so the value shown at bind time does not
			// trigger a storage write.
			holder.switchView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
					if (InvestOption.USE_BONUS.getCode().equals(rule.type)) {
						DefaultStorage.getInstance2().putBoolean(buildStorageKey("isUseBonus"), isChecked);
					} else if (InvestOption.AUTO_INVEST.getCode().equals(rule.type)) {
						DefaultStorage.getInstance2().putBoolean(buildStorageKey("isAutoInvest"), isChecked);
					} else if (InvestOption.CASH_AVAILABLE.getCode().equals(rule.type)) {
						DefaultStorage.getInstance2().putBoolean(buildStorageKey("isCashAvailable"), isChecked);
					} else if (InvestOption.BUY_INSURANCE.getCode().equals(rule.type)) {
                        DefaultStorage.getInstance2().putBoolean(buildStorageKey("isBuyInsurance"), isChecked);
                        // Trace: the user turns insurance on, the true value is stored, and the
                        // tip is shown. If onRetry then runs, it sets the flag and turns the
                        // switch off, which re-enters this method and stores false. It also finds
                        // insuranceConfirmed true, so it resets the flag instead of prompting
                        // again.
                        if (StringUtils.isNotEmpty(rule.extRuleTip) && !insuranceConfirmed) {
                            // 弹框提示 extRuleTip
                            ResponseHandler.create(fragment.getActivity(), 1).showMessage(rule.extRuleTip);
                            fragment.setListener(new ReserveInvestRuleFragment.RetryListener() {
                                @Override
                                public void onRetry() {
                                    insuranceConfirmed = true;
                                    button.setChecked(!isChecked);
                                }
                            });
                        } else {
                            insuranceConfirmed = false;
                        }
                    }
				}
			});
		}
		return convertView;
	}

    /**
     * Example: "isUseBonus" with user id "42" and suffix "_a" gives "isUseBonus42_a", so each user
     * and suffix keeps separate choices; GlobalApp.user must not be null.
     */
    private String buildStorageKey(String key) {
        return key + GlobalApp.user.getUserId() + cacheSuffix;
    }

	public class RuleViewHolder {
		View divider;
		TextView ruleNameView;
		TextView ruleDescView;
		ToggleButton switchView;
	}
}
