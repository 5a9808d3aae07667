/*
 * Holds a request to open the home screen: the tab to select, an optional inner jump string and an
 * extras Bundle. Chained setters fill it in, and the many alias names all forward to setTab,
 * setInnerJump or setExtras. Every launch alias puts the model into a Bundle under KEY_JUMP and
 * passes that to the home route. It is Parcelable so it survives that hand-off, but the context is
 * not written, so only tab, innerJump and extras travel.
 */
package com.garrira.android.v2.base.component.jump;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.component.navigation.RouteFacade;

public class HomeJumpModel implements Parcelable {

    public Context context;
    /**
     * Defaults to NOT_CHANGE, which is also what a null tab becomes after a parcel round trip.
     */
    public NaviTab tab = NaviTab.NOT_CHANGE;
    public String innerJump;
    public Bundle extras;

    /**
     * Leaves context null, and launch passes that null context on to the home route.
     */
    public HomeJumpModel() {
    }

    public HomeJumpModel(Context context) {
        this.context = context;
    }

    public HomeJumpModel setTab(NaviTab tab) {
        this.tab = tab;
        return this;
    }

    public HomeJumpModel to(NaviTab tab) {
        return setTab(tab);
    }

    public HomeJumpModel tab(NaviTab tab) {
        return setTab(tab);
    }

    public HomeJumpModel selectTab(NaviTab tab) {
        return setTab(tab);
    }

    public HomeJumpModel setNaviTab(NaviTab tab) {
        return setTab(tab);
    }

    public HomeJumpModel setTarget(NaviTab tab) {
        return setTab(tab);
    }

    public HomeJumpModel url(String innerJump) {
        return setInnerJump(innerJump);
    }

    public HomeJumpModel setUrl(String innerJump) {
        return setInnerJump(innerJump);
    }

    public HomeJumpModel setSchemeUrl(String innerJump) {
        return setInnerJump(innerJump);
    }

    public HomeJumpModel setSchema(String innerJump) {
        return setInnerJump(innerJump);
    }

    public HomeJumpModel setUri(String innerJump) {
        return setInnerJump(innerJump);
    }

    public HomeJumpModel setOpenType(String innerJump) {
        return setInnerJump(innerJump);
    }

    public HomeJumpModel bundle(Bundle extras) {
        return setExtras(extras);
    }

    public HomeJumpModel setBundle(Bundle extras) {
        return setExtras(extras);
    }

    public HomeJumpModel setArguments(Bundle extras) {
        return setExtras(extras);
    }

    public void jump() {
        launch();
    }

    public void go() {
        launch();
    }

    public void start() {
        launch();
    }

    public void build() {
        launch();
    }

    public void launch() {
        Bundle args = new Bundle();
        args.putParcelable("KEY_JUMP", this);
        RouteFacade.goHomeWithArgs(context, args);
    }

    public HomeJumpModel setInnerJump(String innerJump) {
        this.innerJump = innerJump;
        return this;
    }

    public HomeJumpModel setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the enum ordinal, not getCode, so EXIT_APP is written as 5 and NOT_CHANGE as 6;
        // reordering NaviTab constants changes what an existing parcel decodes to. A null tab is
        // written as -1.
        dest.writeInt(tab == null ? -1 : tab.ordinal());
        dest.writeString(this.innerJump);
        dest.writeBundle(this.extras);
    }

    protected HomeJumpModel(Parcel in) {
        // Reads must follow the write order: tab, then innerJump, then extras.
        int tmpTab = in.readInt();
        // -1 maps to NOT_CHANGE rather than back to null.
        this.tab = tmpTab == -1 ? NaviTab.NOT_CHANGE : NaviTab.values()[tmpTab];
        this.innerJump = in.readString();
        this.extras = in.readBundle();
    }

    public static final Parcelable.Creator<HomeJumpModel> CREATOR = new Parcelable.Creator<HomeJumpModel>() {
        public HomeJumpModel createFromParcel(Parcel source) {
            return new HomeJumpModel(source);
        }

        public HomeJumpModel[] newArray(int size) {
            return new HomeJumpModel[size];
        }
    };
}
