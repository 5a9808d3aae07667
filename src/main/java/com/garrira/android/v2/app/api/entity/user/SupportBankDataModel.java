/*
 * Holds two bank lists from a reply, and each item carries only a bank name. A list missing from
 * the reply leaves its field null.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class SupportBankDataModel extends JsonModel {

    public List<CaBankdataEntity> caBankdata;
    public List<TransferBankdataEntity> transferBankdata;

    public static class CaBankdataEntity {
        public String bankName;
    }

    public static class TransferBankdataEntity {
        public String bankName;
    }
}
