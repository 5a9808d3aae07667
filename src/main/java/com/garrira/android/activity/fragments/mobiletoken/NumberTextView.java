/*
 * A TextView that holds one integer and displays it as centred text; NumberTextView instances are
 * the digit cells the token screen's adapter creates.
 */
package com.garrira.android.activity.fragments.mobiletoken;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class NumberTextView extends TextView {
    private int number;

    public NumberTextView(Context context) {
        super(context);
    }

    public NumberTextView(Context context, int number) {
        super(context);
        setShadowLayer(10, 0, 5, 0xffffffff);
        setNumber(number);
        setBackgroundColor(0xffffffff);
        setGravity(Gravity.CENTER);

    }

    public int getNumber() {
        return number;
    }

    /**
     * Stores the value and sets its decimal text, so getNumber matches what is shown.
     */
    public void setNumber(int number) {
        this.number = number;
        this.setText(String.valueOf(number));

    }

    @Override
    public String toString() {
        return "NumberTextView: " + number;
    }

}
