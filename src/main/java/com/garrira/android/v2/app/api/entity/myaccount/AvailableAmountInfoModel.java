/*
 * Data holder for available-amount figures. It nests AvailableAmountInfoEntity, with its t0Info
 * and balanceInfo subgroups, and T0AccountInfoEntity, all built on a shared Entity display type.
 * It has no behavior, and each top-level field is null until set.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AvailableAmountInfoModel extends JsonModel {


    public String ljbStatus;
    public Entity t0OpenInfo;
    public AvailableAmountInfoEntity availableAmountInfo;
    public T0AccountInfoEntity t0AccountInfo;


    public static class AvailableAmountInfoEntity {

        public Entity availableTotalAmount;
        public T0InfoEntity t0Info;
        public BalanceInfoEntity balanceInfo;
        public DescEntity availableTotalAmountDesc;


        /**
         * Its Entity fields resolve to AvailableAmountInfoModel.Entity, a type distinct from the
         * same-named classes in other models here.
         */
        public static class T0InfoEntity {
            public String schema;
            public Entity t0AvailableAmount;
            public Entity allowT0RedeemAmount;
            public Entity t0FrozenAmount;
            public Entity extUserInfo;
            public Entity t0Desc;
        }

        public static class BalanceInfoEntity {
            public Entity availableBalanceAmount;
            public String schema;
            public Entity frozenBalanceAmount;
            public Entity balanceDesc;
        }

        public static class DescEntity {
            public String title;
            public List<String> tips;
        }
    }

    public static class T0AccountInfoEntity {
        public Entity t0AutoTransferDesc;
        public Entity balanceDesc;
        public Entity t0Benefit;
        /**
         * Unlike t0Desc in T0InfoEntity, which is an Entity, this t0Desc is a plain list of
         * strings.
         */
        public List<String> t0Desc;
    }

    /**
     * isClick is a primitive boolean, so it reads false when never assigned; the other fields stay
     * null.
     */
    public static class Entity {
        public String textType;
        public String schema;
        public boolean isClick;
        public String unit;
        public String text;
        public String remark;
    }
}
