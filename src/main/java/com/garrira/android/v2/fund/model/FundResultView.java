/*
 * Holds the sections of a result page, one optional wrapper per FundSuccessModels item, as
 * assembled by FundSuccessBuilder. A section stays null when the builder had no item for it, so
 * callers check for null before binding. The title, header, list, other and button setters return
 * this so calls can chain. The title and button sections take click listeners and pass them on to
 * their items.
 */
package com.garrira.android.v2.fund.model;

import android.view.View;

public class FundResultView {
    private PaddingSection padding;
    private TitleSection title;
    private HeaderSection header;
    private ListSection list;
    private OtherSection other;
    private ButtonSection button;

    public PaddingSection getPadding() {
        return padding;
    }

    public void setPadding(PaddingSection padding) {
        this.padding = padding;
    }

    public TitleSection getTitle() {
        return title;
    }

    public ButtonSection getButton() {
        return button;
    }

    public OtherSection getOther() {
        return other;
    }

    public ListSection getList() {
        return list;
    }

    public HeaderSection getHeader() {
        return header;
    }


    public FundResultView setTitle(TitleSection title) {
        this.title = title;
        return this;
    }

    public FundResultView setHeader(HeaderSection header) {
        this.header = header;
        return this;
    }

    public FundResultView setList(ListSection list) {
        this.list = list;
        return this;
    }

    public FundResultView setOther(OtherSection other) {
        this.other = other;
        return this;
    }

    public FundResultView setButton(ButtonSection button) {
        this.button = button;
        return this;
    }

    /**
     * Common base of every section except padding; it adds no members.
     */
    public static abstract class SectionBase {


    }

    /**
     * Unlike the other sections, it does not extend SectionBase, and its item can be set but not
     * read here.
     */
    public static class PaddingSection {
        private FundSuccessModels.PaddingItem item;

        public void setItem(FundSuccessModels.PaddingItem item) {
            this.item = item;
        }

    }

    public static class TitleSection extends SectionBase {
        private FundSuccessModels.TitleItem item;

        public FundSuccessModels.TitleItem getItem() {
            return item;
        }

        public void setItem(FundSuccessModels.TitleItem item) {
            this.item = item;
        }

        /** Binds the page's listeners to the title item; null without an item. */
        public TitleSection getClickBinder() {
            // Returning this only when an item exists lets a caller null-check before calling the
            // listener setter, which needs the item.
            return item == null ? null : this;
        }

        public void setBackClickListener(View.OnClickListener listener) {
            // The item must be set, since the listener is stored on it.
            item.setClickListener(listener);
        }


    }

    public static class HeaderSection extends SectionBase {
        private FundSuccessModels.HeaderItem item;

        public FundSuccessModels.HeaderItem getItem() {
            return item;
        }

        public void setItem(FundSuccessModels.HeaderItem item) {
            this.item = item;
        }

    }

    public static class ListSection extends SectionBase {
        private FundSuccessModels.TimeListItem item;

        public FundSuccessModels.TimeListItem getItem() {
            return item;
        }

        public void setItem(FundSuccessModels.TimeListItem item) {
            this.item = item;
        }


    }

    public static class OtherSection extends SectionBase {
        private FundSuccessModels.TextItem item;

        public FundSuccessModels.TextItem getItem() {
            return item;
        }

        public void setItem(FundSuccessModels.TextItem item) {
            this.item = item;
        }
    }

    public static class ButtonSection extends SectionBase {
        private FundSuccessModels.ButtonItem item;

        public FundSuccessModels.ButtonItem getItem() {
            return item;
        }

        public void setItem(FundSuccessModels.ButtonItem item) {
            this.item = item;
        }

        /** Binds the page's listeners to the button item; null without an item. */
        public ButtonSection getClickBinder() {
            return item == null ? null : this;
        }

        public void setFundListClickListener(View.OnClickListener listener) {
            // The fund list listener goes to the item's left listener, and the details listener
            // goes to its right one.
            item.setLeftListener(listener);
        }

        public void setDetailsClickListener(View.OnClickListener listener) {
            item.setRightListener(listener);
        }
    }
}
