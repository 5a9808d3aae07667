/*
 * Backs the list of payment options for an investment. A SparseBooleanArray of per-row selection
 * flags is shared by the constructor, getView, the row click handlers and the query methods. The
 * constructor preselects one row and may reveal the supplied tip view. getView styles each row
 * from its validity, option and deduction fields, and each click rewrites the flags and then calls
 * notifyDataSetChanged so every row is rebound. Callers read the outcome through
 * getSelectedPayment, getSelectedPaymentMethod and getPaymentParams, which joins "method$amount"
 * pairs with "$$".
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel.Payment;
import com.garrira.android.v2.app.common.ui.fragment.TipFragment;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Selection state keyed by row position; a position never put reads as false, so a row is
	 * unselected until something marks it.
	 */
	private SparseBooleanArray selectedFlags;
	/**
	 * Holds the backBalance argument; getRemainingAmount subtracts the rows' available amounts
	 * from it.
	 */
	private double investAmount;
	private TextView tipView;
	private ProductInvestPaymentJsonDataModel dataModel;
	/**
	 * Never null once the constructor finishes, because a null model or a null list is replaced by
	 * an empty list; every method indexes it directly.
	 */
	private List<Payment> payments;

	public PaymentTypeAdapter(Context context, ProductInvestPaymentJsonDataModel dataModel, TextView tipView, double backBalance) {
		this.context = context;
		this.tipView = tipView;
		this.inflater = LayoutInflater.from(this.context);
		this.dataModel = dataModel;
		this.investAmount = backBalance;

		if(dataModel != null)
			this.payments = dataModel.payment;
		if(payments == null)
			payments = new ArrayList<Payment>();
		selectedFlags = new SparseBooleanArray(payments.size());
		
		for (int i = 0; i < this.payments.size(); i++) {
			// Only the first matching row is preselected. Since && binds tighter than ||, a row
			// matches on option "1", or on being valid with a method other than "1", or on having
			// deduction text with a positive available amount. Example: rows [valid method "1",
			// valid method "2"] with neither at option "1" select row 1.
			if (payments.get(i) != null && ("1".equals(payments.get(i).paymentTypeOption) || "1".equals(payments.get(i).isPaymentTypeValid) && !"1".equals(payments.get(i).paymentMethod) || StringUtils.isNotEmpty(payments.get(i).minusPaymentDisplay) && payments.get(i).availableAmount > 0)) {
				selectedFlags.put(i, true);
				break;
			}
		}
		
		//存在可用的支付方式 2 时，展示提示文字
		for (int i = 0; i < this.payments.size(); i++) {
			// The tip view is only ever made visible here and is never hidden, so its starting
			// visibility comes from the caller.
			if (payments.get(i) != null && "1".equals(payments.get(i).isPaymentTypeValid) && "2".equals(payments.get(i).paymentMethod)) {
				this.tipView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * 获取选中的支付方式
	 */
	public ProductInvestPaymentJsonDataModel.Payment getSelectedPayment() {
		// Every row is scanned and the last flagged one is kept, so the highest flagged position
		// wins; the result is null when no flag is set.
		ProductInvestPaymentJsonDataModel.Payment selectedPayment = null;
		for (int i = 0; i < this.payments.size(); i++) {
			if (selectedFlags.get(i) && payments.get(i) != null) {
				selectedPayment = payments.get(i);
			}
		}
		return selectedPayment;
	}

	public String getPaymentParams(boolean isLjb) {
		// With isLjb, every valid method-"1" row is included whether selected or not, plus each
		// selected row; the else stops a row that meets both from being added twice. Example:
		// valid method "1" with amount 100 and selected method "2" with amount 50 build
		// "$$1$100$$2$50", which is trimmed to "1$100$$2$50".
		String paymentParams = "";
		if (isLjb) {
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < this.payments.size(); i++) {
				if ("1".equals(payments.get(i).isPaymentTypeValid) && "1".equals(payments.get(i).paymentMethod)) {
					sb.append("$$").append(payments.get(i).paymentMethod).append("$").append(payments.get(i).paymentAmount);
				} else if (selectedFlags.get(i) && payments.get(i) != null) {
					sb.append("$$").append(payments.get(i).paymentMethod).append("$").append(payments.get(i).paymentAmount);
				}
			}
			if (sb.length() > 0) {
				// Drops the leading "$$" of the first pair.
				paymentParams = sb.substring(2);
			} else {
				// When nothing was collected, the first row's pair is used, or "1" for an empty
				// list.
				if (this.payments.size() > 0) {
					paymentParams = this.payments.get(0).paymentMethod + "$" + this.payments.get(0).paymentAmount;
				} else {
					paymentParams = "1";
				}
			}

			// An ljbPayment with non-empty tips is added as one more pair, after either the
			// collected pairs or the fallback.
			if (dataModel.ljbPayment != null && StringUtils.isNotEmpty(dataModel.ljbPayment.paymentTips)) {
				paymentParams += "$$" + dataModel.ljbPayment.paymentMethod + "$" + dataModel.ljbPayment.paymentAmount;
			}
		} else {
			// Without isLjb, only the selected row's method string is returned.
			paymentParams = getSelectedPaymentMethod();
		}

		return paymentParams;
	}

	public String getSelectedPaymentMethod() {
		// Defaults to "1" when no row is flagged; as in getSelectedPayment, the last flagged row
		// wins.
		String paymentMethod = "1";
		for (int i = 0; i < this.payments.size(); i++) {
			if (selectedFlags.get(i) && payments.get(i) != null) {
				paymentMethod = payments.get(i).paymentMethod;
			}
		}
		return paymentMethod;
	}

	public String getRechargeFlag() {
		// Returns "1" at the first row with method "6", validity "0" and a non-empty
		// amountDisplay, otherwise "0".
		boolean hasValidRecharge = false;
		for (int i = 0; i < payments.size(); i++) {
			if (payments.get(i) != null) {
				String paymentMethod = payments.get(i).paymentMethod;
				String amountDisplay = payments.get(i).amountDisplay;

				if ("6".equals(paymentMethod) && "0".equals(payments.get(i).isPaymentTypeValid) && StringUtils.isNotEmpty(amountDisplay) && amountDisplay.contains("")) {
					hasValidRecharge = true;
					break;
				}
			}
		}
		return hasValidRecharge ? "1" : "0";
	}

	public boolean hasBalancePayment() {
		boolean flag = false;
		for (int i = 0; i < this.payments.size(); i++) {
			// True as soon as any row is valid with method "1".
			if (payments.get(i) != null && ("1".equals(payments.get(i).paymentMethod) && "1".equals(payments.get(i).isPaymentTypeValid))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 计算投资金额减去各支付方式可用金额后的差额
	 */
	private double getRemainingAmount() {
		// Sums availableAmount over every non-null row, selected or not, and subtracts the sum
		// from investAmount. Example: 1000 with rows of 300 and 200 gives 500; the result goes
		// negative when the rows hold more than the investment.
		double remainingAmount = 0.0;
		for (int i = 0; i < payments.size(); i++) {
			if (payments.get(i) != null) {
				remainingAmount = remainingAmount + payments.get(i).availableAmount;
			}
		}
		return investAmount - remainingAmount;
	}

	/**
	 * 是否选中有效的抵扣支付
	 */
	private boolean isMinusPaymentChecked() {
		boolean flag = false;
		// Only the first row with deduction text and a positive available amount is consulted, and
		// its flag is returned; false when there is no such row.
		for (int i = 0; i < payments.size(); i++) {
			if (payments.get(i) != null && StringUtils.isNotEmpty(payments.get(i).minusPaymentDisplay) && payments.get(i).availableAmount > 0) {
				flag = selectedFlags.get(i);
				break;
			}
		}
		return flag;
	}

	/**
	 * 设置可用的支付方式 2 的选中状态
	 */
	private void setSecondaryPaymentSelected(boolean flag) {
		for (int i = 0; i < payments.size(); i++) {
			// Only the first valid method-"2" row changes; every other flag is left as it was.
			if (payments.get(i) != null && "2".equals(payments.get(i).paymentMethod) && "1".equals(payments.get(i).isPaymentTypeValid)) {
				selectedFlags.put(i, flag);
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return payments.size();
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
		PaymentTypeViewHolder holder = null;
		// Views are looked up and the recharge listener attached only for a fresh row. The
		// listener calls getRemainingAmount at click time, so a recycled row still uses current
		// data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.payment_type_item_layout, null);
			holder = new PaymentTypeViewHolder();
			holder.paymentDisplayView = (TextView) convertView.findViewById(R.id.paymentDisplay);
			holder.availableAmountView = (TextView) convertView.findViewById(R.id.availableAmountDisplay);
			holder.tipIconView = (IconFontTextView) convertView.findViewById(R.id.tip_icon);
			holder.payDescView = (TextView) convertView.findViewById(R.id.pay_desc);
			holder.rechargeButton = (TextView) convertView.findViewById(R.id.recharge);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkEnable);
			holder.rechargeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The adapter's context must be an Activity for this click.
					BusFacade.goToCharge((Activity) context, getRemainingAmount());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (PaymentTypeViewHolder) convertView.getTag();
		}

		if (this.payments != null && this.payments.size() > 0) {
			final Payment payment = this.payments.get(position);
			holder.paymentDisplayView.setText(payment.paymentDisplay);
			holder.availableAmountView.setText(payment.availableAmountDisplay);

			// A method-"2" row shows its deduction-adjusted text while the deduction row is
			// checked, and amountDisplay otherwise.
			if ("2".equals(payment.paymentMethod) && isMinusPaymentChecked()) {
				holder.payDescView.setText(payment.amountMinusDisplay);
			} else {
				holder.payDescView.setText(payment.amountDisplay);
			}
			final PaymentTypeViewHolder holderRef = holder;
			// Rows without deduction text take part in single-choice selection and are split by
			// validity; rows with deduction text are independent checkboxes, handled in the else
			// below.
			if (StringUtils.isEmpty(payment.minusPaymentDisplay)) {
				/**
				 * paymentTypeOption 0:只能展示 1:能够选中
				 * paymentTypeValid 0:不能点击 1:能点击
				 */
				if ("1".equals(payment.isPaymentTypeValid)) {
					holder.paymentDisplayView.setTextColor(Color.parseColor(""));
					holder.availableAmountView.setTextColor(Color.parseColor(""));
					holder.payDescView.setTextColor(Color.parseColor(""));
					// Option "0" rows are display-only, with no checkbox and no click. The
					// recharge button replaces the description for method "1" when the model's
					// isRecharge is "1".
					if ("0".equals(payment.paymentTypeOption)) {
						convertView.setOnClickListener(null);
						holder.checkBox.setVisibility(View.GONE);
						if ("1".equals(dataModel.isRecharge) && "1".equals(payment.paymentMethod)) {
							holder.payDescView.setVisibility(View.GONE);
							holder.rechargeButton.setVisibility(View.VISIBLE);
						} else {
							holder.payDescView.setVisibility(View.VISIBLE);
							holder.rechargeButton.setVisibility(View.GONE);
						}
					} else {
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.rechargeButton.setVisibility(View.GONE);

						// A selected row shows its description and the selected drawable; an
						// unselected one hides the description.
						if (selectedFlags.get(position)) {
							holder.payDescView.setVisibility(View.VISIBLE);
							holder.checkBox.setButtonDrawable(R.drawable.selected);
						} else {
							holder.payDescView.setVisibility(View.GONE);
							holder.checkBox.setButtonDrawable(R.drawable.un_selected);
						}

						// Listeners are replaced on every bind, so the captured position always
						// belongs to the row currently shown. The click marks this row, writes
						// false to the other positions the loop reaches (which can include a
						// deduction row), and rebinds all rows.
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								if (!selectedFlags.get(position)) {
									holderRef.checkBox.setButtonDrawable(R.drawable.selected);
									selectedFlags.put(position, true);
								}
								for (int i = 0; i < selectedFlags.size(); i++) {
									if (i != position) {
										selectedFlags.put(i, false);
									}
								}

								notifyDataSetChanged();
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				} else {
					// Invalid rows get no click listener, so a visible checkbox here cannot change
					// the flag.
					if ("1".equals(dataModel.isRecharge) && "1".equals(payment.paymentMethod)) {
						holder.rechargeButton.setVisibility(View.VISIBLE);
					} else {
						holder.rechargeButton.setVisibility(View.GONE);
					}

					if ("0".equals(payment.paymentTypeOption)) {
						holder.checkBox.setVisibility(View.GONE);
					} else {
						holder.checkBox.setVisibility(View.VISIBLE);
					}
					holder.paymentDisplayView.setTextColor(Color.parseColor(""));
					holder.availableAmountView.setTextColor(Color.parseColor(""));
					holder.payDescView.setVisibility(View.VISIBLE);
					holder.payDescView.setTextColor(Color.parseColor(""));
					convertView.setOnClickListener(null);
				}
			} else {
				holder.payDescView.setVisibility(View.VISIBLE);
				holder.rechargeButton.setVisibility(View.GONE);

				// A deduction row toggles on its own. Checking it deselects the first valid
				// method-"2" row, and unchecking it reselects that row. The method-"2" row's text
				// then switches, because isMinusPaymentChecked changes.
				if (payment.availableAmount > 0) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setButtonDrawable(R.drawable.invest_square_checkbox_selector);
					holder.checkBox.setChecked(selectedFlags.get(position));

					if (selectedFlags.get(position)) {
						holder.payDescView.setVisibility(View.VISIBLE);
					} else {
						holder.payDescView.setVisibility(View.GONE);
					}

					holder.paymentDisplayView.setTextColor(Color.parseColor(""));
					holder.availableAmountView.setTextColor(Color.parseColor(""));
					holder.payDescView.setTextColor(Color.parseColor(""));
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (!selectedFlags.get(position)) {
								holderRef.checkBox.setChecked(true);
								selectedFlags.put(position, true);
								setSecondaryPaymentSelected(false);
							} else {
								holderRef.checkBox.setChecked(false);
								selectedFlags.put(position, false);
								setSecondaryPaymentSelected(true);
							}
							notifyDataSetChanged();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				} else {
					// With no available amount, the row has no checkbox and no click, and the
					// constructor's third test also fails, so its flag stays unset.
					holder.checkBox.setVisibility(View.GONE);

					holder.paymentDisplayView.setTextColor(Color.parseColor(""));
					holder.availableAmountView.setTextColor(Color.parseColor(""));
					holder.payDescView.setTextColor(Color.parseColor(""));
					convertView.setOnClickListener(null);
				}
			}

			// The tip icon appears only when tips has a non-empty title. Its click requires
			// context to be a FragmentActivity and tips.content to be an ArrayList, because of the
			// casts.
			if (payment.tips != null && StringUtils.isNotEmpty(payment.tips.title)) {
				holder.tipIconView.setVisibility(View.VISIBLE);
				holder.tipIconView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						TipFragment fragment = new TipFragment();
						Bundle b = new Bundle();
						b.putString("title", payment.tips.title);
						b.putStringArrayList("content", (ArrayList<String>) payment.tips.content);
						fragment.setArguments(b);

						fragment.showTip(((FragmentActivity) context).getSupportFragmentManager(), fragment.getClass().getName());
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				holder.tipIconView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
	 */
	static class PaymentTypeViewHolder {
		TextView paymentDisplayView;
		TextView availableAmountView;
		IconFontTextView tipIconView;
		TextView payDescView;
		TextView rechargeButton;
		CheckBox checkBox;
	}
}
