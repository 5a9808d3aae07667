/*
 * Wraps a list of recommended funds, each with a product id and a display name. It implements
 * Parcelable through CREATOR, which rebuilds instances with the Parcel constructor.
 */
package com.garrira.android.v2.app.api.entity.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundRecommendation extends JsonModel implements Parcelable{

    public List<Rcmd> rcmdList;

    /**
     * Reads nothing from the parcel, and any field later written in writeToParcel must be read
     * back here in the same order.
     */
    protected FundRecommendation(Parcel in) {
    }

    public FundRecommendation() {
    }

    public static final Creator<FundRecommendation> CREATOR = new Creator<FundRecommendation>() {
        @Override
        public FundRecommendation createFromParcel(Parcel in) {
            return new FundRecommendation(in);
        }

        @Override
        public FundRecommendation[] newArray(int size) {
            return new FundRecommendation[size];
        }
    };

    /**
     * Returning 0 reports that the parcelled content has no file descriptors.
     */
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

    public static class Rcmd {

        public String productId;
        public String productNameDisplay;

    }

}
