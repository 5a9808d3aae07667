package cn.sharesdk.system.email;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK e-mail platform (outside SDK): shares through {@link Platform#share}. */
public class Email extends Platform {

    public static final String NAME = "Email";

    public Email(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
