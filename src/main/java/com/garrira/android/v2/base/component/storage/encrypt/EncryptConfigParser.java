/*
 * Reads the bundled encrypt XML resource with a pull parser and builds a ConfigNode tree. The tree
 * has a root named "encrypt", then db, table and column levels, each named by its tag's name
 * attribute. A start tag only creates the current node for its level. The matching end tag
 * attaches that node to the current node one level up, so columns join their table before the
 * table joins its db. Parse or read errors are printed, and the tree built so far is returned.
 */
package com.garrira.android.v2.base.component.storage.encrypt;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.storage.encrypt.config.ConfigNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EncryptConfigParser {

    public static ConfigNode loadEncryptConfig(Context context) {
        // These three "current" nodes live across events; each new start tag of the same kind
        // replaces the previous one.
        ConfigNode dbNode = null;
        ConfigNode tableNode = null;
        ConfigNode columnNode = null;
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.encrypt);
        ConfigNode rootNode = new ConfigNode("encrypt");
        try {

            int eventType = xmlResourceParser.getEventType();
            String lastEventName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Taken from every start tag, including unrecognised ones, and null when
                        // the tag has no name attribute.
                        lastEventName = xmlResourceParser.getAttributeValue(null, "name");
                        String tagName = xmlResourceParser.getName();

                        if ("db".equals(tagName)) {
                            dbNode = new ConfigNode(lastEventName);
                        } else if ("table".equals(tagName)) {
                            tableNode = new ConfigNode(lastEventName);
                        } else if ("column".equals(tagName)) {
                            columnNode = new ConfigNode(lastEventName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xmlResourceParser.getName();
                        // This tests the name of the most recently started tag. For an element
                        // that has nested tags, that is the last nested tag's name, not the
                        // element's own.
                        if (StringUtils.isNotEmpty(lastEventName)) {
                            if ("db".equals(tagName) && dbNode != null) {
                                // A db joins the root only at its end tag, after its tables have
                                // been attached to it.
                                rootNode.children.add(dbNode);
                            } else if ("table".equals(tagName) && dbNode != null && tableNode != null) {
                                dbNode.children.add(tableNode);
                            } else if ("column".equals(tagName) && tableNode != null && columnNode != null) {
                                tableNode.children.add(columnNode);
                            }
                        }
                        break;

                }
                eventType = xmlResourceParser.next();

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a parse failure this still returns the partial tree, holding only the nodes whose
        // end tags were reached.
        return rootNode;
    }

}
