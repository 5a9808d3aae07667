/*
 * Builds a key/value map fluently: of starts a builder with one entry, put adds more entries, and
 * build hands back the map.
 */
package com.garrira.android.v2.app.common.analytics.util;

import java.util.HashMap;
import java.util.Map;

public class Params2 {
    public static Builder of(String key, Object val) {
        return new Builder().put(key, val);
    }

    public static class Builder {
        private Map<String, Object> params = new HashMap<>();

        private Builder() {
        }

        public Builder put(String key, Object val) {
            // A repeated key replaces the earlier value, and null keys and values are accepted by
            // the HashMap.
            this.params.put(key, val);
            return this;
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, so any later put on the same builder also changes a
            // map that was already returned.
            return this.params;
        }
    }
}
