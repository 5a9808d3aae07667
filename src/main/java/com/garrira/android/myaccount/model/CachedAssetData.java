/*
 * Serializable snapshot of one asset section, tagged with the owning userId as checked by
 * AccountState.loadCachedAssets. Its clone copies each item only partially.
 */
package com.garrira.android.myaccount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CachedAssetData implements Serializable, Cloneable {
    public String userId;
    public String updateTime;
    public String assetSummary;
    public String assetTitle;
    public List<Item> items = new ArrayList<Item>();

    public class Item implements Serializable {
        public String value;
        public String key;
        public CharSequence label;
        public CharSequence text;
        public CharSequence subText;
        public CharSequence textType;
        public String unit;
        public String remark;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, including the items list. That list is
        // replaced below only when it has entries, so a null or empty list stays shared with the
        // original.
        CachedAssetData other = (CachedAssetData)super.clone();
        if (items != null && !items.isEmpty()) {
            List<Item> clones = new ArrayList<Item>();
            for (Item item : items) {
                // Only value, key and unit are copied. label, text, subText, textType and remark
                // are left null in each copied item.
                Item itemClone = new Item();
                itemClone.value = item.value;
                itemClone.key = item.key;
                itemClone.unit = item.unit;
                clones.add(itemClone);
            }
            other.items = clones;
        }



        return other;
    }
}
