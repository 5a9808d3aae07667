/*
 * A search entry row whose icon and hint TextViews are looked up after inflation. The icon is
 * drawn with the app's icon font and the search glyph string. setSearchData shows the JSON's
 * "hint" value, or a built-in default hint when that value is empty.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;

import org.json.JSONObject;

public class SearchButton extends LinearLayout {
    TextView searchIcon = null;
    TextView searchHint = null;

    public SearchButton(Context context) {
        // Both shorter constructors chain to the three-argument one with a null attribute set or a
        // style of 0.
        this(context, null, 0);
    }

    public SearchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.searchIcon = (TextView)findViewById(R.id.tv_icon_search);
        this.searchHint = (TextView)findViewById(R.id.tv_search_hint);
        this.searchIcon.setTypeface(GlobalApp.iconFont);
        this.searchIcon.setText(R.string.search_edit_in);
    }

    public void setSearchData(JSONObject searchData) {
        // searchData must be non-null. optString gives an empty string for a missing "hint", which
        // then falls back to the default.
        String hint = searchData.optString("hint");
        if (StringUtils.isEmpty(hint)) {
            hint = "搜索基金名称/代码";
        }
        this.searchHint.setText(hint);
    }

    public TextView getSearchIcon() {
        return searchIcon;
    }

    public TextView getSearchHint() {
        return searchHint;
    }
}
