/*
 * Holds one component with a title, a code, a visible flag kept as text and a list of
 * sub-components. Each sub-component has two long descriptions, a short one, a code and a redirect
 * URL.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class NewUserInvestModel extends JsonModel{

    public String title;
    public String code;
    public String visible;
    public List<SubComponentsEntity> subComponents;

    public static class SubComponentsEntity {

        public String longDescription1;
        public String longDescription2;
        public String shortDescription;
        public String code;
        public String redirectUrl;
    }
}
