/*
 * Login tip reply: a switch flag kept as text, an agreement title, text and link, and a titled
 * list of contracts, each with a name and a link.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class LoginLJBTipModel extends JsonModel {

    public String tipSwitchFlag;
    public String agreement;
    public String agreementTitle;
    public String agreementLink;
    public String contractsTitle;
    public List<ContractsModel> contracts;

    public static class ContractsModel {
        public String name;
        public String link;
    }
}
