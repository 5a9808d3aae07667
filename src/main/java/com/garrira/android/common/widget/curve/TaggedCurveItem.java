/*
 * Adds two untyped tags to an item. The getters cast unchecked to whatever type the caller
 * expects, so a mismatch throws ClassCastException where the caller uses the result.
 */
package com.garrira.android.common.widget.curve;

public abstract class TaggedCurveItem<T> extends CurveItemBase<T> {
    Object tagA;
    Object tagB;

    public TaggedCurveItem(T value, int index) {
        super(value, index);
    }

    public void setTagA(Object tag) {
        this.tagA = tag;
    }

    public void setTagB(Object tag) {
        this.tagB = tag;
    }

    @SuppressWarnings("unchecked")
    public <X> X getTagA() {
        return (X) tagA;
    }

    @SuppressWarnings("unchecked")
    public <X> X getTagB() {
        return (X) tagB;
    }
}
