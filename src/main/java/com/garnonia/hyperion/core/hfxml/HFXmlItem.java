package com.garnonia.hyperion.core.hfxml;

/**
 * One of several elements of the same name: its name, its own text and its parsed content (a
 * Map of its children, or its text when it has none).
 */
public class HFXmlItem {

    private final String key;
    private final String value;
    private final Object content;

    public HFXmlItem(String key, String value, Object content) {
        this.key = key;
        this.value = value;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Object getContent() {
        return content;
    }
}
