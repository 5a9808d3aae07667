/*
 * Handles a back jump without reading the URL: createBundle yields no bundle, and open sends the
 * user to the home screen through HomeJumpBuilder whatever it is given.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;

public class BackHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        HomeJumpBuilder.from(context).go();
    }
}
