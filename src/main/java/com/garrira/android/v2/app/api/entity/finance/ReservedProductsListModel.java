/*
 * Splits plans into a valid page and an invalid page beside a planSwitch flag. Each page carries
 * string paging values, its own res_code and a list of plan entities. The entity implements
 * Parcelable by hand, writing and reading the same seventeen fields in one fixed order. It shares
 * its simple name with the entity in ReservedProductsJsonModel but is a distinct class, so code
 * using both must qualify the one it means.
 */
package com.garrira.android.v2.app.api.entity.finance;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ReservedProductsListModel extends JsonModel {

    /**
     * Primitive boolean, so a missing switch reads false.
     */
    public boolean planSwitch;
    /**
     * Two pages of the same shape; either may be null when absent, and each has its own paging and
     * res_code.
     */
    public ReservedProductPageEntity invalidData;
    public ReservedProductPageEntity validData;

    public static class ReservedProductPageEntity {
        /**
         * Paging values are strings here, unlike the ints in ReservedProductsJsonModel, so they
         * need parsing before arithmetic.
         */
        public String nextPage;
        public String currentPage;
        public String totalPage;
        public String totalCount;
        public String prePage;
        public List<ReservedProductGsonEntity> data;
        public String res_code;
    }

    /**
     * Differs from the other entity of the same name by four more string fields at the end of the
     * parcel layout. The two Parcel layouts are not interchangeable, since each CREATOR reads only
     * its own fields in its own order.
     */
    public static class ReservedProductGsonEntity implements Parcelable {
        public String planType;
        public int planId;
        public String productId;
        public int specificDay;
        public String productCategory;
        public int investAmount;
        public String firstEffectiveDate;
        public String nextEffectiveDate;
        public String effectiveStartDate;
        public String productDisplayName;
        public String periodDesc;
        public int execRounds;
        public String nextFireDateDesc;
        /**
         * These four fields come after the first thirteen in both writeToParcel and
         * createFromParcel. New fields must also go at one matching position in both.
         */
        public String sid;
        public String effectiveStartDateFormat;
        public String effectiveEndDateFormat;
        public String isValid;


        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in createFromParcel exactly. A Parcel carries
            // no names, so one swapped pair corrupts every field after it.
            dest.writeString(this.planType);
            dest.writeInt(this.planId);
            dest.writeString(this.productId);
            dest.writeInt(this.specificDay);
            dest.writeString(this.productCategory);
            dest.writeInt(this.investAmount);
            dest.writeString(this.firstEffectiveDate);
            dest.writeString(this.nextEffectiveDate);
            dest.writeString(this.effectiveStartDate);
            dest.writeString(this.productDisplayName);
            dest.writeString(this.periodDesc);
            dest.writeInt(this.execRounds);
            dest.writeString(this.nextFireDateDesc);
            dest.writeString(this.sid);
            dest.writeString(this.effectiveStartDateFormat);
            dest.writeString(this.effectiveEndDateFormat);
            dest.writeString(this.isValid);
        }

        /**
         * Android locates this field by the name CREATOR when unparceling, so it must stay public
         * static final under that name.
         */
        public static final Parcelable.Creator<ReservedProductGsonEntity> CREATOR = new Parcelable.Creator<ReservedProductGsonEntity>() {
            @Override
            public ReservedProductGsonEntity createFromParcel(Parcel source) {
                // Fills a fresh entity in exactly the order writeToParcel used, ending with
                // isValid.
                ReservedProductGsonEntity entity = new ReservedProductGsonEntity();
                entity.planType = source.readString();
                entity.planId = source.readInt();
                entity.productId = source.readString();
                entity.specificDay = source.readInt();
                entity.productCategory = source.readString();
                entity.investAmount = source.readInt();
                entity.firstEffectiveDate = source.readString();
                entity.nextEffectiveDate = source.readString();
                entity.effectiveStartDate = source.readString();
                entity.productDisplayName = source.readString();
                entity.periodDesc = source.readString();
                entity.execRounds = source.readInt();
                entity.nextFireDateDesc = source.readString();
                entity.sid = source.readString();
                entity.effectiveStartDateFormat = source.readString();
                entity.effectiveEndDateFormat = source.readString();
                entity.isValid = source.readString();
                return entity;
            }

            @Override
            public ReservedProductGsonEntity[] newArray(int size) {
                return new ReservedProductGsonEntity[size];
            }
        };
    }
}
