/*
 * Lets the user pick one pay-card project. When planType matches the storage-salary code it lists
 * invest products to transfer into, and otherwise it lists held products to transfer out of.
 * ensureUI reads the arguments, builds the list and asks PayCardPlanService for the list; the
 * public onProductListLoaded fills the adapter and restores any preselected product. Row taps
 * toggle the shared selectedProduct field, which the adapter also reads when binding rows. The
 * confirm button requests contract data, and onContractLoaded either opens an upgrade page and
 * marks the list for reload in onResume, or returns the selection through BackStackManager.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.RelativeLayoutWithLine;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCHoldingProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCInvestProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCLimitInfoEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardContractDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.invest.PayCardPlanService;
import com.garrira.android.v2.app.finance.model.paycard.InvestItemInfo;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click listener, but onClick only reacts to the confirm button; row taps
 * go through the list's item listener instead.
 */
public class PayCardProjectListFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * Besides naming the class, this is sent as the KEY_BACK_KEY value in the bundle built by
     * onContractLoaded.
     */
    public static final String TAG = PayCardProjectListFragment.class.getSimpleName();

    private ListView listView;
    private TextView headerView;
    private View footerView;
    private Button confirmButton;


    private ProjectListAdapter adapter;


    /**
     * Null means nothing is chosen, and updateConfirmButton enables the button only when this is
     * non-null. Its bankAccount field holds the product id that isSameProduct matches against. It
     * may start from the arguments and be refilled from fresh list data.
     */
    private InvestItemInfo selectedProduct;
    /**
     * Compared with the STORAGE_SALARY code to choose the list type, title, header, empty text and
     * analytics names; any other value, null included, takes the holding branch.
     */
    private String planType;
    /**
     * Resource strings shown in each row's check view, which uses the icon font: borderText when
     * unchecked, correctText when checked.
     */
    private String borderText;
    private String correctText;
    /**
     * Set just before leaving for the upgrade page in onContractLoaded, then consumed once by
     * onResume to reload the list.
     */
    private boolean needRefresh;
    private String backToSettingKey;


    private GarriraMaskView maskView;
    private PayCardPlanService presenter = new PayCardPlanService();

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        readArguments();
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        maskView = (GarriraMaskView) inflater.inflate(R.layout.fragment_pay_card_project, null);
        container.addView(maskView);
        initViews(maskView);

        requestProductList();
    }

    /**
     * The empty model instance passed in tells the presenter which list to load. This is also
     * called from onResume after a return from the upgrade page.
     */
    private void requestProductList() {
        if (TextUtils.equals(FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode(), planType)) {
            titleView.setTitle("选择转入项目");
            presenter.loadProjectList(maskView, this, new PCInvestProjectListDataModel());
        } else {
            titleView.setTitle("选择转出项目");
            presenter.loadProjectList(maskView, this, new PCHoldingProjectListDataModel());
        }
    }

    /**
     * The two resource strings are loaded even without arguments, so setItemChecked never shows
     * null text.
     */
    private void readArguments() {
        if (getArguments() != null) {
            Serializable dataSerializable = getArguments().getSerializable("SELECT_PRODUCT_INFO");
            // The instanceof test also rejects null; a value of any other type leaves
            // selectedProduct null.
            if (dataSerializable != null && dataSerializable instanceof InvestItemInfo) {
                selectedProduct = (InvestItemInfo) dataSerializable;
            }
            planType = getArguments().getString("KEY_PLAN_TYPE");
            backToSettingKey = getArguments().getString("KEY_BACK_PROJECT_LIST_TO_SETTING");
        }
        borderText = getResources().getString(R.string.pay_card_correct_border);
        correctText = getResources().getString(R.string.pay_card_correct);
    }

    /**
     * Header and footer are added before setAdapter, which older ListView versions require.
     */
    private void initViews(View parent) {
        headerView = createHeaderView();
        footerView = createFooterView();

        listView = (ListView) parent.findViewById(R.id.pay_card_project_listview);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only product rows carry an ItemHolder tag, so taps on the header or footer are
                // ignored. parent.getAdapter() is the list's own adapter, which accounts for the
                // header: position 1 maps to item 0.
                if (view.getTag() != null && view.getTag() instanceof ItemHolder) {
                    onItemSelected(view, parent.getAdapter().getItem(position));
                }
            }
        });

        // Passing null gives an empty list until onProductListLoaded supplies items.
        adapter = new ProjectListAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        confirmButton = (Button) parent.findViewById(R.id.pay_card_project_confirm_button);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Toggles the selection. Tapping the row that is already selected clears selectedProduct, and
     * tapping any other row copies that item into it. Only the rows now on screen are updated
     * here; rows scrolled off get their mark from selectedProduct when the adapter binds them
     * again.
     */
    private void onItemSelected(View selectView, Object itemModel) {
        int count = listView.getChildCount();
        if (selectView.getTag() != null && selectView.getTag() instanceof ItemHolder) {
            ItemHolder newHolder = (ItemHolder) selectView.getTag();
            if (!isSameProduct(selectedProduct, itemModel)) {
                setItemChecked(newHolder.checkView, true);
                fillSelectedProduct(itemModel);
            } else {
                setItemChecked(newHolder.checkView, false);
                selectedProduct = null;
            }
        }
        // Unchecks every other visible product row, so at most one on-screen mark stays checked.
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (view.getTag() != null && view.getTag() instanceof ItemHolder) {
                if (view != selectView) {
                    ItemHolder holder = (ItemHolder) view.getTag();
                    setItemChecked(holder.checkView, false);
                }
            }
        }

        updateConfirmButton();
    }

    private void setItemChecked(TextView checkView, boolean isCorrect) {
        if (checkView != null) {
            if (isCorrect) {
                checkView.setText(correctText);
            } else {
                checkView.setText(borderText);
            }
        }
    }

    /**
     * Reuses the existing selection object after reset and copies fields from whichever entity
     * type was given. The names do not match the data: bankAccount gets the product id, amount the
     * category, period the sub-category, and bankName the display text. An item of neither type
     * leaves the object reset but not filled.
     */
    private void fillSelectedProduct(Object item) {
        if (item != null) {
            if (selectedProduct == null) {
                selectedProduct = new InvestItemInfo();
            }
            selectedProduct.reset();
            if (item instanceof PCInvestProjectListDataModel.PCProductListEntity) {
                PCInvestProjectListDataModel.PCProductListEntity investItem = (PCInvestProjectListDataModel.PCProductListEntity) item;
                selectedProduct.bankAccount = investItem.id;
                selectedProduct.name = investItem.displayName;
                selectedProduct.amount = investItem.productCategory;
                selectedProduct.period = investItem.subProductCategory;
                selectedProduct.riskLevel = investItem.riskLevel;
                //降低用户投资风险承诺函
                selectedProduct.isNeedProductPromise = investItem.isNeedProductPromise;
                selectedProduct.productPromiseUrl = investItem.productPromiseUrl;

                selectedProduct.versionControl = investItem.versionControl;
                // With no rate label from the server, bankName becomes the built-in label, a
                // space, then interestRateDisplay.
                String rateName = StringUtils.isNotEmpty(investItem.interestRateDisplayName) ? investItem.interestRateDisplayName : "昨日收益";
                selectedProduct.bankName = rateName + " " + investItem.interestRateDisplay;

                selectedProduct.confirmInfo = investItem.confirmInfo;

                selectedProduct.firstMinInvestAmount = investItem.firstMinInvestAmount;
                selectedProduct.firstMinInvestAmountDisplay = investItem.firstMinInvestAmountDisplay;
            } else if (item instanceof PCHoldingProjectListDataModel.PCHoldingProductsEntity) {
                PCHoldingProjectListDataModel.PCHoldingProductsEntity holdingItem = (PCHoldingProjectListDataModel.PCHoldingProductsEntity) item;
                selectedProduct.bankAccount = holdingItem.productId;
                selectedProduct.name = holdingItem.productName;
                // Held products show their balance where invest products show the rate text. The
                // invest-only fields keep whatever reset left.
                selectedProduct.bankName = holdingItem.balanceDisplay;
                selectedProduct.amount = holdingItem.productCategory;
                selectedProduct.period = holdingItem.subProductCategory;

                selectedProduct.investmentId = holdingItem.investmentId;
                selectedProduct.versionControl = holdingItem.versionControl;
            }
        }
    }

    private void updateConfirmButton() {
        if (selectedProduct != null) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Compares the selection's bankAccount with the item's id, or with productId for held
     * products. TextUtils.equals treats two nulls as equal, so a selection and item that both lack
     * an id still match. Any other item type, or a null argument, gives false.
     */
    private boolean isSameProduct(InvestItemInfo selectedProduct, Object itemModel) {
        if (selectedProduct != null && itemModel != null) {
            if (itemModel instanceof PCInvestProjectListDataModel.PCProductListEntity) {
                return TextUtils.equals(selectedProduct.bankAccount, ((PCInvestProjectListDataModel.PCProductListEntity) itemModel).id);
            } else if (itemModel instanceof PCHoldingProjectListDataModel.PCHoldingProductsEntity) {
                return TextUtils.equals(selectedProduct.bankAccount, ((PCHoldingProjectListDataModel.PCHoldingProductsEntity) itemModel).productId);
            }
        }
        return false;
    }

    /**
     * This default text, chosen by plan type, is replaced by the server tip in onProductListLoaded
     * when that tip is non-empty.
     */
    private TextView createHeaderView() {
        TextView tip = new TextView(getActivity());
        tip.setTextSize(12);
        tip.setTextColor(getResources().getColor(R.color.color_697d91));
        int padding = DensityUtil.dipToPx(15);
        tip.setPadding(padding, padding, padding, DensityUtil.dipToPx(10));
        tip.setBackgroundResource(R.color.color_weak_2);
        if (TextUtils.equals(FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode(), planType)) {
            tip.setText("活期项目、灵活赎回");
        } else {
            tip.setText("请确保每月转出前，项目有足够金额，以免转出失败");
        }
        return tip;
    }

    /**
     * A blank 70dp spacer at the end of the list, in the same background colour as the header.
     */
    private View createFooterView() {
        View footer = new View(getActivity());
        footer.setBackgroundResource(R.color.color_weak_2);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(70)));
        return footer;
    }


    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            if (selectedProduct != null) {
                // the selected product is not allowed: show the notice and stay on the list
                if (selectedProduct.versionControl != null && !selectedProduct.versionControl.isAllow) {
                    if (StringUtils.isNotEmpty(selectedProduct.versionControl.notificationMsg)) {
                        ResponseHandler.create(getActivity(), 1).showMessage(selectedProduct.versionControl.notificationMsg);
                    }
                    return;
                }
                trackCategoryClick("sure");
                presenter.loadContractData(this, planType, selectedProduct.bankAccount,selectedProduct.amount);
            }
        }
    }

    /**
     * Takes the raw item list from either model type. A null model or an unknown type yields an
     * empty list, as does a null list field. An empty result hides the header, footer and confirm
     * button and shows the mask's no-data state, but the adapter is still updated.
     */
    public <T extends JsonModel> void onProductListLoaded(T jsonModel) {

        String tip = "";
        List itemList = new ArrayList();

        if (jsonModel != null) {
            if (jsonModel instanceof PCInvestProjectListDataModel) {
                itemList = ((PCInvestProjectListDataModel) jsonModel).productList;
                tip = ((PCInvestProjectListDataModel) jsonModel).tip;
            } else if (jsonModel instanceof PCHoldingProjectListDataModel) {
                itemList = ((PCHoldingProjectListDataModel) jsonModel).holdingProducts;
                tip = ((PCHoldingProjectListDataModel) jsonModel).tip;
            }
        }

        if (itemList == null) {
            itemList = new ArrayList();
        }
        if (itemList.isEmpty()) {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            maskView.showNoData();
            showEmptyText(maskView);
        }

        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();

        // Restores a selection passed in through the arguments. The first item with a matching id
        // refreshes every copied field from the new data, the list is scrolled there and the
        // button is updated. With no match the loop changes nothing.
        if (selectedProduct != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (isSameProduct(selectedProduct, itemList.get(i))) {
                    fillSelectedProduct(itemList.get(i));
                    listView.setSelection(i);
                    updateConfirmButton();
                    break;
                }
            }
        }


        // An empty server tip keeps the default header text set in createHeaderView.
        if (StringUtils.isNotEmpty(tip)) {
            headerView.setText(tip);
        }
    }

    /**
     * The view is looked up by id in the mask and is only filled when it exists and is a TextView.
     */
    private void showEmptyText(GarriraMaskView v) {
        View emptyTextView = v.findViewById(R.id.pay_card_project_list_no_data_tv);
        if (emptyTextView != null && emptyTextView instanceof TextView) {
            if (TextUtils.equals(FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode(), planType)) {
                ((TextView) emptyTextView).setText("暂没有可转入的项目");
            } else {
                ((TextView) emptyTextView).setText("暂没有可转出的项目");
            }
        }
    }

    /**
     * The list reloads only when needRefresh was set by onContractLoaded and the views exist. The
     * flag is cleared even when maskView is null, so the reload is attempted at most once.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (needRefresh) {
            if (maskView != null) {
                maskView.setRetryEnabled(true);
                requestProductList();
            }
            needRefresh = false;
        }
    }

    /**
     * If the contract asks for an upgrade, with the flag true and a non-empty schema, it opens
     * that schema and marks the list for reload on return. Otherwise it builds a BackModel under
     * backToSettingKey carrying the selection and contract data.
     */
    public void onContractLoaded(PayCardContractDataModel jsonModel) {
        if (jsonModel != null && jsonModel.lboInfo != null && jsonModel.lboInfo.extLJBupGrade
                && StringUtils.isNotEmpty(jsonModel.lboInfo.extLJBupGradeSchema)) {
            needRefresh = true;
            JumpRouter.openUri(getActivity(), jsonModel.lboInfo.extLJBupGradeSchema);
        } else {
            BackModel back = new BackModel(backToSettingKey);
            Bundle cargs = new Bundle();

            // The instanceof test also skips a null selection; the bundle then carries only
            // KEY_BACK_KEY.
            if (selectedProduct instanceof Serializable) {
                cargs.putSerializable("SELECT_PRODUCT_INFO", selectedProduct);
                if (jsonModel != null) {
                    if (jsonModel.contracts != null) {
                        // The contracts are copied into a new ArrayList because
                        // Bundle.putParcelableArrayList accepts only ArrayList.
                        ArrayList contractsArrayList = new ArrayList();
                        contractsArrayList.addAll(jsonModel.contracts);
                        cargs.putParcelableArrayList("KEY_BACK_PROJECT_LIST_CONTRACT", contractsArrayList);
                    }

                    // The response's limitInfo is created if missing and changed in place: its
                    // first-investment minimums are overwritten with the selected product's values
                    // before it is put in the bundle.
                    if (jsonModel.limitInfo == null) {
                        jsonModel.limitInfo = new PCLimitInfoEntity();
                    }
                    jsonModel.limitInfo.firstMinInvestAmount = selectedProduct.firstMinInvestAmount;
                    jsonModel.limitInfo.firstMinInvestAmountDisplay = selectedProduct.firstMinInvestAmountDisplay;
                    cargs.putSerializable("KEY_BACK_PROJECT_LIST_LIMITINFO", jsonModel.limitInfo);

                    if (jsonModel.notification != null && jsonModel.notification.xjyTip != null) {
                        cargs.putSerializable("KEY_BACK_PROJECT_LIST_XJYTIP", jsonModel.notification.xjyTip);
                    }

                }
            }

            cargs.putString("KEY_BACK_KEY", TAG);
            back.setArgument(cargs);
            BackStackManager.handleBack(getActivity(), back);
        }
    }

    /**
     * Holds a raw list that may mix either entity type and reads the fragment's selectedProduct
     * while binding rows. setItems does no null check; onProductListLoaded always passes a
     * non-null list.
     */
    public class ProjectListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List items;
        private int highlightColor;

        public ProjectListAdapter(Context context, List items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.highlightColor = context.getResources().getColor(R.color.color_697d91);
            if (this.items == null) {
                this.items = new ArrayList();
            }
        }

        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses the holder pattern: a new row is inflated and tagged with its ItemHolder, and a
         * recycled convertView is assumed to carry that tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            final Object item = items.get(position);

            View view = convertView;
            ItemHolder holder;

            if (convertView == null) {
                view = inflater.inflate(R.layout.pay_card_project_list_item, null);
                holder = new ItemHolder();
                holder.itemLayout = (RelativeLayoutWithLine) view;
                holder.checkView = (TextView) view.findViewById(R.id.pay_card_project_item_check_view);
                holder.checkView.setTypeface(GlobalApp.iconFont);

                holder.nameView = (TextView) view.findViewById(R.id.pay_card_project_item_one_line);
                holder.promotionView = (TextView) view.findViewById(R.id.pay_card_project_item_two_line);
                holder.rateView = (TextView) view.findViewById(R.id.pay_card_project_item_three_line);
                holder.rightTopView = (TextView) view.findViewById(R.id.pay_card_project_item_right_top);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // Sets the row's line flags by position. A single item shows both with zero margin.
            // The first of several shows only the left flag with zero margin. The last shows both
            // with the left indented 14dp, and middle rows show only the left, indented 14dp.
            if (holder.itemLayout != null) {
                if (items.size() == 1) {
                    holder.itemLayout.getHolder().setLeftVisible(true);
                    holder.itemLayout.getHolder().setLeftMargin(0);
                    holder.itemLayout.getHolder().setRightVisible(true);
                    holder.itemLayout.getHolder().setRightMargin(0);
                } else {
                    if (position == 0) {
                        holder.itemLayout.getHolder().setLeftVisible(true);
                        holder.itemLayout.getHolder().setLeftMargin(0);
                        holder.itemLayout.getHolder().setRightVisible(false);
                    } else if (position == items.size() - 1) {
                        holder.itemLayout.getHolder().setLeftVisible(true);
                        holder.itemLayout.getHolder().setLeftMargin(DensityUtil.dipToPx(14));
                        holder.itemLayout.getHolder().setRightVisible(true);
                        holder.itemLayout.getHolder().setRightMargin(0);
                    } else {
                        holder.itemLayout.getHolder().setLeftVisible(true);
                        holder.itemLayout.getHolder().setLeftMargin(DensityUtil.dipToPx(14));
                        holder.itemLayout.getHolder().setRightVisible(false);
                    }
                }
            }

            // An item of neither type leaves a recycled row showing its earlier content.
            if (item instanceof PCInvestProjectListDataModel.PCProductListEntity) {
                bindInvestItem(holder, (PCInvestProjectListDataModel.PCProductListEntity) item);
            } else if (item instanceof PCHoldingProjectListDataModel.PCHoldingProductsEntity) {
                bindHoldingItem(holder, (PCHoldingProjectListDataModel.PCHoldingProductsEntity) item);
            }

            return view;
        }

        /**
         * A new detail listener is attached on every bind and captures this item, so a recycled
         * row opens the product it now shows.
         */
        private void bindInvestItem(ItemHolder holder, final PCInvestProjectListDataModel.PCProductListEntity item) {
            holder.nameView.setText(item.displayName != null ? item.displayName : "");
            if (StringUtils.isNotEmpty(item.extPromotionDisplay)) {
                holder.promotionView.setVisibility(View.VISIBLE);
                holder.promotionView.setText(item.extPromotionDisplay);
            } else {
                holder.promotionView.setVisibility(View.GONE);
            }
            holder.rateView.setText(buildRateText(item.interestRateDisplay, item.minFixInvestAmountDisplay, item.firstMinInvestAmountDisplay, item.increaseFixInvestAmountDisplay));
            holder.rightTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackCategoryClick("product_detail");
                    openProductDetail(item);
                }
            });
            // The check mark comes from selectedProduct, not the old view state, so recycled rows
            // show the right mark.
            if (selectedProduct != null && isSameProduct(selectedProduct, item)) {
                setItemChecked(holder.checkView, true);
            } else {
                setItemChecked(holder.checkView, false);
            }
        }

        private void bindHoldingItem(ItemHolder holder, PCHoldingProjectListDataModel.PCHoldingProductsEntity item) {
            holder.nameView.setText(item.productName != null ? item.productName : "");
            if (StringUtils.isNotEmpty(item.extPromotionDisplay)) {
                holder.promotionView.setVisibility(View.VISIBLE);
                holder.promotionView.setText(item.extPromotionDisplay);
            } else {
                holder.promotionView.setVisibility(View.GONE);
            }
            holder.rateView.setText(item.balanceDisplay != null ? item.balanceDisplay : "");
            holder.rightTopView.setVisibility(View.GONE);
            if (selectedProduct != null && isSameProduct(selectedProduct, item)) {
                setItemChecked(holder.checkView, true);
            } else {
                setItemChecked(holder.checkView, false);
            }
        }

        /**
         * Example: rate "4%", minimum "100", first "1000", step "100" gives "4% |
         * 100起(首投1000起)，100递增". The span starts at index 2, right after the rate, so the separator
         * and amounts are shown in highlightColor. A null minimum returns the bare rate text
         * without a span, and a null rate returns an empty string.
         */
        private CharSequence buildRateText(String rate, String minFixAmount, String firstAmount, String addAmount) {
            CharSequence text = "";
            if (rate != null) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(rate);
                text = spannable;
                if (minFixAmount != null) {
                    int spanStart = spannable.length();
                    // An empty rate omits the " | " separator, so the amount text starts at index
                    // 0.
                    if (StringUtils.isNotEmpty(rate)) {
                        spannable.append(" | ");
                    }
                    spannable.append(minFixAmount).append("起");
                    if (StringUtils.isNotEmpty(firstAmount)) {
                        spannable.append("(首投").append(firstAmount).append("起)");
                    }
                    if (StringUtils.isNotEmpty(addAmount)) {
                        spannable.append("，").append(addAmount).append("递增");
                    }
                    int spanEnd = spannable.length();
                    spannable.setSpan(new ForegroundColorSpan(highlightColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return text;
        }
    }

    /**
     * Stored as each product row's tag; its presence is how click handling tells product rows from
     * the header and footer.
     */
    private class ItemHolder {
        public RelativeLayoutWithLine itemLayout;
        public TextView checkView;
        public TextView nameView;
        public TextView promotionView;
        public TextView rateView;
        public TextView rightTopView;
    }

    /**
     * The detail URL is URL-encoded as UTF-8 into the url query parameter of the in-app web
     * scheme; a missing or empty URL opens nothing.
     */
    private void openProductDetail(PCInvestProjectListDataModel.PCProductListEntity item) {
        try {
            if (item != null && !StringUtils.isEmpty(item.extDetailUrl)) {
                JumpRouter.openUri(getActivity(), "garrira://commonweb?url=" + URLEncoder.encode(item.extDetailUrl, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same category strings as getScreenName; the title is "sure" for confirm or
     * "product_detail" for the detail link.
     */
    private void trackCategoryClick(String title){
        HashMap<String,Object> eventMap = new HashMap<String, Object>();
        eventMap.put("category", TextUtils.equals(FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode(), planType) ? "wage_in_product_list" : "wage_return_product_list");
        eventMap.put("title", title);
        EventTracker.trackEvent("category","title",null,null,eventMap);
    }

    /**
     * Returns the transfer-in screen name for the storage-salary plan type and the transfer-out
     * one otherwise.
     */
    @Override
    public String getScreenName() {
        return TextUtils.equals(FinanceTextHelper.RepaymentType.STORAGE_SALARY.getCode(), planType) ? "wage_in_product_list" : "wage_return_product_list";
    }
}
