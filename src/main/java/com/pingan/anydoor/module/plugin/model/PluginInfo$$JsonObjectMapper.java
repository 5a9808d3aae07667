/*
 * Converts PluginInfo objects to and from JSON with Jackson's streaming parser and generator, one
 * named field at a time. _parse walks the members of one object and passes each name, with the
 * parser on its value, to parseField. parseField sets the matching property, and for pluginSet and
 * subPluginInfos it calls _parse for each array element, so nested plugin lists are read
 * recursively. _serialize writes the properties in a fixed order and recurses into the same two
 * lists. The parse and serialize overrides only delegate to these static methods.
 */
package com.pingan.anydoor.module.plugin.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can be shared; all work is done by the static methods.
 */
public final class PluginInfo$$JsonObjectMapper extends JsonMapper<PluginInfo> {
    /**
     * Returns a new PluginInfo filled from the object at the parser's position, or null when the
     * value there is not a JSON object; after a successful parse the parser sits on that object's
     * END_OBJECT token.
     */
    public static PluginInfo _parse(JsonParser jp) throws IOException {
        PluginInfo object = new PluginInfo();
        // A parser that has not started has no current token, so it is advanced once; when called
        // from the array loops in parseField the element's first token is already current and no
        // advance happens.
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // For a non-object value, skipChildren leaves a scalar as it is and skips an array to its
        // end, and the null return tells the array loops in parseField to leave the element out.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        // Each pass reads a FIELD_NAME token, steps onto its value and stores it; names parseField
        // does not know leave the object unchanged.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(object, fieldName, jp);
            // Skips any value parseField did not consume, such as an unknown field holding an
            // object or array, so the next nextToken lands on the following field name; on a
            // scalar or on an END_ARRAY left by a consumed list it does nothing.
            jp.skipChildren();
        }
        return object;
    }

    /**
     * writeObjectStart decides whether the braces are written, so a caller can write them itself
     * and add more members. A null string property is still written, as JSON null, while a null
     * list leaves its key out entirely.
     */
    public static void _serialize(PluginInfo object, JsonGenerator jgen, boolean writeObjectStart) throws IOException {
        if (writeObjectStart) {
            jgen.writeStartObject();
        }
        jgen.writeStringField("alias", object.getAlias());
        jgen.writeStringField("autoDownload", object.getAutoDownload());
        // A null list omits the key; an empty list writes an empty array.
        List<String> listOfString = object.getBgImgs();
        if (listOfString != null) {
            jgen.writeFieldName("bgImgs");
            jgen.writeStartArray();
            for (String string : listOfString) {
                jgen.writeString(string);
            }
            jgen.writeEndArray();
        }
        jgen.writeStringField("category", object.getCategory());
        jgen.writeStringField("colSpan", object.getColSpan());
        jgen.writeStringField("company", object.getCompany());
        jgen.writeStringField("detail", object.getDetail());
        jgen.writeStringField("detailColor", object.getDetailColor());
        jgen.writeStringField("displayScenarios", object.getDisplayScenarios());
        jgen.writeStringField("downloadTime", object.getDownloadTime());
        jgen.writeStringField("h5BaseUrl", object.getH5BaseUrl());
        jgen.writeStringField("h5Cacheable", object.getH5Cacheable());
        jgen.writeStringField("h5Time", object.getH5Time());
        jgen.writeStringField("hasMessage", object.getHasMessage());
        jgen.writeStringField("icon", object.getIcon());
        jgen.writeStringField("iconColor", object.getIconColor());
        jgen.writeStringField("iconEndTime", object.getIconEndTime());
        jgen.writeStringField("iconImg", object.getIconImg());
        jgen.writeStringField("iconStartTime", object.getIconStartTime());
        jgen.writeStringField("iconTimeSpan", object.getIconTimeSpan());
        jgen.writeStringField("iconType", object.getIconType());
        jgen.writeStringField("iconVersion", object.getIconVersion());
        // isCenter is read from the public field directly rather than through a getter.
        jgen.writeBooleanField("isCenter", object.isCenter);
        jgen.writeStringField("isHide", object.getIsHide());
        jgen.writeStringField("isJumpingApp", object.getIsJumpingApp());
        jgen.writeStringField("isNewPlugin", object.getIsNewPlugin());
        jgen.writeStringField("isOperationMagnet", object.getIsOperationMagnet());
        jgen.writeStringField("isPromptInstallation", object.getIsPromptInstallation());
        jgen.writeStringField("jumpAppPackageAndroid", object.getJumpAppPackageAndroid());
        jgen.writeStringField("jumpAppVersionAndroid", object.getJumpAppVersionAndroid());
        jgen.writeStringField("jumpingLink", object.getJumpingLink());
        jgen.writeStringField("loc", object.getLoc());
        jgen.writeStringField("md5Sign", object.getMd5Sign());
        jgen.writeStringField("messageUrl", object.getMessageUrl());
        jgen.writeStringField("modle", object.getModle());
        jgen.writeStringField("name", object.getName());
        jgen.writeStringField("navigationVersion", object.getNavigationVersion());
        jgen.writeStringField("needLogin", object.getNeedLogin());
        // Each nested plugin is written recursively with its own braces; null elements are
        // skipped, so the array holds only objects that _parse can read back.
        List<PluginInfo> listOfPluginInfos = object.getPluginSet();
        if (listOfPluginInfos != null) {
            jgen.writeFieldName("pluginSet");
            jgen.writeStartArray();
            for (PluginInfo pluginInfo : listOfPluginInfos) {
                if (pluginInfo != null) {
                    _serialize(pluginInfo, jgen, true);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeStringField("pluginUid", object.getPluginUid());
        jgen.writeStringField("pluginVersion", object.getPluginVersion());
        // screenLoc is a primitive int, so it is always written, as 0 when never set.
        jgen.writeNumberField("screenLoc", object.getScreenLoc());
        jgen.writeStringField("shape", object.getShape());
        List<PluginInfo> listOfPluginInfos2 = object.getSubPluginInfos();
        if (listOfPluginInfos2 != null) {
            jgen.writeFieldName("subPluginInfos");
            jgen.writeStartArray();
            for (PluginInfo pluginInfo2 : listOfPluginInfos2) {
                if (pluginInfo2 != null) {
                    _serialize(pluginInfo2, jgen, true);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeStringField("title", object.getTitle());
        jgen.writeStringField("titleColor", object.getTitleColor());
        jgen.writeStringField("type", object.getType());
        jgen.writeStringField("updatedDate", object.getUpdatedDate());
        jgen.writeStringField("url", object.getUrl());
        // The key url4BadNetWork matches the name parseField reads; getUrl4BadNetwork and
        // getUrl4BadNetWork return the same field.
        jgen.writeStringField("url4BadNetWork", object.getUrl4BadNetwork());
        jgen.writeStringField("userSystem", object.getUserSystem());
        jgen.writeStringField("version", object.getVersion());
        if (writeObjectStart) {
            jgen.writeEndObject();
        }
    }

    /**
     * jp must already be on the value token for fieldName. Names are matched exactly and
     * case-sensitively, and an unmatched name leaves object unchanged, with the value left for
     * _parse to skip.
     */
    public static void parseField(PluginInfo object, String fieldName, JsonParser jp) throws IOException {
        if ("alias".equals(fieldName)) {
            // getValueAsString(null) returns the text of a string, number or boolean token and
            // null for JSON null, so for example a numeric alias 12 is stored as "12".
            object.setAlias(jp.getValueAsString(null));
        } else if ("autoDownload".equals(fieldName)) {
            object.setAutoDownload(jp.getValueAsString(null));
        } else if ("bgImgs".equals(fieldName)) {
            // Any value other than an array, including JSON null, sets the list to null rather
            // than keeping an earlier value. JSON null elements are dropped, so ["a", null, "b"]
            // gives a two-element list.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> bgImgList = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    String value = jp.getValueAsString(null);
                    if (value != null) {
                        bgImgList.add(value);
                    }
                }
                object.setBgImgs(bgImgList);
            } else {
                object.setBgImgs(null);
            }
        } else if ("category".equals(fieldName)) {
            object.setCategory(jp.getValueAsString(null));
        } else if ("colSpan".equals(fieldName)) {
            object.setColSpan(jp.getValueAsString(null));
        } else if ("company".equals(fieldName)) {
            object.setCompany(jp.getValueAsString(null));
        } else if ("detail".equals(fieldName)) {
            object.setDetail(jp.getValueAsString(null));
        } else if ("detailColor".equals(fieldName)) {
            object.setDetailColor(jp.getValueAsString(null));
        } else if ("displayScenarios".equals(fieldName)) {
            object.setDisplayScenarios(jp.getValueAsString(null));
        } else if ("downloadTime".equals(fieldName)) {
            object.setDownloadTime(jp.getValueAsString(null));
        } else if ("h5BaseUrl".equals(fieldName)) {
            object.setH5BaseUrl(jp.getValueAsString(null));
        } else if ("h5Cacheable".equals(fieldName)) {
            object.setH5Cacheable(jp.getValueAsString(null));
        } else if ("h5Time".equals(fieldName)) {
            object.setH5Time(jp.getValueAsString(null));
        } else if ("hasMessage".equals(fieldName)) {
            object.setHasMessage(jp.getValueAsString(null));
        } else if ("icon".equals(fieldName)) {
            object.setIcon(jp.getValueAsString(null));
        } else if ("iconColor".equals(fieldName)) {
            object.setIconColor(jp.getValueAsString(null));
        } else if ("iconEndTime".equals(fieldName)) {
            object.setIconEndTime(jp.getValueAsString(null));
        } else if ("iconImg".equals(fieldName)) {
            object.setIconImg(jp.getValueAsString(null));
        } else if ("iconStartTime".equals(fieldName)) {
            object.setIconStartTime(jp.getValueAsString(null));
        } else if ("iconTimeSpan".equals(fieldName)) {
            object.setIconTimeSpan(jp.getValueAsString(null));
        } else if ("iconType".equals(fieldName)) {
            object.setIconType(jp.getValueAsString(null));
        } else if ("iconVersion".equals(fieldName)) {
            object.setIconVersion(jp.getValueAsString(null));
        } else if ("isCenter".equals(fieldName)) {
            // true, a non-zero integer or the string "true" give true; other values give false,
            // and a missing key leaves the default false.
            object.isCenter = jp.getValueAsBoolean();
        } else if ("isHide".equals(fieldName)) {
            object.setIsHide(jp.getValueAsString(null));
        } else if ("isJumpingApp".equals(fieldName)) {
            object.setIsJumpingApp(jp.getValueAsString(null));
        } else if ("isNewPlugin".equals(fieldName)) {
            object.setIsNewPlugin(jp.getValueAsString(null));
        } else if ("isOperationMagnet".equals(fieldName)) {
            object.setIsOperationMagnet(jp.getValueAsString(null));
        } else if ("isPromptInstallation".equals(fieldName)) {
            object.setIsPromptInstallation(jp.getValueAsString(null));
        } else if ("jumpAppPackageAndroid".equals(fieldName)) {
            object.setJumpAppPackageAndroid(jp.getValueAsString(null));
        } else if ("jumpAppVersionAndroid".equals(fieldName)) {
            object.setJumpAppVersionAndroid(jp.getValueAsString(null));
        } else if ("jumpingLink".equals(fieldName)) {
            object.setJumpingLink(jp.getValueAsString(null));
        } else if ("loc".equals(fieldName)) {
            object.setLoc(jp.getValueAsString(null));
        } else if ("md5Sign".equals(fieldName)) {
            object.setMd5Sign(jp.getValueAsString(null));
        } else if ("messageUrl".equals(fieldName)) {
            object.setMessageUrl(jp.getValueAsString(null));
        } else if ("modle".equals(fieldName)) {
            object.setModle(jp.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            object.setName(jp.getValueAsString(null));
        } else if ("navigationVersion".equals(fieldName)) {
            object.setNavigationVersion(jp.getValueAsString(null));
        } else if ("needLogin".equals(fieldName)) {
            object.setNeedLogin(jp.getValueAsString(null));
        } else if ("pluginSet".equals(fieldName)) {
            // Each element goes through _parse, which recurses for deeper groups; an element that
            // is not an object comes back null and is left out, so the list holds only parsed
            // plugins.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<PluginInfo> pluginSetList = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    PluginInfo pluginInfo = _parse(jp);
                    if (pluginInfo != null) {
                        pluginSetList.add(pluginInfo);
                    }
                }
                object.setPluginSet(pluginSetList);
            } else {
                object.setPluginSet(null);
            }
        } else if ("pluginUid".equals(fieldName)) {
            object.setPluginUid(jp.getValueAsString(null));
        } else if ("pluginVersion".equals(fieldName)) {
            object.setPluginVersion(jp.getValueAsString(null));
        } else if ("screenLoc".equals(fieldName)) {
            // getValueAsInt converts numbers and numeric strings and gives 0 for values it cannot
            // convert.
            object.setScreenLoc(jp.getValueAsInt());
        } else if ("shape".equals(fieldName)) {
            object.setShape(jp.getValueAsString(null));
        } else if ("subPluginInfos".equals(fieldName)) {
            // Handled the same way as pluginSet: a non-array value sets the list to null.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<PluginInfo> subPluginList = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    PluginInfo subPluginInfo = _parse(jp);
                    if (subPluginInfo != null) {
                        subPluginList.add(subPluginInfo);
                    }
                }
                object.setSubPluginInfos(subPluginList);
            } else {
                object.setSubPluginInfos(null);
            }
        } else if ("title".equals(fieldName)) {
            object.setTitle(jp.getValueAsString(null));
        } else if ("titleColor".equals(fieldName)) {
            object.setTitleColor(jp.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            object.setType(jp.getValueAsString(null));
        } else if ("updatedDate".equals(fieldName)) {
            object.setUpdatedDate(jp.getValueAsString(null));
        } else if ("url".equals(fieldName)) {
            object.setUrl(jp.getValueAsString(null));
        } else if ("url4BadNetWork".equals(fieldName)) {
            object.setUrl4BadNetwork(jp.getValueAsString(null));
        } else if ("userSystem".equals(fieldName)) {
            object.setUserSystem(jp.getValueAsString(null));
        } else if ("version".equals(fieldName)) {
            object.setVersion(jp.getValueAsString(null));
        }
    }

    /**
     * Delegates to _parse, so instance and static callers share one implementation.
     */
    @Override
    public final PluginInfo parse(JsonParser jp) throws IOException {
        return _parse(jp);
    }

    /**
     * Delegates to _serialize; with writeObjectStart false only the members are written, without
     * the surrounding braces.
     */
    @Override
    public final void serialize(PluginInfo object, JsonGenerator jgen, boolean writeObjectStart) throws IOException {
        _serialize(object, jgen, writeObjectStart);
    }
}
