/*
 * One row of a page form: it holds an int key, a type, a title and hint, a string value and extra,
 * and enabled and visible flags. setValue, setExtra and setEnabled notify the registered
 * ItemListener only when the stored state really changes, while the bulk setters (setValues,
 * setTypeAndValues) write fields without any notification. Child items are kept in a sparse array
 * keyed by their own keys, and findChild also matches the item itself. tempExtra is a one-off slot
 * that takeTempExtra can read and clear.
 */
package com.garrira.android.finanace.saxo.model.entity;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * Item配置。
 */
public class Item {
    /**
     * Receives notifications from setValue, setExtra and setEnabled after the field has been
     * updated.
     */
    public static interface ItemListener {
        /**
         * Data changed callback.
         * @param item The item with changed.
         * @param oldData The old data.
         * @param isValue Is value or extra.
         */
        public void onValueChanged(Item item, String oldData, boolean isValue);

        public void onEnabledChanged(Item item, boolean enabled);
    }

    int key;
    /**
     * 0 is the default (category) type; EditItem sets 1.
     */
    int type;
    Object tempExtra;

    String value;
    String extra;

    CharSequence title;
    CharSequence hint;

    boolean enabled = true;
    boolean visible = true;
    ItemListener listener = null;

    /**
     * Created lazily on the first addChild, so items without children hold no array.
     */
    private transient SparseArray<Item> children = null;

    public Item(CharSequence title, CharSequence hint) {
        this.title = title;
        this.hint = hint;
        this.type = 0;
    }

    public Item setTypeAndValues(int type, int key, String value, String extra) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.extra = extra;
        return this;
    }

    /**
     * No listener is called here, so this suits initial setup; use setValue or setExtra when
     * observers must learn of the change.
     */
    public Item setValues(int key, String value, String extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        return this;
    }

    public Item setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public Item setTempExtra(Object object) {
        tempExtra = object;
        return this;
    }

    /**
     * Returns true only when the flag actually flipped; setting the same value neither notifies
     * nor returns true.
     */
    public boolean setEnabled(boolean enabled) {
        boolean result = false;
        if (this.enabled != enabled) {
            this.enabled = enabled;
            result = true;
            if (listener != null) {
                listener.onEnabledChanged(this, this.enabled);
            }
        }
        return result;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so setting null over null is not a change. The
     * listener gets the previous value and isValue set to true.
     */
    public boolean setValue(String value) {
        boolean changed = !TextUtils.equals(this.value, value);
        if (changed) {
            String old = this.value;
            this.value = value;
            if (listener != null) {
                listener.onValueChanged(this, old, true);
            }
        }
        return changed;
    }

    public Item setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Same as setValue, but the listener is told isValue is false so it can tell extra changes
     * from value changes.
     */
    public boolean setExtra(String extra) {
        boolean changed = !TextUtils.equals(this.extra, extra);
        if (changed) {
            String old = this.extra;
            this.extra = extra;
            if (listener != null) {
                listener.onValueChanged(this, old, false);
            }
        }
        return changed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDefaultType() {
        return type == 0;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    /** The id a row is found by: the item's key. */
    public int getItemId() {
        return key;
    }

    /** Rows of one type form a group. */
    public boolean isInGroup(int group) {
        return isType(group);
    }

    /** A category row (default type) is set off by a full-width line. */
    public boolean hasFullDivider() {
        return isDefaultType();
    }

    public int getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getHint() {
        return hint;
    }

    /**
     * With consume set to true the slot is cleared, so a second call returns null.
     */
    public Object takeTempExtra(boolean consume) {
        Object object = tempExtra;
        if (consume) {
            tempExtra = null;
        }
        return object;
    }

    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * A child whose key is already present replaces the earlier one.
     */
    public void addChild(Item item) {
        if (children == null) {
            children = new SparseArray<Item>(2);
        }
        children.put(item.getKey(), item);
    }

    /**
     * Lookup order: a child with the key first, then this item if the key is its own, otherwise
     * null. For example, on an item with key 5 that has no children, findChild(5) returns the item
     * and findChild(6) returns null.
     */
    public Item findChild(int key) {
        final Item child = children == null ? null : children.get(key);
        return (child != null || key != this.key) ? child : this;
    }

    @Override
    public String toString() {
        return "Item{" + "mKey=" + key +
                ", mType=" + type +
                ", mTitle=" + title +
                ", mTempExtra=" + tempExtra +
                ", mValue='" + value + '\'' +
                ", mExtra='" + extra + '\'' +
                '}';
    }
}
