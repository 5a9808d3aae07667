/*
 * Declares the two steps of a jump: turning a ParsedUrl into a Bundle, then acting on that Bundle
 * in a Context.
 */
package com.garrira.android.common.constant;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;

public interface JumpAction {
    public Bundle createBundle(ParsedUrl parsedUrl);

    public void open(Context context, Bundle bundle);
}
