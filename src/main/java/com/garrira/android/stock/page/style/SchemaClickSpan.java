package com.garrira.android.stock.page.style;

import android.view.View;
import android.text.style.URLSpan;

import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * A link in a stock text: a tap opens its href through the app router, so garrira:// schemes
 * reach their pages. SchemaBackSpan beside it draws the pressed background.
 */
public class SchemaClickSpan extends URLSpan {

    public SchemaClickSpan(String href) {
        super(href);
    }

    @Override
    public void onClick(View widget) {
        JumpRouter.jump(widget.getContext(), getURL());
    }
}
