/*
 * Holds one page of plans: int paging values and a list of plan entities. Each entity implements
 * Parcelable by hand. writeToParcel and CREATOR.createFromParcel move the same thirteen fields in
 * the same order, so an entity can cross a Parcel and come back whole.
 */
package com.garrira.android.v2.app.api.entity.finance;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ReservedProductsJsonModel extends JsonModel {

    /**
     * Int paging values default to 0, so a missing totalPage reads as zero pages.
     */
    public int nextPage;
    public int currentPage;
    public int totalPage;
    public int totalCount;
    public int prePage;
    public List<ReservedProductGsonEntity> data;

    /**
     * A Parcel stores values by position, not by name. Adding a field means writing it in
     * writeToParcel and reading it in createFromParcel at the same position.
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

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the reads below. With planType written first and planId
            // second, reading an int first would misread the string's bytes and shift every later
            // field.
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
        }

        /**
         * Android finds this static field by the name CREATOR when unparceling, so it must keep
         * that name, stay public static final and match the entity type.
         */
        public static final Parcelable.Creator<ReservedProductGsonEntity> CREATOR = new Parcelable.Creator<ReservedProductGsonEntity>() {
            @Override
            public ReservedProductGsonEntity createFromParcel(Parcel source) {
                // The entity is built with the default constructor and filled field by field,
                // mirroring the write order exactly.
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
                return entity;
            }

            @Override
            public ReservedProductGsonEntity[] newArray(int size) {
                // Lets a Parcel rebuild arrays of entities; slots start null and are filled by
                // createFromParcel.
                return new ReservedProductGsonEntity[size];
            }
        };
    }
}
