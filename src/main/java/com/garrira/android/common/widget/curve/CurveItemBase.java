/*
 * Base item that stores the bound value and index. The constructor calls bind, so a subclass
 * override of bind runs before the subclass's own fields are initialized. clone makes a shallow
 * copy that shares the value.
 */
package com.garrira.android.common.widget.curve;

public abstract class CurveItemBase<T> implements CurveItem<T>, Cloneable {
    protected T value;
    protected int index;

    public CurveItemBase(T value, int index) {
        bind(value, index);
    }

    @Override
    public void bind(T value, int htIdx) {
        this.value = value;
        this.index = htIdx;
    }

    public int getIndex() {
        return index;
    }


    public abstract String formatValue(float value, int decs);

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
