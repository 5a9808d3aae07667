/*
 * Adapts a list of raw entries to CurveItem values for plotting. For each index, the raw entry is
 * used as is when it is already a CurveItem, and otherwise bindItem builds an item. When
 * supportsItems is true, a single template cloned from index 0 is rebound to each index instead of
 * allocating new items. Whole-set min, max, sum and count stay cached in extremes until
 * notifyChanged, which also drops the template and marks the set dirty until onAttachedChanged
 * sees it visible.
 */
package com.garrira.android.common.widget.curve;

import android.text.TextUtils;

import com.garrira.android.common.view.DeviceUtils2;

import java.util.Arrays;
import java.util.List;

/**
 * 趋势数据,曲线数据适配器;
 */
public abstract class CurveDataSet<N extends CurveItem<L> & Cloneable, T, L extends Object> extends DataAdapter<T> {

    private N cachedItem = null;
    private boolean dirty = false;
    /**
     * Holds min, max, sum and count; NaN in the count slot means the values are not computed yet.
     */
    protected final float[] extremes = new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN};
    private String name;

    /**
     * 产生曲线数据
     * 注意:
     * 此数进式会缓存初始化参数data,如果不希望数据改变;请使用副本
     *
     * @param data
     */
    public CurveDataSet(List<T> data) {
        super(data);
        name = getClass().getSimpleName();
    }

    public void setName(String name) {
        // Null or empty names are ignored, which keeps the simple class name set by the
        // constructor.
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        }
    }

    @Override
    public void notifyChanged() {
        cachedItem = null;
        dirty = true;
        Arrays.fill(extremes, Float.NaN);
        super.notifyChanged();
    }

    /**
     * 获取当前内容的极值+和,长度
     * 注意:
     * 极值是bind值的极值;e.g. CurveItem.getValue() 值
     *
     * @return min,max,sum,n * DataItem
     */
    public float[] getExtremes() {
        // Returns the cached array itself, not a copy, so callers must not write to it. Values 3,
        // 1, 4 give {1, 4, 8, 3}, and an empty set gives {NaN, NaN, 0, 0}. When a template exists,
        // it is left bound to the last index.
        CurveItem<L> p = getTemplate();
        if (Float.isNaN(extremes[3])) {
            final int size = this.getSize();
            extremes[2] = extremes[3] = size;
            extremes[2] = 0;
            boolean isStatic = p == null;
            if (size > 0) {
                if (isStatic) {
                    p = createItem(0);
                } else {
                    p.bind(getItemValue(0), 0);
                }
                float nval = p.getValue();
                extremes[1] = extremes[0] = nval;
                extremes[2] = extremes[2] + nval;
                for (int n = 1; n < size; n++) {
                    if (isStatic) {
                        p = createItem(n);
                    } else {
                        p.bind(getItemValue(n), n);
                    }
                    nval = p.getValue();
                    extremes[0] = Math.min(extremes[0], nval);
                    extremes[1] = Math.max(extremes[1], nval);
                    extremes[2] += nval;
                }
            }
        }
        return extremes;
    }

    /**
     * 区段极值
     *
     * @param begin
     * @param end
     * @param extremes
     * @return min,max,sum,length * DataItem
     */
    public float[] getExtreme(int begin, int end, float[] extremes) {
        // A caller's array of length 4 or more is reused. end is clamped to the size, so begin 2
        // and end 5 over 4 items counts 2 items. An empty range gives {NaN, NaN, 0, 0}.
        if (extremes == null || extremes.length < 4) {
            extremes = new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        } else {
            Arrays.fill(extremes, Float.NaN);
        }
        extremes[3] = extremes[2] = 0;
        end = Math.min(this.getSize(), end);
        if (end > begin) {
            CurveItem<L> p = getTemplate();
            boolean isStatic = p == null;
            extremes[3] = end - begin;
            if (isStatic) {
                p = createItem(begin);
            } else {
                p.bind(getItemValue(begin), begin);
            }
            float nval = p.getValue();
            extremes[1] = extremes[0] = nval;
            extremes[2] = nval;
            for (int n = begin + 1; n < end; n++) {
                if (isStatic) {
                    p = createItem(n);
                } else {
                    p.bind(getItemValue(n), n);
                }
                nval = p.getValue();
                extremes[0] = Math.min(extremes[0], nval);
                extremes[1] = Math.max(extremes[1], nval);
                extremes[2] += nval;
            }
        }
        return extremes;
    }

    /**
     * 注意,每次调用都强制创建一个新item,都必须等new对象创建;速度比较慢，消耗CPU.
     * 除非是非常稀少的操作，请使用getItem 模板
     *
     * @param index
     * @return
     */
    private N createItem(int index) {
        // Returns the raw entry itself when it is a CurveItem. Otherwise bindItem builds a new
        // item from the entry and its value. Returns null when the entry is null.
        T oi = this.getItem(index);
        N item = null;
        if (oi instanceof CurveItem) {
            try {
                item = (N) oi;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (item == null && oi != null) {//实体类子类型
            item = bindItem(oi, this.getItemValue(index), index);
        }
        return item;
    }

    public <M extends CurveDataSet> CurvePoint<M, N> getPointAt(float t) {
        // Math.round picks the nearest index, so 2.5 gives 3 and -0.4 gives 0; outside the range
        // the result is null. The item comes from createItem, not from the shared template.
        final int index = Math.round(t);
        CurvePoint<M, N> point = null;
        if (index >= 0 && index < getSize()) {
            point = new CurvePoint<M, N>((M) this, createItem(index));
        }
        return point;
    }

    /**
     * 保持内存的解决思路是，重用此item
     */
    private N getTemplate() {
        // Returns null when supportsItems is false or the set is empty. If cloning item 0 fails or
        // yields null, item 0 itself becomes the template and is rebound at every use, which
        // changes that raw entry when it is a CurveItem.
        N item = null;
        if (this.supportsItems()) {
            if (cachedItem == null && this.getSize() > 0) {
                N newinstance = createItem(0);
                try {
                    cachedItem = (N) DeviceUtils2.cloneObject(newinstance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cachedItem = cachedItem == null ? newinstance : cachedItem;
            }
            item = cachedItem;
        }
        return item;
    }

    /**
     * 此函数的返回值，不适合长期持有;否则创建内存性能消耗极大
     *
     * @param index
     * @return
     */
    public final N getItem2(int index) {
        // When a template exists, every call returns the same object rebound to index, so a result
        // obtained earlier changes under the caller.
        N item = null;
        if (index >= 0 && index < this.getSize()) {
            item = getTemplate();
            if (item != null) {
                item.bind(this.getItemValue(index), index);
            } else {
                item = createItem(index);
            }
        }
        return item;
    }

    protected abstract N bindItem(T dt, L avt, int index);

    public final String getName() {
        return name;
    }

    protected abstract boolean supportsItems();

    /**
     * 获取元素值L
     *
     * @param index
     * @return
     */
    protected abstract L getItemValue(int index);

    public boolean onAttachedChanged(boolean dataVisibility) {
        // Reports whether the data changed since it was last seen. The flag is cleared only when
        // dataVisibility is true, so a hidden view keeps reporting the change.
        boolean oldDrity = dirty;
        if (dataVisibility && oldDrity) {
            dirty = false;
        }
        return oldDrity;
    }

    @Override
    public String toString() {
        return getName() + hashCode() + "_" + getSize();
    }
}
