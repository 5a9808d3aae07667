/*
 * Builds a three-level key tree. addGroup appends a group key and maps it to its option keys, and
 * addOption maps an option key to its item keys. Only keys are kept; titles, labels and item
 * values are dropped. The getters return the live collections, and the province, city, district
 * and county methods are aliases over the same three structures.
 */
package com.garrira.android.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuleSet {

    public static class Group {
        public String title;
        public String key;

        public Group(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }
    }

    public static class Option {
        public String key;
        public String label;

        public Option(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return key;
        }
    }

    public static class Item {
        public String key;
        public String value;

        public Item(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private String name;
    private HashMap<String, ArrayList<String>> groupsByKey;
    private HashMap<String, ArrayList<String>> optionsByKey;
    private ArrayList<String> keys;

    public RuleSet() {
        name = "";
        groupsByKey = new HashMap<String, ArrayList<String>>();
        optionsByKey = new HashMap<String, ArrayList<String>>();
        keys = new ArrayList<String>();
    }

    public HashMap<String, ArrayList<String>> getGroupsByKey() {
        return groupsByKey;
    }

    public HashMap<String, ArrayList<String>> getOptionsByKey() {
        return optionsByKey;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null or empty name comes back as the two characters "", an empty JSON string literal.
     */
    public String getName() {
        return (null == name || "".equals(name)) ? "\"\"" : name;
    }

    /** The name as a JSON value, for the city info that pages send on. */
    public String getCityInfo() {
        return getName();
    }

    /**
     * Calling this twice with one key adds the key to keys twice but keeps only the later option
     * list in the map. An empty option list maps the key to an empty list.
     */
    public void addGroup(Group group, List<Option> optionList) {
        keys.add(group.getKey());
        
        ArrayList<String> optionKeyList = new ArrayList<String>();
        for (Option option : optionList) {
            optionKeyList.add(option.key);
        }
        groupsByKey.put(group.getKey(), optionKeyList);
    }

    /**
     * Leaves keys untouched, so an option's item list is found only by its option key, and a
     * repeated key replaces the earlier list.
     */
    public void addOption(Option option, List<Item> itemList) {
        ArrayList<String> keyList = new ArrayList<String>();
        for (Item item : itemList) {
            keyList.add(item.key);
        }
        optionsByKey.put(option.getKey(), keyList);
    }

    public ArrayList<String> getProvinces() {
        return getKeys();
    }

    public HashMap<String, ArrayList<String>> getCityMap() {
        return getGroupsByKey();
    }

    /**
     * getDistrictMap and getCountyMap return the same map.
     */
    public HashMap<String, ArrayList<String>> getDistrictMap() {
        return getOptionsByKey();
    }

    public HashMap<String, ArrayList<String>> getCountyMap() {
        return getOptionsByKey();
    }

    public String getCityName() {
        return getName();
    }
}
