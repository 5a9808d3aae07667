/*
 * Shows two record lists as one sequence. Positions below the invest-record count map to invest
 * records, and the rest map to operation records offset by that count. Each row is a code-built
 * two-column layout whose RowHolder is stored as the root's tag, so recycled rows are rebound
 * without view lookups. The plan type only chooses the sign put before invest amounts.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailInvestRecordDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailOperationRecordDataModel;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.RepaymentType;

import java.util.List;

/**
 * Records of a pay-card plan's detail page: its invest records (money moved in for a salary plan,
 * out for a repayment plan), then its operation records. Each row shows the product or message
 * with the date, and the amount with the status.
 */
public class PlanDetailRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity> investRecords;
    private final List<PlanDetailOperationRecordDataModel.DataEntity.RecordsEntity> operationRecords;
    /**
     * Only compared with STORAGE_SALARY; any other value, null included, gives a minus sign.
     */
    private final RepaymentType planType;

    public PlanDetailRecordAdapter(Context context,
                                   List<PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity> investRecords,
                                   List<PlanDetailOperationRecordDataModel.DataEntity.RecordsEntity> operationRecords,
                                   RepaymentType planType) {
        this.context = context;
        this.investRecords = investRecords;
        this.operationRecords = operationRecords;
        this.planType = planType;
    }

    @Override
    public int getCount() {
        // Both lists must be non-null, since size() is called on each; an empty list adds zero
        // rows.
        return investRecords.size() + operationRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 invest records and 2 operation records, position 4 gives 4 - 3 =
        // operation record 1.
        return position < investRecords.size() ? investRecords.get(position)
                : operationRecords.get(position - investRecords.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.root;
        } else {
            // There is a single row type, so a recycled row was always built by RowHolder and its
            // tag is always a RowHolder.
            holder = (RowHolder) convertView.getTag();
        }
        Object item = getItem(position);
        if (item instanceof PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity) {
            PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity record = (PlanDetailInvestRecordDataModel.DataEntity.RecordsEntity) item;
            // A salary plan shows invest amounts as money in and any other plan as money out, so
            // an amount text of 100.00 shows as +100.00 or -100.00.
            String sign = planType == RepaymentType.STORAGE_SALARY ? "+" : "-";
            holder.bind(record.productName, record.investDate, sign + record.investAmount, record.status);
        } else {
            PlanDetailOperationRecordDataModel.DataEntity.RecordsEntity record = (PlanDetailOperationRecordDataModel.DataEntity.RecordsEntity) item;
            // Operation records carry their own amount text, which is shown with no sign added.
            holder.bind(record.message, record.date, record.amount, record.status);
        }
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout root;
        final TextView title;
        final TextView date;
        final TextView amount;
        final TextView status;

        RowHolder(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            // The padding is 15 dp at the sides and half that at top and bottom. At density 2 this
            // gives 30 px and 15 px.
            int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding / 2, padding, padding / 2);
            // The left column gets weight 1 and fills the width left over by the right column,
            // which wraps its content.
            LinearLayout left = column(context, root, 1);
            LinearLayout right = column(context, root, 0);
            title = text(context, left, 15, 0xFF13334D);
            date = text(context, left, 12, 0xFF9DACB6);
            amount = text(context, right, 15, 0xFF13334D);
            status = text(context, right, 12, 0xFF9DACB6);
            // The holder is kept as the root's tag so that getView can recover it from a recycled
            // row.
            root.setTag(this);
        }

        void bind(String titleText, String dateText, String amountText, String statusText) {
            title.setText(titleText);
            date.setText(dateText);
            amount.setText(amountText);
            status.setText(statusText);
        }

        private static LinearLayout column(Context context, LinearLayout parent, float weight) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            // A weighted column gets width 0 so the weight alone sets its width; an unweighted one
            // wraps its content.
            parent.addView(column, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            return column;
        }

        private static TextView text(Context context, LinearLayout parent, int sizeSp, int color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setTextColor(color);
            parent.addView(view);
            return view;
        }
    }
}
