/*
 * Builds a fund result page by inflating up to five section layouts and appending them, in a fixed
 * order, to a LinearLayout given to build. The constructor only stores the context and the
 * FundResultView model. build checks the root and the model, then buildSections creates each
 * section whose model and item are both present. Each Section inflates its layout and at once
 * calls its subclass's bindViews, which casts the model to the matching section type and fills the
 * views only when the item is marked visible. Every section uses the shared context field for
 * inflation and adapters.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.v2.fund.adapter.InvestSuccessTimelineAdapter;
import com.garrira.android.v2.fund.about.TitleBarStyler;
import com.garrira.android.v2.fund.model.FundResultView;

import extra.view.TitleView;

public class FundSuccessPageBuilder {
    /**
     * Set by build, and each buildXxxSection appends to it, so calling build again adds a second
     * copy of every section rather than replacing them.
     */
    private ViewGroup rootView;
    private Context context;
    private FundResultView config;
    private FundResultView.PaddingSection commonConfig;
    private Section titleSection;
    private Section investResultSection;
    private Section timeLineSection;
    private Section tipSection;
    private Section buttonSection;

    //页面区块基类：加载布局后绑定数据
    private abstract class Section{
        private View view;
        private FundResultView.SectionBase model;
        public View getView(){
            return this.view;
        }
        public FundResultView.SectionBase getModel(){
            return this.model;
        }
        /**
         * bindViews runs here, before the subclass constructor body or its field initializers, so
         * subclass fields assigned in bindViews must keep no initializers: one such as "= null"
         * would run afterwards and wipe what bindViews stored. Inflating with a null parent drops
         * the layout root's layout_ attributes, and the view later gets the root LinearLayout's
         * default layout params from addView.
         */
        protected Section(int layoutId,FundResultView.SectionBase model){
            this.view= LayoutInflater.from(context).inflate(layoutId,null,false);
            this.model=model;
            bindViews();
        }
        abstract void bindViews();
    }

    private class TitleSection extends Section {
        private TitleView titleView;

        public TitleSection(int layoutId, FundResultView.SectionBase model) {
            super(layoutId, model);
        }

        @Override void bindViews() {
            // The cast relies on the model being the one buildTitleSection passes from
            // config.getTitle(); a section of any other type would throw ClassCastException.
            FundResultView.TitleSection titleSection = (FundResultView.TitleSection) getModel();
            // When the item is not visible nothing is bound, but buildTitleSection still adds the
            // inflated layout to the root, so it shows whatever the layout itself defines.
            if (titleSection.getItem().isVisible()) {
                this.titleView = (TitleView) getView().findViewById(R.id.fund_success_title);
                String leftButtonText = titleSection.getItem().getLeftButtonText();
                String rightButtonText = titleSection.getItem().getRightButtonText();
                View.OnClickListener onClickListener = null;
                if (titleSection.getItem().getOnClickListener() != null) {
                    onClickListener = titleSection.getItem().getOnClickListener();
                } else {
                    onClickListener = null;

                }
                // The button texts and the click listener go to TitleBarStyler as they are; a null
                // listener is passed when the item has none.
                TitleBarStyler.getInstance().setRightAction(this.titleView, context, onClickListener, leftButtonText, rightButtonText);
            }
        }
    }

    private class InvestResultSection extends Section {
        private TextView resultText;
        private TextView valueText;
        private TextView productNameText;
        private TextView productCodeText;

        public InvestResultSection(int layoutId, FundResultView.SectionBase model) {
            super(layoutId, model);
        }

        @Override void bindViews() {
            FundResultView.HeaderSection investResultSection = (FundResultView.HeaderSection) getModel();
            if (investResultSection.getItem().isVisible()) {
                this.resultText = (TextView) getView().findViewById(R.id.invest_success_result_text);
                this.valueText = (TextView) getView().findViewById(R.id.invest_value);
                this.productNameText = (TextView) getView().findViewById(R.id.invest_product_name);
                this.productCodeText = (TextView) getView().findViewById(R.id.invest_product_code);

                String result = investResultSection.getItem().getResultText();
                String value = investResultSection.getItem().getInvestValue();
                String productName = investResultSection.getItem().getProductName();
                String productCode = investResultSection.getItem().getProductCode();

                // Each null field becomes empty text, and a separator is added only to present
                // values. For example, value "1000", name "Fund A" and code "000001" give "1000 |
                // ", "Fund A " and "000001", while a null value also drops its " | ".
                resultText.setText(result == null ? "" : result);
                valueText.setText(value == null ? "" : value + " | ");
                productNameText.setText(productName == null ? "" : productName + " ");
                productCodeText.setText(productCode == null ? "" : productCode);
            }
        }
    }

    private class TimeLineSection extends Section {
        private ListView listView;
        private InvestSuccessTimelineAdapter adapter;

        public TimeLineSection(int layoutId, FundResultView.SectionBase model) {
            super(layoutId, model);
        }

        @Override void bindViews() {
            FundResultView.ListSection timeLineSection = (FundResultView.ListSection) getModel();
            if (timeLineSection.getItem().isVisible()) {
                this.listView = (ListView) getView().findViewById(R.id.fund_time_line_listview);
                this.adapter = new InvestSuccessTimelineAdapter(context,timeLineSection.getItem().getTimeLineItems());
                listView.setAdapter(adapter);
            }
        }
    }

    private class TipSection extends Section {
        private TextView tipText;

        public TipSection(int layoutId, FundResultView.SectionBase model) {
            super(layoutId, model);
        }

        @Override void bindViews() {
            FundResultView.OtherSection tipSection = (FundResultView.OtherSection) getModel();
            if (tipSection.getItem().isVisible()) {
                this.tipText = (TextView) getView().findViewById(R.id.fund_success_tip);
                String text = tipSection.getItem().getTipText();
                tipText.setText(text == null ? "" : text);
            }
        }
    }

    private class ButtonSection extends Section {
        private Button toOtherProductButton;
        private Button toDetailsButton;

        public ButtonSection(int layoutId, FundResultView.SectionBase model) {
            super(layoutId, model);
        }

        @Override void bindViews() {
            FundResultView.ButtonSection buttonSection = (FundResultView.ButtonSection) getModel();
            if (buttonSection.getItem().isVisible()) {
                this.toOtherProductButton = (Button) getView().findViewById(R.id.to_other_product_btn);
                this.toDetailsButton = (Button) getView().findViewById(R.id.to_details_btn);

                // Listeners are attached only when supplied, so a missing listener leaves that
                // button with whatever click handling its layout gives it.
                if (buttonSection.getItem().getOtherProductListener() != null) {
                    toOtherProductButton.setOnClickListener(buttonSection.getItem().getOtherProductListener());
                }
                if (buttonSection.getItem().getDetailsListener() != null) {
                    toDetailsButton.setOnClickListener(buttonSection.getItem().getDetailsListener());
                }
            }
        }
    }

    /**
     * Reads the padding model at once, so config must be non-null here.
     */
    public FundSuccessPageBuilder(Context context,FundResultView config){
        this.context=context;
        this.config=config;
        this.commonConfig = config.getPadding();
    }

    /**
     * Stores the root before checking it. It then throws if the root, the model or the padding
     * model is null, or if the root is any ViewGroup other than a LinearLayout, all before any
     * section is inflated.
     */
    public void build(ViewGroup rootView){
        this.rootView=rootView;

        if (this.rootView == null) {
            throw new NullPointerException("before build you must set rootView!!!");
        }
        if (this.config == null) {
            throw new NullPointerException("before build you must set config!!!");
        }
        if(this.config.getPadding()==null){
            throw new NullPointerException("before build you must set common config!!!");
        }
        if(!(this.rootView instanceof LinearLayout)){
            throw new UnsupportedOperationException("root View only support LinearLayout!!!");
        }
        buildSections();

    }

    private void buildSections(){
        // Sections are added in this order (title, result header, time line, tip, buttons), which
        // becomes their order inside the root. A section whose model or item is null is skipped
        // and the rest still follow.
        if(this.config.getTitle() != null && this.config.getTitle().getItem()!=null){
            buildTitleSection();
        }
        if(this.config.getHeader()!= null && this.config.getHeader().getItem()!=null){
            buildInvestResultSection();
        }
        if(this.config.getList() != null && this.config.getList().getItem()!=null){
            buildTimeLineSection();
        }
        if(this.config.getOther() != null && this.config.getOther().getItem()!=null){
            buildTipSection();
        }
        if(this.config.getButton() != null && this.config.getButton().getItem()!=null){
            buildButtonSection();
        }
    }

    /**
     * Each buildXxxSection takes the layout id from the item, constructs the section (inflating
     * and binding in one step) and appends its view; the field holds the created section.
     */
    private void buildTitleSection(){
        titleSection=new TitleSection(this.config.getTitle().getItem().getLayoutId(),this.config.getTitle());
        this.rootView.addView(titleSection.getView());
    }

    private void buildInvestResultSection(){
        investResultSection= new InvestResultSection(this.config.getHeader().getItem().getLayoutId(),this.config.getHeader());
        this.rootView.addView(investResultSection.getView());
    }

    private void buildTimeLineSection(){
        timeLineSection= new TimeLineSection(this.config.getList().getItem().getLayoutId(),this.config.getList());
        this.rootView.addView(timeLineSection.getView());
    }

    private void buildTipSection(){
        tipSection= new TipSection(this.config.getOther().getItem().getLayoutId(),this.config.getOther());
        this.rootView.addView(tipSection.getView());
    }

    private void buildButtonSection(){
        buttonSection= new ButtonSection(this.config.getButton().getItem().getLayoutId(),this.config.getButton());
        this.rootView.addView(buttonSection.getView());
    }
}
