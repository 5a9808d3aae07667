/*
 * Builds the form rows for a three-step account-opening flow, checks them, and turns the answers
 * into request parameters. An instance wraps a dictionary config and answers lookups for
 * countries, provinces, cities and data-dictionary entries. The static builders read a
 * SaxoPageData, where each integer slot from 0 to 31 holds a value and an extra, and turn it into
 * Item rows that all share one listener. The same slot numbers tie buildItemsForStep,
 * checkStepComplete, validateEmail and toRequestMap together, so renumbering a slot means changing
 * all four. The step 0 builder also writes default country codes into pageData, and later checks
 * and conversion then see those defaults.
 */
package com.garrira.android.finanace.saxo.model;

import android.text.InputFilter;
import android.text.TextUtils;

import com.garrira.android.finanace.saxo.model.entity.EditItem;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.finanace.saxo.model.entity.PageDataQuery;
import com.garrira.android.finanace.saxo.model.entity.SaxoPageData;
import com.garrira.android.finanace.saxo.model.filter.CharSetFilter;
import com.garrira.android.finanace.saxo.model.filter.LetterSpaceFilter;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaxoFormHelper {
    /**
     * May be null, and so may its lists; the lookup methods check for this and return null or an
     * empty list instead of failing.
     */
    private SaxoDicConifg dicConfig = null;

    public SaxoFormHelper(SaxoDicConifg dict) {
        dicConfig = dict;
    }

    public SaxoDicConifg getDicConfig() {
        return dicConfig;
    }

    public List<SaxoDicConifg.SaxoCountry> getCountryList() {
        // Returns the config's own list, not a copy; it is null when there is no config or the
        // list was never set.
        return null == dicConfig ? null : dicConfig.saxoCountryList;
    }

    /**
     * Scans in list order and returns the first province whose name equals value exactly; null
     * when nothing matches, value is null or the config or list is missing. TextUtils.equals also
     * copes with a province whose name is null.
     */
    public SaxoDicConifg.SaxoProvince findProvince(String value) {
        SaxoDicConifg.SaxoProvince result = null;
        if (dicConfig != null && dicConfig.saxoProvinceList != null && value != null) {
            for (SaxoDicConifg.SaxoProvince province : dicConfig.saxoProvinceList) {
                if (TextUtils.equals(province.name, value)) {
                    result = province;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Matches by name across every province, so if two provinces share a city name, the one listed
     * first wins.
     */
    public SaxoDicConifg.SaxoCity findCity(String value) {
        SaxoDicConifg.SaxoCity result = null;
        if (dicConfig != null && dicConfig.saxoCityList != null && value != null) {
            for (SaxoDicConifg.SaxoCity city : dicConfig.saxoCityList) {
                if (TextUtils.equals(city.name, value)) {
                    result = city;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The initial capacity of 256 only presizes the list; it does not limit how many names are
     * returned.
     */
    public ArrayList<String> getProvinceNames(boolean sortPinyin) {
        ArrayList<String> result = new ArrayList<>(256);
        if (dicConfig != null && dicConfig.saxoProvinceList != null) {
            // Both branches give the config's own province list, so sorting reorders
            // saxoProvinceList in place, and findProvince and later calls see the sorted order.
            List<SaxoDicConifg.SaxoProvince> list = sortPinyin ? dicConfig.saxoProvinceList : dicConfig.saxoProvinceList;
            if (sortPinyin) {
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object province1, Object province2) {
                        return compareProvinces((SaxoDicConifg.SaxoProvince) province1, (SaxoDicConifg.SaxoProvince) province2);
                    }

                    public int compareProvinces(SaxoDicConifg.SaxoProvince province1, SaxoDicConifg.SaxoProvince province2) {
                        // The pinyin is computed on demand and written back onto the province
                        // object, so later comparisons and later calls reuse it instead of
                        // converting again.
                        if (StringUtils.isBlank(province1.pinyin)) {
                            province1.pinyin = StringUtils.isBlank(province1.name) ? null : StringUtils.toPinyin(province1.name);
                        }

                        if (StringUtils.isBlank(province2.pinyin)) {
                            province2.pinyin = StringUtils.isBlank(province2.name) ? null : StringUtils.toPinyin(province2.name);
                        }

                        // String.valueOf turns a null pinyin, which comes from a blank name, into
                        // the text "null". Such provinces sort as if spelled that way rather than
                        // throwing.
                        return String.valueOf(province1.pinyin).compareToIgnoreCase(String.valueOf(province2.pinyin));
                    }
                });
            }

            for (SaxoDicConifg.SaxoProvince province : list) {
                result.add(province.name);
            }
        }

        return result;
    }

    /**
     * dict is matched against each city's provinceCode; null means cities from every province are
     * returned.
     */
    public ArrayList<String> getCityNames(String dict, boolean sortPinyin) {
        ArrayList<String> result = new ArrayList<>(256);
        if (dicConfig != null && dicConfig.saxoCityList != null) {
            if (sortPinyin) {
                // Unlike the province list, matching cities are copied into a new list here, so
                // sorting leaves the config's city order alone. Pinyin is still cached on the
                // shared city objects.
                List<SaxoDicConifg.SaxoCity> list = new ArrayList<>(dicConfig.saxoCityList.size());
                for (SaxoDicConifg.SaxoCity city : dicConfig.saxoCityList) {
                    if (dict == null || dict.equals(city.provinceCode)) {
                        list.add(city);
                    }
                }

                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object city1, Object city2) {
                        return compareCities((SaxoDicConifg.SaxoCity) city1, (SaxoDicConifg.SaxoCity) city2);
                    }

                    public int compareCities(SaxoDicConifg.SaxoCity city1, SaxoDicConifg.SaxoCity city2) {
                        if (StringUtils.isBlank(city1.pinyin)) {
                            city1.pinyin = StringUtils.isBlank(city1.name) ? null : StringUtils.toPinyin(city1.name);
                        }

                        if (StringUtils.isBlank(city2.pinyin)) {
                            city2.pinyin = StringUtils.isBlank(city2.name) ? null : StringUtils.toPinyin(city2.name);
                        }

                        // A blank city name gives a null pinyin, and String.valueOf turns that
                        // into "null", the same as for provinces.
                        return String.valueOf(city1.pinyin).compareToIgnoreCase(String.valueOf(city2.pinyin));
                    }
                });

                for (SaxoDicConifg.SaxoCity city : list) {
                    result.add(city.name);
                }
            } else {
                // Without sorting, names come back in config order, filtered the same way.
                for (SaxoDicConifg.SaxoCity city : dicConfig.saxoCityList) {
                    if (dict == null || dict.equals(city.provinceCode)) {
                        result.add(city.name);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Collects the display name of every entry with the given type, in config order and keeping
     * duplicates. It returns an empty list when dictType is null or nothing matches.
     */
    public ArrayList<String> getDictDisplayNames(String dictType) {
        ArrayList<String> result = new ArrayList<>(8);
        if (dicConfig != null && dicConfig.saxoDataDictList != null && dictType != null) {
            for (SaxoDicConifg.SaxoDataDict dict : dicConfig.saxoDataDictList) {
                if (TextUtils.equals(dictType, dict.dictType)) {
                    result.add(dict.dictChDisplayName);
                }
            }
        }

        return result;
    }

    /**
     * Needs both type and display name to match, so a label from getDictDisplayNames for the same
     * type can be mapped back to its entry. A null dictType matches entries whose dictType is also
     * null, because TextUtils.equals treats two nulls as equal.
     */
    public SaxoDicConifg.SaxoDataDict findDataDict(String dictType, String chName) {
        SaxoDicConifg.SaxoDataDict result = null;
        if (dicConfig != null && dicConfig.saxoDataDictList != null && chName != null) {
            for (SaxoDicConifg.SaxoDataDict dict : dicConfig.saxoDataDictList) {
                if (TextUtils.equals(dictType, dict.dictType) && TextUtils.equals(chName, dict.dictChDisplayName)) {
                    result = dict;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the step 0 rows. Each row is bound to one slot through withValues or setTypeAndValues
     * and starts from that slot's stored value and extra. The surname row (slot 1) comes before
     * the given-name row (slot 0), and toRequestMap sends slot 0 as firstName and slot 1 as
     * lastName.
     */
    public static List<Item> buildPersonalInfoItems(SaxoDicConifg config, SaxoPageData pageData, Item.ItemListener listener) {
        List<Item> results = new ArrayList<>(16);
        results.add(new Item("个人信息", null));

        //真实姓名
        EditItem nameEn = new EditItem("姓", "英文/拼音，与证件上一致").withValues(1, pageData.getValue(1), pageData.getExtra(1));
        nameEn.setFilters(new InputFilter[] { new LetterSpaceFilter(".") })
                .setLengths(new int[] { 32, 100, 1 })
                .setListener(listener);
        results.add(nameEn);

        EditItem nameEn2 = new EditItem("名", "英文/拼音，与证件上一致").withValues(0, pageData.getValue(0),pageData.getExtra(0));
        nameEn2.setFilters(new InputFilter[] { new LetterSpaceFilter(".") })
                .setLengths(new int[] { 32, 100, 1 })
                .setListener(listener);
        results.add(nameEn2);

        //手机
        EditItem mobile = new EditItem("手机", "手机号").withValues(3, pageData.getValue(3), pageData.getExtra(3));
        mobile.setLengths(new int[] { 2, 18, 1 })
                .setListener(listener);
        mobile.setType(2);
        mobile.addChild(new EditItem("手机", "区号")
                .withValues(2, pageData.getValue(2), pageData.getExtra(2))
                .setLengths(new int[] { 2, 6, 1 })
                .setListener(listener));
        results.add(mobile);

        //邮箱
        results.add(new EditItem("邮箱", "用于接收开户确认邮件，请准确填写")
                .withValues(4, pageData.getValue(4), pageData.getExtra(4))
                .setFilters(new InputFilter[] { new CharSetFilter("@.-_") })
                .setLengths(new int[] { 32, 100, 2 })
                .setListener(listener));

        //国籍
        boolean visible = true;
        String country = pageData.getExtra(5);
        // A blank nationality code defaults to "CN" with the display value "中国". The default is
        // written into pageData, so checkStepComplete and toRequestMap treat it as chosen.
        if (StringUtils.isBlank(country)) {
            country = "CN";
            pageData.setValue(5, "中国");
            pageData.setExtra(5, "CN");
        }

        // When nationality is CN and config.idType is "1" with a non-blank config.idNo, that
        // number is copied into slot 6 and both the nationality and ID rows are disabled. Example:
        // idType "1" with an idNo set gives slot 6 that number and two locked rows.
        if ("CN".equals(country) && "1".equals(config.idType)) {
            if (!StringUtils.isBlank(config.idNo)) {
                pageData.setValue(6, config.idNo);
                visible = false;
            }
        }

        // The picker row for slot 5 shows the value, a display name, and keeps the extra, a code;
        // the checks and the request read the code.
        Item nationality = new Item("国籍", "中国").setTypeAndValues(3, 5, pageData.getValue(5), country)
                .setListener(listener);
        nationality.setEnabled(visible);
        results.add(nationality);

        //身份证号码
        Item idNumber = new EditItem("身份证号码", "")
                .withValues(6, pageData.getValue(6), pageData.getExtra(6))
                .setLengths(new int[] { 32, 18, 1 })
                .setListener(listener);
        idNumber.setEnabled(visible);
        results.add(idNumber);

        //出生地
        String birthCountry = pageData.getExtra(7);
        // The birth country gets the same "CN" default as nationality, also written into pageData.
        if (StringUtils.isBlank(birthCountry)) {
            birthCountry = "CN";
            pageData.setValue(7, "中国");
            pageData.setExtra(7, "CN");
        }

        // For a Chinese birth country, only the province/city picker (slot 8) is shown; for any
        // other country, only the free-text city (slot 9). checkStepComplete requires whichever
        // one is shown.
        boolean birthVisible = "CN".equals(birthCountry);

        results.add(new Item("出生国家/地区", "")
                .setTypeAndValues(3, 7, pageData.getValue(7), birthCountry)
                .setListener(listener));
        Item birthState = new Item("出生省/城市", "请选择")
                .setTypeAndValues(4, 8, pageData.getValue(8), pageData.getExtra(8));
        birthState.setVisible(birthVisible);
        results.add(birthState.setListener(listener));

        Item birthCity = new EditItem("城市", "请用英文填写")
                .withValues(9, pageData.getValue(9), pageData.getExtra(9))
                .setFilters(new InputFilter[] { new CharSetFilter("( )#,-.&") })
                .setLengths(new int[] { 32, 100, 5 });
        birthCity.setVisible(!birthVisible);
        results.add(birthCity.setListener(listener));

        //是否政治敏感人物
        results.add(new Item("是否政治敏感人物(PEP)", "")
        .setTypeAndValues(7, 10, pageData.getValue(10), pageData.getExtra(10)).setListener(listener));

        //户口地址
        results.add(new Item("户籍地址（与户口本一致）", null));
        //户籍国家
        String residenceCountry = pageData.getExtra(11);
        // The residence address repeats the birth-place pattern on slots 11 to 13: a "CN" default,
        // then either a picker or a free-text city.
        if (StringUtils.isBlank(residenceCountry)) {
            residenceCountry = "CN";
            pageData.setValue(11, "中国");
            pageData.setExtra(11, "CN");
        }

        boolean residenceVisible = "CN".equals(residenceCountry);

        results.add(new Item("国家", "")
                .setTypeAndValues(3, 11, pageData.getValue(11), residenceCountry)
                .setListener(listener));


        Item residenceState = new Item("省/城市", "请选择")
                .setTypeAndValues(4, 12, pageData.getValue(12), pageData.getExtra(12));
        residenceState.setVisible(residenceVisible);
        results.add(residenceState.setListener(listener));

        Item residenceCity = new EditItem("城市", "请用英文填写")
                .withValues(13, pageData.getValue(13), pageData.getExtra(13))
                .setFilters(new InputFilter[] { new CharSetFilter("( )#,-.&") })
                .setLengths(new int[] { 32, 100, 5 });
        residenceCity.setVisible(!residenceVisible);
        results.add(residenceCity.setListener(listener));

        // District (slot 14), detail address (slot 15) and postal code (slot 16) are always
        // visible and always required in step 0.
        results.add(new EditItem("区/县", "请用英文/拼音填写，与户口本一致").withValues(14, pageData.getValue(14), pageData.getExtra(14))
                .setFilters(new InputFilter[] { new CharSetFilter("( )#,-.&") })
                .setLengths(new int[] { 32, 100, 5 })
                .setListener(listener));

        results.add(new EditItem("详细地址", "请用英文/拼音填写，与户口本一致").withValues(15, pageData.getValue(15), pageData.getExtra(15))
                .setFilters(new InputFilter[] { new CharSetFilter("( )#,-.&") })
                .setLengths(new int[] { 32, 200, 3 })
                .setListener(listener));

        results.add(new EditItem("邮编", "请填写").withValues(16, pageData.getValue(16), pageData.getExtra(16))
                .setLengths(new int[] { 2, 20, 1 })
                .setListener(listener));

        return results;
    }

    /**
     * Builds the step 1 rows. Each picker row gets a key string through setTempExtra and is bound
     * to slots 17 to 25. Rows with a null hint are section headers that have no slot.
     */
    public static List<Item> buildWorkInfoItems(SaxoDicConifg config, SaxoPageData pageData, Item.ItemListener listener) {
        List<Item> results = new ArrayList<>(16);
        results.add(new Item("工作情况", null));

        String occupationType = pageData.getExtra(17);
                results.add(
                new Item("职业领域", "请选择").setTempExtra((Object) "OCCUPATION")
                        .setTypeAndValues(4, 17, pageData.getValue(17), occupationType)
                        .setListener(listener));

                // Occupation codes "7", "8" and "9" hide the employer and position rows. The same
                // rule is written out again in checkStepComplete and toRequestMap, so all three
                // must change together. It is computed once, from the stored code, when the rows
                // are built.
                boolean workVisible = !("7".equals(occupationType)
                || "8".equals(occupationType) || "9".equals(occupationType));

                EditItem employerItem = new EditItem("当前在职公司", "请用英文填写")
                        .withValues(18, pageData.getValue(18), pageData.getExtra(18))
                        .setFilters(new InputFilter[]{new CharSetFilter("( )#,-.&")})
                        .setLengths(new int[]{32, 200, 10});
                employerItem.setVisible(workVisible);
                results.add(employerItem.setListener(listener));

                EditItem positionItem = new EditItem("职位", "请用英文填写").withValues(19, pageData.getValue(19), pageData.getExtra(19))
                        .setFilters(new InputFilter[]{new CharSetFilter("( )#,-.&")})
                        .setLengths(new int[]{32, 200, 10});
                positionItem.setVisible(workVisible);
                results.add(positionItem.setListener(listener));

                results.add(new Item("年薪（人民币）", null));
                results.add(
                        new Item("主要收入来源", "请选择").setTempExtra((Object) "PRIMARY_SOURCE_OF_TOTAL_WEALTH")
                                .setTypeAndValues(4, 20, pageData.getValue(20), pageData.getExtra(20))
                                .setListener(listener));
                results.add(new Item("税后年薪", "请选择")
                        .setTempExtra((Object) "SALARY_AFTER_TAX")
                        .setTypeAndValues(4, 21, pageData.getValue(21), pageData.getExtra(21))
                        .setListener(listener));
                // Slots 22 and 23 are shown and sent, but checkStepComplete does not require them.
                results.add(new Item("其他收入来源", "请选择")
                        .setTempExtra((Object) "SECONDARY_SOURCE_OF_INCOME")
                        .setTypeAndValues(4, 22, pageData.getValue(22), pageData.getExtra(22))
                        .setListener(listener));
                results.add(new Item("其他收入总额", "请选择")
                        .setTempExtra((Object) "SECONDARY_AFTER_TAX")
                        .setTypeAndValues(4, 23, pageData.getValue(23), pageData.getExtra(23))
                        .setListener(listener));
                results.add(new Item("投资金额（人民币)", null));
                results.add(
                        new Item("可投资金额", "请选择").setTempExtra((Object) "INVESTABLE_ASSETS")
                                .setTypeAndValues(4, 24, pageData.getValue(24), pageData.getExtra(24))
                                .setListener(listener));
                results.add(
                        new Item("预计投资金额", "请选择").setTempExtra((Object) "INTEND_TO_INVEST")
                                .setTypeAndValues(4, 25, pageData.getValue(25), pageData.getExtra(25))
                                .setListener(listener));

        return results;
    }

    /**
     * Adds two entries or none, so the list stays in aligned name/url pairs. Example: ("Terms",
     * null) adds "Terms" and "", while ("", null) adds nothing.
     */
    private static void addPairOrBlank(ArrayList<String> results, String v1, String v2) {
        boolean b1 = StringUtils.isBlank(v1);
        boolean b2 = StringUtils.isBlank(v2);
        if (b1 && b2) {
            return;
        }

        results.add(b1 ? "" : v1);
        results.add(b2 ? "" : v2);
    }

    /**
     * Builds the step 2 rows in this order: a spacer, passport, a spacer, address proof, the ID
     * front with the back as its child, and finally the slot 30 row with the slot 31 choice as its
     * child. Slot 31 equal to "1" selects the passport path.
     */
    public static List<Item> buildDocumentItems(SaxoDicConifg config, SaxoPageData pageData, Item.ItemListener listener) {
        List<Item> results = new ArrayList<>(4);
            Item childItem = new Item("没有护照，上传身份证", "0")
                    .setTypeAndValues(6, 30, pageData.getValue(30), pageData.getExtra(30)).setListener(listener);
            Item childNotItem = new Item("没有身份证，上传护照", null).setValues(31, pageData.getValue(31), pageData.getExtra(31))
                    .setListener(listener);
            childItem.addChild(childNotItem);

            // Flattens the contract list into alternating display names and urls; the capacity of
            // 3 is only an initial size.
            ArrayList<String> extra = new ArrayList<>(3);
            if (config.contractDisplayVOList != null && config.contractDisplayVOList.size() > 0) {
                for (SaxoDicConifg.SaxoProtocal protocal : config.contractDisplayVOList) {
                    addPairOrBlank(extra, protocal.chName, protocal.url);
                }
            }
        childItem.setTempExtra(extra);
        // String.valueOf turns a missing slot 31 into "null", which is not "1", so an unset choice
        // shows the ID card rows.
        boolean visible = "1".equals(String.valueOf(pageData.getValue(31)));

        results.add(new Item(null, null));

            Item passportItem = new Item("护照", null)
                    .setTypeAndValues(5, 28, pageData.getValue(28), pageData.getExtra(28)).setTempExtra((Object) "护照").setListener(listener);
            passportItem.setVisible(visible);
            results.add(passportItem);
            // The variable is reused for a blank spacer row that is shown and hidden together with
            // the passport row.
            passportItem = new Item(null, null);
            passportItem.setVisible(visible);
            results.add(passportItem);

            Item addrProofItem = new Item("地址证明", "须与填写的地址一致")
                    .setTypeAndValues(5, 29, pageData.getValue(29), pageData.getExtra(29)).setTempExtra((Object) "地址证明").setListener(listener);
            addrProofItem.setVisible(visible);
            results.add(addrProofItem);

            // The ID front (slot 26) carries the back (slot 27) as a child and is shown exactly
            // when the passport rows are hidden.
            Item idItem = new Item("身份证", null)
                    .setTypeAndValues(5, 26, pageData.getValue(26), pageData.getExtra(26)).setListener(listener);
            idItem.setTempExtra((Object) "身份证件正面");
            idItem.setVisible(!visible);
            Item idNoItem = new Item("身份证", null)
                    .setValues(27, pageData.getValue(27), pageData.getExtra(27)).setTempExtra((Object) "身份证件反面").setListener(listener);
            idItem.addChild(idNoItem);
            results.add(idItem);

        results.add(childItem);

        return results;
    }

    //返回当前步骤需要显示的列表
    public static List<Item> buildItemsForStep(int step, SaxoDicConifg config,
                                               SaxoPageData pageData, Item.ItemListener listener ) {
        // A step outside 0 to 2 returns the immutable empty list, so callers must not add to the
        // result.
        List<Item> results = Collections.emptyList();
        if (step == 0) {
            results = buildPersonalInfoItems(config, pageData, listener);
        } else if (step == 1) {
            results = buildWorkInfoItems(config, pageData, listener);
        } else if (step == 2) {
            results = buildDocumentItems(config, pageData, listener);
        }

        return results;
    }

    //验证个人信息、工作状况、证件照片信息是否填写完整（非空）
    public static PageDataQuery checkStepComplete(SaxoPageData pageData, int step) {
        // Returns null when the step is complete, otherwise the query built over pageData. A step
        // outside 0 to 2 never enters a branch, so completed stays true and the result is null.
        PageDataQuery query = PageDataQuery.of(pageData);
        boolean completed = true;
        if (step == 0) {//个人信息
            // Picker slots (5, 7, 8, 11, 12) are checked through their extra code; typed slots are
            // checked through their value. The ID number is required only when nationality is CN.
            // Example: birth country "US" checks slot 9 and skips slot 8.
            completed = !query.withValueKey(0).isEmpty()
                    && !query.withValueKey(1).isEmpty()
                    && !query.withValueKey(2).isEmpty()
                    && !query.withValueKey(3).isEmpty()
                    && !query.withValueKey(4).isEmpty()
                    && !query.withExtraKey(5).isEmpty()
                    && !("CN".equals(pageData.getExtra(5)) && query.withValueKey(6).isEmpty())
                    && !query.withExtraKey(7).isEmpty()
                    && ("CN".equals(pageData.getExtra(7)) ? !query.withExtraKey(8).isEmpty() : !query.withValueKey(9).isEmpty())
                    && !query.withExtraKey(11).isEmpty()
                    && ("CN".equals(pageData.getExtra(11)) ? !query.withExtraKey(12).isEmpty() : !query.withValueKey(13).isEmpty())
                    && !query.withValueKey(14).isEmpty()
                    && !query.withValueKey(15).isEmpty()
                    && !query.withValueKey(16).isEmpty();
        } else if (step == 1) {//工作状况
            // Occupation must be chosen first, because it decides whether employer and position
            // are required.
            completed = !query.withExtraKey(17).isEmpty();
            if (completed) {
                String occupationType = pageData.getExtra(17);
                boolean workVisible = !("7".equals(occupationType)
                        || "8".equals(occupationType) || "9".equals(occupationType));
                // Example: occupation "8" skips slots 18 and 19 but still requires 20, 21, 24 and
                // 25.
                completed = !((workVisible && (query.withValueKey(18).isEmpty() || query.withValueKey(19).isEmpty()))
                            || query.withExtraKey(20).isEmpty()
                            || query.withExtraKey(21).isEmpty()
                            || query.withExtraKey(24).isEmpty()
                            || query.withExtraKey(25).isEmpty());
            }
        } else if (step == 2) {//证件照片
            // The passport path needs slots 28 and 29, and the ID path needs 26 and 27. Slot 30 is
            // required on both paths.
            completed = "1".equals(pageData.getValue(31)) ?
                        (!query.withValueKey(28).isEmpty() && !query.withValueKey(29).isEmpty())
                        : (!query.withValueKey(26).isEmpty() && !query.withValueKey(27).isEmpty());
            completed = completed && !query.withValueKey(30).isEmpty();
        }

        return completed ? null : query;
    }

    //验证邮箱是否正确
    public static String validateEmail(SaxoPageData pageData, int step) {
        // Only step 0 holds an email, and a null email is not reported here; the empty check lives
        // in checkStepComplete.
        String result = null;
        if (step == 0) {
            String email = pageData.getValue(4);
            if (email != null) {
                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher matcher = pattern.matcher(email);
                boolean matches = matcher.matches();
                if (!matches) {
                    result = "邮箱格式不正确";
                }
            }
        }

        return result;
    }

    public static Map<String,String> toRequestMap(SaxoPageData pageData) {
        // Maps slots to request field names. Empty slots are stored as whatever getValue or
        // getExtra returns, and HashMap accepts null values.
        HashMap<String,String> params = new HashMap<>();
        //第一步个人基础信息
        params.put("firstName", pageData.getValue(0));// 名
        params.put("lastName", pageData.getValue(1));// 姓
        StringBuilder phoneBuilder = new StringBuilder(16);
        // Example: area code "86" and number "13800000000" give "+8613800000000".
        phoneBuilder.append('+').append(pageData.getValue(2)).append(pageData.getValue(3));
        params.put("primaryPhoneNumber", phoneBuilder.toString());// 手机
        params.put("emailAddress", pageData.getValue(4));// 邮箱

        String countryCode = pageData.getExtra(5);
        params.put("primaryCountryCode", countryCode);// 国籍
        // tin is sent only for Chinese nationality, which matches the step 0 rule that requires
        // slot 6 only in that case.
        if ("CN".equals(countryCode)) {
            params.put("tin", pageData.getValue(6));
        }

        String birthCountry = pageData.getExtra(7);
        params.put("secondaryCountryCode", birthCountry);// 出生地
        // The slot 8 extra is split at its first slash: the part before goes to stateOfBirth and
        // the part after to cityOfBirth. Example: "A/B" sends "A" and "B", while a value with no
        // slash is sent whole in both fields.
        if ("CN".equals(birthCountry)) {
            String value = pageData.getExtra(8);
            if (!StringUtils.isBlank(value)) {
                int index = value.indexOf("/");
                if (index >= 0) {
                    value = value.substring(0, index);
                }
            }

            params.put("stateOfBirth", value);//出生省

            value = pageData.getExtra(8);
            if (!StringUtils.isBlank(value)) {
                int index = value.indexOf("/");
                if (index >= 0) {
                    value = value.substring(index + 1);
                }
            }
            params.put("cityOfBirth", value); //出生城市
        } else {
            params.put("cityOfBirthNotInChina", pageData.getValue(9));//出生城市
        }

        String isPep = pageData.getValue(10);// 是否政治人物
        // A blank PEP answer is sent as "0".
        if (StringUtils.isBlank(isPep)) {
            isPep = "0";
        }
        params.put("isPEP", isPep);

        String registerCountry = pageData.getExtra(11);//户籍国家
        // A blank residence country becomes "0", which is not "CN", so the free-text city in slot
        // 13 is sent instead of state and city.
        if (StringUtils.isBlank(registerCountry)) {
            registerCountry = "0";
        }
        params.put("countryOfRsdtCode", registerCountry);
        if ("CN".equals(registerCountry)) {
            String value = pageData.getExtra(12);//户籍省
            // Slot 12 is split at the first slash in the same way as slot 8.
            if (!StringUtils.isBlank(value)) {
                int index = value.indexOf("/");
                if (index >= 0) {
                    value = value.substring(0, index);
                }
            }
            params.put("state", value);

            value = pageData.getExtra(12);
            if (!StringUtils.isBlank(value)) {
                int index = value.indexOf("/");
                if (index >= 0) {
                    value = value.substring(index + 1);
                }
            }
            params.put("city", value); //户籍城市
        } else {
            params.put("cityOfRsdtNotInChina", pageData.getValue(13));//户籍城市
        }

        // Slot 14, labelled as district, is sent as streetName, and slot 15, the detail address,
        // as buildingName.
        params.put("streetName", pageData.getValue(14)); //街道
        params.put("buildingName", pageData.getValue(15)); //门牌号
        params.put("postalCode", pageData.getValue(16)); //邮编

        //第二步工作信息
        String occupationCode = pageData.getExtra(17);// 职业代码
        params.put("occupationType", occupationCode);
        // This uses the same 7/8/9 rule as the builder and the check, so hidden employer fields
        // are left out of the map entirely.
        boolean workVisible = !("7".equals(occupationCode)
                || "8".equals(occupationCode) || "9".equals(occupationCode));
        if (workVisible) {
            params.put("employerName", pageData.getValue(18)); //在职公司
            params.put("position", pageData.getValue(19)); //职位
        }

        params.put("primarySourcesOfWealth", pageData.getExtra(20)); //收入来源
        params.put("annualSalaryAfterTax", pageData.getExtra(21)); //年薪
        params.put("secondSourcesOfIncome", pageData.getExtra(22)); //其他收入来源
        params.put("secondSrcsOfIncmTotal", pageData.getExtra(23)); //总额
        params.put("investableAssets", pageData.getExtra(24)); //可投资金额
        params.put("intendToInvest", pageData.getExtra(25)); //预计投资金额

        //第三步证件照片
        boolean isPassport = "1".equals(pageData.getValue(31));
        if (isPassport) {
            params.put("passportMediaDataId", pageData.getValue(28)); //护照
            params.put("addrFrontMediaDataId", pageData.getValue(29)); //地址证明
        } else {
            params.put("idFrontMediaDataId", pageData.getValue(26)); //身份证正面
            params.put("idBackMediaDataId", pageData.getValue(27)); //身份证反面
        }

        return params;
    }

}
