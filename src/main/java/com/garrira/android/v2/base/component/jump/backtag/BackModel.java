/*
 * Carries one back-navigation request (a target tag, a pop count, a refresh mode, two flags and an
 * optional argument Bundle) between screens as a Parcelable stored under "key_back_model". Setters
 * return this so callers chain them after ofTag or the tag constructor, and several alias methods
 * forward to the same setters and getters. The argument Bundle also holds a string under the
 * class-name key, which getArgumentTag reads and setArgument carries over into a replacing Bundle.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.garrira.android.v2.base.component.jump.backtag;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.NaviTab;

@SuppressWarnings("unused")
public class BackModel implements Parcelable {
  /**
   * Tags of the navigation targets, read from NaviTab once at class load; BackStackManager
   * compares back tags against these to choose a home-tab jump or the exit prompt.
   */
  public static final String naviMainTag = NaviTab.NAVI_MAIN.getTag();
  public static final String naviInvestTag = NaviTab.NAVI_INVEST.getTag();
  public static final String naviDiscoveryTag = NaviTab.NAVI_DISCOVERY.getTag();
  public static final String naviAccountTag = NaviTab.NAVI_ACCOUNT.getTag();
  public static final String exitAppTag = NaviTab.EXIT_APP.getTag();

  private boolean customTag;
  /**
   * Defaults allow back across activities, pop one level and use refresh mode 0; the no-arg
   * constructor keeps all of them.
   */
  private boolean acrossActivityEnable = true;
  private String backTag = null;
  private int popCount = 1;
  private int refreshModel = 0;
  private Bundle argument = null;

  @Deprecated
  public BackModel() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; each boolean comes back from one
   * byte, where nonzero means true.
   */
  protected BackModel(Parcel in) {
    this.customTag = in.readByte() != 0;
    this.acrossActivityEnable = in.readByte() != 0;
    this.backTag = in.readString();
    this.popCount = in.readInt();
    this.refreshModel = in.readInt();
    this.argument = in.readBundle();
  }

  public BackModel(String backTag) {
    setBackTag(backTag);
  }

  public BackModel setBackTag(String backTag) {
    this.backTag = backTag;
    return this;
  }

  public BackModel setPopCount(int popCount) {
    this.popCount = popCount;
    return this;
  }

  public BackModel setRefreshModel(int refreshModel) {
    this.refreshModel = refreshModel;
    return this;
  }

  public BackModel setArgument(Bundle argument) {
    // Passing the same instance or null leaves the current Bundle in place, so null cannot clear
    // the argument.
    if (argument == this.argument || argument == null) {
      return this;
    }
    // Saves the argument tag before the Bundle is replaced so it survives. For example, if the old
    // Bundle holds "x" and the new one has no tag, "x" is written into the new Bundle, which is
    // the caller's own object.
    String backTag = getArgumentTag();
    this.argument = argument;
    if (StringUtils.isNotEmpty(backTag) && StringUtils.isEmpty(getArgumentTag())) {
      setArgumentTag(backTag);
    }
    return this;
  }

  public BackModel setCustomTag(boolean customTag) {
    this.customTag = customTag;
    return this;
  }

  public BackModel setAcrossActivityEnable(boolean acrossActivityEnable) {
    this.acrossActivityEnable = acrossActivityEnable;
    return this;
  }

  public BackModel setArgumentTag(String argumentTag) {
    // Creates the Bundle lazily so a tag can be stored before any argument is set; the key is the
    // fully qualified class name.
    if (this.argument == null) {
      this.argument = new Bundle();
    }
    argument.putString(BackModel.class.getName(), argumentTag);
    return this;
  }

  public Bundle toBundle(Bundle bundle) {
    if (bundle == null) {
      bundle = new Bundle();
    }
    // Stores this object itself under a fixed key; fromBundle reads the same key and returns null
    // when the bundle is null.
    bundle.putParcelable("key_back_model", this);
    return bundle;
  }

  public static BackModel fromBundle(Bundle bundle) {
    return bundle != null ? (BackModel) bundle.getParcelable("key_back_model") : null;
  }

  public static BackModel ofTag(String tag) {
    // Returns null instead of a model for a null or empty tag, so callers must check the result;
    // of, create and fromTag all delegate here.
    return StringUtils.isNotEmpty(tag) ? new BackModel().setBackTag(tag) : null;
  }

  public static BackModel of(String tag) {
    return ofTag(tag);
  }

  public static BackModel create(String tag) {
    return ofTag(tag);
  }

  public static BackModel fromTag(String tag) {
    return ofTag(tag);
  }

  public BackModel setTag(String backTag) {
    return setBackTag(backTag);
  }

  public BackModel setBackCount(int popCount) {
    return setPopCount(popCount);
  }

  public BackModel setOffset(int popCount) {
    return setPopCount(popCount);
  }

  public BackModel setBackType(int popCount) {
    return setPopCount(popCount);
  }

  public BackModel setBackData(Bundle argument) {
    return setArgument(argument);
  }

  /**
   * Returns the string stored in the argument Bundle under the class-name key, not the Bundle
   * itself.
   */
  public String getBackData() {
    return getArgumentTag();
  }

  public String getBackType() {
    return backTag;
  }

  public String getTag() {
    return backTag;
  }

  public String getBackTag() {
    return backTag;
  }

  public int getPopCount() {
    return popCount;
  }

  public int getRefreshModel() {
    return refreshModel;
  }

  public Bundle getArgument() {
    return argument;
  }

  public String getArgumentTag() {
    return this.argument != null ? this.argument.getString(BackModel.class.getName()) : null;
  }

  public boolean isCustomTag() {
    return customTag;
  }

  public boolean isAcrossActivityEnable() {
    return acrossActivityEnable;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here must match the Parcel constructor, or every field after a mismatch is read
    // wrongly.
    dest.writeByte(this.customTag ? (byte) 1 : (byte) 0);
    dest.writeByte(this.acrossActivityEnable ? (byte) 1 : (byte) 0);
    dest.writeString(this.backTag);
    dest.writeInt(this.popCount);
    dest.writeInt(this.refreshModel);
    dest.writeBundle(this.argument);
  }

  /**
   * Parcel rebuilds models through this creator; the overridden methods forward to the plain
   * helpers parseModel and createArray.
   */
  public static final Parcelable.Creator<BackModel> CREATOR = new Parcelable.Creator<BackModel>() {
    public BackModel parseModel(Parcel source) {
      return new BackModel(source);
    }

    @Override
    public BackModel createFromParcel(Parcel source) {
      return parseModel(source);
    }

    public BackModel[] createArray(int size) {
      return new BackModel[size];
    }

    @Override
    public BackModel[] newArray(int size) {
      return createArray(size);
    }
  };

  @Override
  public String toString() {
    return "BackModel{" +
        "customTag=" + customTag +
        ", acrossActivityEnable=" + acrossActivityEnable +
        ", backTag='" + backTag + '\'' +
        ", popCount=" + popCount +
        ", refreshModel=" + refreshModel +
        ", argment=" + argument +
        '}';
  }
}
