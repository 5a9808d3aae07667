/*
 * Defines the plain holders behind the result page. SuccessViewModel is the input that
 * FundSuccessFactory fills, and the ViewItem subclasses are the section items that
 * FundSuccessBuilder creates and FundResultView wraps. Each item carries a layout resource id,
 * while PaddingItem holds only a height. Several getters have names that differ from the field
 * they return, so a field's setter and getter are not always a matching pair.
 */
package com.garrira.android.v2.fund.model;

import android.view.View;

import com.garrira.android.v2.app.api.entity.fund.FundSuccessTimeModel;

import java.util.List;

public class FundSuccessModels {

    public static class PaddingItem {
        private int height;

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static abstract class ViewItem {
        private int layoutId;
        /**
         * Starts true and has no setter here, so every item reports itself visible.
         */
        private boolean visible = true;

        public int getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public boolean isVisible() {
            return visible;
        }

    }

    public static class TitleItem extends ViewItem {
        private String title;
        private String buttonText;
        private View.OnClickListener clickListener;

        public String getLeftButtonText() {
            // Returns the title field; the right button text comes from buttonText.
            return title;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRightButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public View.OnClickListener getOnClickListener() {
            return clickListener;
        }


    }

    public static class HeaderItem extends ViewItem {
        private String title;
        private String subtitle;
        private String remark;
        private String amount;

        /**
         * The header getters map to fields as follows: product code reads title, invest value
         * reads subtitle, product name reads remark and result text reads amount.
         */
        public String getProductCode() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInvestValue() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getProductName() {
            return remark;
        }

        public String getResultText() {
            return amount;
        }


    }

    public static class TimeListItem extends ViewItem {
        private List<FundSuccessTimeModel> timeList;

        public List<FundSuccessTimeModel> getTimeLineItems() {
            return timeList;
        }

        public void setTimeList(List<FundSuccessTimeModel> timeList) {
            this.timeList = timeList;
        }
    }

    public static class TextItem extends ViewItem {
        private String text;

        public String getTipText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class ButtonItem extends ViewItem {
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;


        public View.OnClickListener getOtherProductListener() {
            // Returns the left listener, which ButtonSection sets as the fund list listener.
            return leftListener;
        }

        public void setLeftListener(View.OnClickListener leftListener) {
            this.leftListener = leftListener;
        }

        public View.OnClickListener getDetailsListener() {
            return rightListener;
        }

        public void setRightListener(View.OnClickListener rightListener) {
            this.rightListener = rightListener;
        }
    }

    public static class SuccessViewModel {
        /**
         * FundSuccessFactory uses this to choose the title prefix for types 2 and 3, and
         * FundSuccessBuilder uses it as the padding height.
         */
        private int type;
        private String title;
        private String subtitle;
        private String remark;
        /**
         * When filled by FundSuccessFactory, this ends with the 份 unit.
         */
        private String amount;
        /**
         * A non-empty list makes FundSuccessBuilder add a time list section.
         */
        private List<FundSuccessTimeModel> timeList;
        /**
         * A non-null message makes FundSuccessBuilder add a text section.
         */
        private String tipMsg;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public List<FundSuccessTimeModel> getTimeList() {
            return timeList;
        }

        public void setTimeList(List<FundSuccessTimeModel> timeList) {
            this.timeList = timeList;
        }

        public String getTipMsg() {
            return tipMsg;
        }

        public void setTipMsg(String tipMsg) {
            this.tipMsg = tipMsg;
        }
    }
}
