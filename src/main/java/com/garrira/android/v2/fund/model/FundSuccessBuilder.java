/*
 * Turns one SuccessViewModel into a FundResultView. build first creates the items: the header
 * always, the time list only when the view model has a non-empty list, the tip text only when it
 * has a message, and a default title and button. Each buildX method then wraps its item in a
 * section, or returns null when the item is missing. The title and button items are created once
 * and kept across builds.
 */
package com.garrira.android.v2.fund.model;

import com.garrira.android.fund.R;

public class FundSuccessBuilder {

    private FundSuccessModels.TitleItem titleItem;
    private FundSuccessModels.HeaderItem headerItem;
    private FundSuccessModels.TimeListItem listItem;
    private FundSuccessModels.TextItem otherItem;
    private FundSuccessModels.ButtonItem buttonItem;
    private FundSuccessModels.SuccessViewModel viewModel;

    public FundSuccessBuilder(FundSuccessModels.SuccessViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void fillSections() {
        if (viewModel == null) {
            // fillSections needs a view model, whereas buildPadding simply skips a null one.
            throw new NullPointerException("you must config ViewModel first!!!");
        }

        headerItem = new FundSuccessModels.HeaderItem();
        headerItem.setLayoutId(R.layout.fund_fragment_success_head);
        // The four header strings are filled crosswise: the view model's title goes to amount,
        // subtitle to remark, remark to title and amount to subtitle.
        headerItem.setAmount(viewModel.getTitle());
        headerItem.setRemark(viewModel.getSubtitle());
        headerItem.setTitle(viewModel.getRemark());
        headerItem.setSubtitle(viewModel.getAmount());

        if (viewModel.getTimeList() != null && !viewModel.getTimeList().isEmpty()) {
            listItem = new FundSuccessModels.TimeListItem();
            listItem.setLayoutId(R.layout.fund_fragment_success_list);
            listItem.setTimeList(viewModel.getTimeList());
        }

        // Only null is checked here, so an empty tip string still makes a text item.
        if (viewModel.getTipMsg() != null) {
            otherItem = new FundSuccessModels.TextItem();
            otherItem.setLayoutId(R.layout.fund_fragment_success_other);
            otherItem.setText(viewModel.getTipMsg());
        }


    }

    private void ensureTitleAndButton() {
        // Creating an item only when it is missing keeps the same title and button items, and any
        // listeners on them, across repeated build calls.
        if (titleItem == null) titleItem = createTitleItem();
        if (buttonItem == null) buttonItem = createButtonItem();
    }

    private FundSuccessModels.TitleItem createTitleItem() {
        FundSuccessModels.TitleItem titleItem = new FundSuccessModels.TitleItem();
        titleItem.setTitle("提示");
        titleItem.setButtonText("完成");
        titleItem.setLayoutId(R.layout.fund_fragment_success_title);
        return titleItem;
    }

    private FundSuccessModels.ButtonItem createButtonItem() {
        FundSuccessModels.ButtonItem buttonItem = new FundSuccessModels.ButtonItem();
        buttonItem.setLayoutId(R.layout.fund_fragment_success_button);
        return buttonItem;
    }

    public FundResultView build() {
        fillSections();
        // Items must exist before the section builders below run, because each returns null for an
        // item that is still missing.
        ensureTitleAndButton();

        FundResultView resultView = new FundResultView();
        resultView.setPadding(buildPadding());
        resultView.setTitle(buildTitle());
        resultView.setHeader(buildHeader());
        resultView.setList(buildList());
        resultView.setOther(buildOther());
        resultView.setButton(buildButton());
        return resultView;

    }

    public FundResultView.PaddingSection buildPadding() {
        FundSuccessModels.PaddingItem paddingItem = new FundSuccessModels.PaddingItem();
        // The view model's type number is used unchanged as the padding height; without a view
        // model the height stays 0.
        if (viewModel != null) paddingItem.setHeight(viewModel.getType());

        FundResultView.PaddingSection paddingSection = new FundResultView.PaddingSection();
        paddingSection.setItem(paddingItem);
        return paddingSection;

    }

    public FundResultView.TitleSection buildTitle() {
        FundResultView.TitleSection titleSection = null;
        if (titleItem != null) {
            titleSection = new FundResultView.TitleSection();
            titleSection.setItem(titleItem);
        }
        return titleSection;
    }

    public FundResultView.HeaderSection buildHeader() {
        FundResultView.HeaderSection headerSection = null;
        if (headerItem != null) {
            headerSection = new FundResultView.HeaderSection();
            headerSection.setItem(headerItem);
        }
        return headerSection;
    }

    public FundResultView.ListSection buildList() {
        FundResultView.ListSection listSection = null;
        if (listItem != null) {
            listSection = new FundResultView.ListSection();
            listSection.setItem(listItem);
        }
        return listSection;
    }

    public FundResultView.OtherSection buildOther() {
        FundResultView.OtherSection otherSection = null;
        if (otherItem != null) {
            otherSection = new FundResultView.OtherSection();
            otherSection.setItem(otherItem);
        }
        return otherSection;
    }

    public FundResultView.ButtonSection buildButton() {
        FundResultView.ButtonSection buttonSection = null;
        if (buttonItem != null) {
            buttonSection = new FundResultView.ButtonSection();
            buttonSection.setItem(buttonItem);
        }
        return buttonSection;
    }


}
