/*
 * Holds dictionary data for forms: data dictionary entries, countries, provinces, cities, contract
 * links, plus an id type and id number, and passes it all through Android Parcels. Each list holds
 * one nested Parcelable type with its own write method, reading constructor and CREATOR. The outer
 * writeToParcel writes the five lists with writeTypedList and then the two strings. The Parcel
 * constructor reads the same items in the same order, passing each nested CREATOR to
 * createTypedArrayList so that every element is rebuilt through its own reading constructor. Any
 * change to the order of writes must be mirrored in the reads.
 */
package com.garrira.android.v2.app.api.entity.saxo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class SaxoDicConifg extends JsonModel implements Parcelable{


    /**
     * Nothing here holds file descriptors, so zero is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then calls each element's writeToParcel; a
        // null list is written as a count of -1 and comes back as null on the reading side.
        dest.writeTypedList(this.saxoDataDictList);
        dest.writeTypedList(this.saxoCountryList);
        dest.writeTypedList(this.saxoProvinceList);
        dest.writeTypedList(this.saxoCityList);
        dest.writeTypedList(this.contractDisplayVOList);
        // The two strings come after all five lists, matching the read order below.
        dest.writeString(this.idType);
        dest.writeString(this.idNo);
    }

    /**
     * Leaves every list and string null.
     */
    public SaxoDicConifg() {
    }

    protected SaxoDicConifg(Parcel in) {
        // Each read names the CREATOR of the element type written at the same position; reading
        // with the wrong CREATOR would misread every later item.
        this.saxoDataDictList = in.createTypedArrayList(SaxoDataDict.CREATOR);
        this.saxoCountryList = in.createTypedArrayList(SaxoCountry.CREATOR);
        this.saxoProvinceList = in.createTypedArrayList(SaxoProvince.CREATOR);
        this.saxoCityList = in.createTypedArrayList(SaxoCity.CREATOR);
        // The contract list holds SaxoProtocal elements, so the read uses that class's CREATOR.
        this.contractDisplayVOList = in.createTypedArrayList(SaxoProtocal.CREATOR);
        this.idType = in.readString();
        this.idNo = in.readString();

    }

    /**
     * Used by Parcel readers to rebuild this class and to make typed arrays of it.
     */
    public static final Parcelable.Creator<SaxoDicConifg> CREATOR = new Parcelable.Creator<SaxoDicConifg>() {
        @Override
        public SaxoDicConifg createFromParcel(Parcel source) {
            return new SaxoDicConifg(source);
        }

        @Override
        public SaxoDicConifg[] newArray(int size) {
            return new SaxoDicConifg[size];
        }
    };

    /**
     * One dictionary entry with a sequence, type, and Chinese and English display names and
     * values.
     */
    public static class SaxoDataDict implements Parcelable{
        public String dictSeq;
        public String dictType;
        public String dictChDisplayName;
        public String dictChDisplayValue;
        public String dictEnDisplayName;
        public String dictEnDisplayValue;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // dictType is written before dictSeq, unlike the field order; the reading constructor
            // uses the same order, so the pair stays matched.
            dest.writeString(this.dictType);
            dest.writeString(this.dictSeq);
            dest.writeString(this.dictChDisplayName);
            dest.writeString(this.dictChDisplayValue);
            dest.writeString(this.dictEnDisplayName);
            dest.writeString(this.dictEnDisplayValue);
        }

        public SaxoDataDict() {
        }

        protected SaxoDataDict(Parcel in) {
            // Reads dictType first to mirror writeToParcel above.
            this.dictType = in.readString();
            this.dictSeq = in.readString();
            this.dictChDisplayName = in.readString();
            this.dictChDisplayValue = in.readString();
            this.dictEnDisplayName = in.readString();
            this.dictEnDisplayValue = in.readString();
        }

        /**
         * Passed to createTypedArrayList by the outer Parcel constructor to rebuild each
         * dictionary entry.
         */
        public static final Creator<SaxoDataDict> CREATOR = new Creator<SaxoDataDict>() {
            @Override
            public SaxoDataDict createFromParcel(Parcel source) {
                return new SaxoDataDict(source);
            }

            @Override
            public SaxoDataDict[] newArray(int size) {
                return new SaxoDataDict[size];
            }
        };
    }

    /**
     * One country or region entry with names, abbreviation, international phone code, status and
     * pinyin.
     */
    public static class SaxoCountry implements Parcelable{
        public String countryOrRegion;
        public String chineseName;
        public String englishAbbr;
        public String intlPhoneCode;
        public String status;
        public String pinYin;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Six strings, written in the same order the reading constructor reads them.
            dest.writeString(this.countryOrRegion);
            dest.writeString(this.chineseName);
            dest.writeString(this.englishAbbr);
            dest.writeString(this.intlPhoneCode);
            dest.writeString(this.status);
            dest.writeString(this.pinYin);
        }

        public SaxoCountry() {
        }

        protected SaxoCountry(Parcel in) {
            this.countryOrRegion = in.readString();
            this.chineseName = in.readString();
            this.englishAbbr = in.readString();
            this.intlPhoneCode = in.readString();
            this.status = in.readString();
            this.pinYin = in.readString();
        }

        public static final Creator<SaxoCountry> CREATOR = new Creator<SaxoCountry>() {
            @Override
            public SaxoCountry createFromParcel(Parcel source) {
                return new SaxoCountry(source);
            }

            @Override
            public SaxoCountry[] newArray(int size) {
                return new SaxoCountry[size];
            }
        };
    }

    /**
     * One province entry with code, name, country, status and pinyin.
     */
    public static class SaxoProvince implements Parcelable{
        public String code;
        public String name;
        public String country;
        public String status;
        public String pinyin;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five strings, written in the same order the reading constructor reads them.
            dest.writeString(this.code);
            dest.writeString(this.name);
            dest.writeString(this.country);
            dest.writeString(this.status);
            dest.writeString(this.pinyin);
        }

        public SaxoProvince() {
        }

        protected SaxoProvince(Parcel in) {
            this.code = in.readString();
            this.name = in.readString();
            this.country = in.readString();
            this.status = in.readString();
            this.pinyin = in.readString();
        }

        public static final Creator<SaxoProvince> CREATOR = new Creator<SaxoProvince>() {
            @Override
            public SaxoProvince createFromParcel(Parcel source) {
                return new SaxoProvince(source);
            }

            @Override
            public SaxoProvince[] newArray(int size) {
                return new SaxoProvince[size];
            }
        };
    }

    /**
     * One city entry with code, name, province code, status and pinyin.
     */
    public static class SaxoCity implements Parcelable{
        public String code;
        public String name;
        public String provinceCode;
        public String status;
        public String pinyin;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five strings, written in the same order the reading constructor reads them.
            dest.writeString(this.code);
            dest.writeString(this.name);
            dest.writeString(this.provinceCode);
            dest.writeString(this.status);
            dest.writeString(this.pinyin);
        }

        public SaxoCity() {
        }

        protected SaxoCity(Parcel in) {
            this.code = in.readString();
            this.name = in.readString();
            this.provinceCode = in.readString();
            this.status = in.readString();
            this.pinyin = in.readString();
        }

        public static final Creator<SaxoCity> CREATOR = new Creator<SaxoCity>() {
            @Override
            public SaxoCity createFromParcel(Parcel source) {
                return new SaxoCity(source);
            }

            @Override
            public SaxoCity[] newArray(int size) {
                return new SaxoCity[size];
            }
        };
    }

    /**
     * One contract link: a Chinese name and a URL.
     */
    public static class SaxoProtocal implements Parcelable{
        public String chName;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Name then URL, the same order the reading constructor uses.
            dest.writeString(this.chName);
            dest.writeString(this.url);
        }

        public SaxoProtocal() {
        }

        protected SaxoProtocal(Parcel in) {
            this.chName = in.readString();
            this.url = in.readString();
        }

        public static final Creator<SaxoProtocal> CREATOR = new Creator<SaxoProtocal>() {
            @Override
            public SaxoProtocal createFromParcel(Parcel source) {
                return new SaxoProtocal(source);
            }

            @Override
            public SaxoProtocal[] newArray(int size) {
                return new SaxoProtocal[size];
            }
        };
    }

    /**
     * These five lists are written and read in this order by writeToParcel and the Parcel
     * constructor.
     */
    public List<SaxoDataDict> saxoDataDictList;
    public List<SaxoCountry> saxoCountryList;
    public List<SaxoProvince> saxoProvinceList;
    public List<SaxoCity> saxoCityList;
    public List<SaxoProtocal> contractDisplayVOList;
    /**
     * Plain strings, written after the lists.
     */
    public String idType;
    public String idNo;

}
