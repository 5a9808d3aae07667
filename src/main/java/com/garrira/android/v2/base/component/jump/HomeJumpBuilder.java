/*
 * Static factories that start a HomeJumpModel chain bound to a given context.
 */
package com.garrira.android.v2.base.component.jump;

import android.content.Context;

public class HomeJumpBuilder {

    public static HomeJumpModel create(Context context) {
        return new HomeJumpModel(context);
    }

    public static HomeJumpModel from(Context context) {
        return create(context);
    }

    /**
     * Needed for models restored from a Parcel, which carry tab, inner jump and extras but no
     * context.
     */
    public static HomeJumpModel copyFrom(Context newContext, HomeJumpModel copiedModel) {
        return HomeJumpBuilder.create(newContext).setTab(copiedModel.tab).setExtras(copiedModel.extras).setInnerJump(copiedModel.innerJump);
    }

}
