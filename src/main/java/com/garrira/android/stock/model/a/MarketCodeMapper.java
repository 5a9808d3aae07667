/*
 * Converts a market code into another code through a fixed table that the static initializer fills
 * once. normalizeMarketCode scans that table in insertion order and returns the mapped code of the
 * first entry whose code matches.
 */
package com.garrira.android.stock.model.a;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketCodeMapper {
    static class MarketCodeEntry {
        String code;
        String mappedCode;
        String name;

        MarketCodeEntry(String code, String mappedCode, String name) {
            this.code = code;
            this.mappedCode = mappedCode;
            this.name = name;
        }
    }

    private static List<MarketCodeEntry> entries = new ArrayList<>(12);

    /**
     * Null, empty or unmatched codes come back unchanged, as does a match whose mapped code is
     * empty. For example, "2" becomes "0", "1" stays "1" and "7" stays "7".
     */
    public static String normalizeMarketCode(String originMarketCode) {
        if (!TextUtils.isEmpty(originMarketCode)) {
            for (MarketCodeEntry entry : entries) {
                if (originMarketCode.equals(entry.code)) {
                    return TextUtils.isEmpty(entry.mappedCode) ? originMarketCode : entry.mappedCode;
                }
            }
        }
        return originMarketCode;
    }

    static {
        entries.add(new MarketCodeEntry("1", "1", "沪A"));
        entries.add(new MarketCodeEntry("2", "0", "深A"));
        entries.add(new MarketCodeEntry("3", "3", "沪B"));
        entries.add(new MarketCodeEntry("4", "2", "深B"));
        entries.add(new MarketCodeEntry("5", "5", "沪基金"));
        entries.add(new MarketCodeEntry("6", "4", "深基金"));
    }
}
