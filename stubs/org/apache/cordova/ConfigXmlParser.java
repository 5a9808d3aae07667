/*
 * Stand-in for the Apache Cordova framework: walks res/xml/config.xml, handing each tag to the
 * subclass, and collects the <feature> plugin classes.
 */
package org.apache.cordova;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;

/**
 * Tracks the open <feature> name and maps it to the value of its android-package <param> until
 * </feature>; unlike Cordova's parser, it skips preferences, content and onload, and a missing
 * config.xml silently yields no plugins.
 */
public class ConfigXmlParser {

    private final LinkedHashMap<String, String> pluginClasses = new LinkedHashMap<String, String>();
    private String featureName;

    /** Service name to plugin class name, as the <feature> entries give them. */
    public LinkedHashMap<String, String> getPluginClasses() {
        return pluginClasses;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) return;
        parse(context.getResources().getXml(id));
    }

    public void parse(XmlPullParser xml) {
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    handleStartTag(xml);
                } else if (eventType == XmlPullParser.END_TAG) {
                    handleEndTag(xml);
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleStartTag(XmlPullParser xml) {
        String name = xml.getName();
        if ("feature".equals(name)) {
            featureName = xml.getAttributeValue(null, "name");
        } else if (featureName != null && "param".equals(name)
                && "android-package".equals(xml.getAttributeValue(null, "name"))) {
            pluginClasses.put(featureName, xml.getAttributeValue(null, "value"));
        }
    }

    public void handleEndTag(XmlPullParser xml) {
        if ("feature".equals(xml.getName())) {
            featureName = null;
        }
    }
}
