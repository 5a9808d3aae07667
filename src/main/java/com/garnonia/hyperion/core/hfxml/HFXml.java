package com.garnonia.hyperion.core.hfxml;

import android.util.Xml;

import com.garnonia.hyperion.core.hflog.HFLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads XML into nested values: an element with children becomes a Map from child name to value,
 * an element without children its trimmed text, and children that share a name a
 * List&lt;HFXmlItem&gt; under that name.
 */
public final class HFXml {

    private HFXml() {
    }

    /** A Map from the root element's name to its value; null when the text is not XML. */
    public static Map<String, Object> parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    return null;
                }
            }
            Map<String, Object> root = new LinkedHashMap<String, Object>();
            HFXmlItem item = readElement(parser);
            root.put(item.getKey(), item.getContent());
            return root;
        } catch (XmlPullParserException e) {
            HFLogger.e("HFXml", e.toString());
        } catch (IOException e) {
            HFLogger.e("HFXml", e.toString());
        }
        return null;
    }

    /** The element from its start tag to its end. */
    private static HFXmlItem readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        List<HFXmlItem> children = new ArrayList<HFXmlItem>();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                children.add(readElement(parser));
            }
        }
        String trimmed = text.toString().trim();
        if (children.isEmpty()) {
            return new HFXmlItem(name, trimmed, trimmed);
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        for (HFXmlItem child : children) {
            List<HFXmlItem> same = new ArrayList<HFXmlItem>();
            for (HFXmlItem other : children) {
                if (other.getKey().equals(child.getKey())) {
                    same.add(other);
                }
            }
            content.put(child.getKey(), same.size() > 1 ? same : child.getContent());
        }
        return new HFXmlItem(name, trimmed, content);
    }
}
