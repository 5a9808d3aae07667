/*
 * Builds one InfoData whose type is fixed when the builder is created. Each withX setter writes a
 * field of that same instance and returns the InfoData rather than the builder, so calls cannot be
 * chained on the builder, and build simply hands back the object already returned.
 */
package com.garrira.android.v2.app.finance.model.paycard;

public class InfoBuilder {

    InfoData info = null;

    public static class InfoData {
        public int type;
        public String name;
        public String label;
        public BankCardInfo bankCard;
        public String extra;
        public String detail;
        public int count;
        public int level;
        public String code;
        public String value;
        public int status;
        public boolean enabled = true;
        public String prefix;
        public String suffix;
        public String hint;

        /**
         * The private constructor limits creation to the enclosing InfoBuilder.
         */
        private InfoData() {}
    }

    /**
     * Repeated setter calls on one builder change the same object, so an InfoData already handed
     * out sees every later change.
     */
    public InfoBuilder(int type) {
        info = new InfoData();
        info.type = type;
    }
    
    public InfoData withBankCard(BankCardInfo bankCard) {
        info.bankCard = bankCard;
        return info;
    }
    
    public InfoData withDetail(String detail) {
        info.detail = detail;
        return info;
    }
    
    public InfoData withCount(int count) {
        info.count = count;
        return info;
    }
    
    public InfoData withExtra(String extra) {
        info.extra = extra;
        return info;
    }
    
    public InfoData withLevel(int level) {
        info.level = level;
        return info;
    }
    
    public InfoData withCode(String code) {
        info.code = code;
        return info;
    }
    
    public InfoData withValue(String value) {
        info.value = value;
        return info;
    }
    
    public InfoData withName(String name) {
        info.name = name;
        return info;
    }
    
    public InfoData withLabel(String label) {
        info.label = label;
        return info;
    }
    
    
    
    public InfoData withEnabled(boolean enabled) {
        info.enabled = enabled;
        return info;
    }

    public InfoData build() {
        return info;
    }
}
