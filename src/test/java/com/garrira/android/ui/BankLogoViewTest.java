/*
 * Checks that `BankLogoView`, inflated from the quick-bind layout, shows the drawable named "bank"
 * followed by the code, or `bank9999` when no drawable of that name exists.
 */
package com.garrira.android.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bank row of the bind-card page: the logo is the drawable "bank"+code; a code without one
 * shows bank9999.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BankLogoViewTest {

    /**
     * Reads the resource id that the shown drawable was created from, as recorded by the
     * Robolectric shadow, so the logo can be compared with an `R.drawable` id.
     */
    private static int logoOf(BankLogoView view) {
        return shadowOf(((ImageView) view.findViewById(R.id.l_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aKnownCodeShowsItsLogoAndAnUnknownOneTheFallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is taken from the real `fragment_quick_bind` layout so that it is tested as
        // that page builds it.
        View page = LayoutInflater.from(activity).inflate(R.layout.fragment_quick_bind, null);
        BankLogoView bank = (BankLogoView) page.findViewById(R.id.bank_view);

        bank.setBankCode("102");
        assertEquals(R.drawable.bank102, logoOf(bank));
        // "777" has no `bank777` drawable here, so the view falls back to `bank9999`.
        bank.setBankCode("777");
        assertEquals(R.drawable.bank9999, logoOf(bank));
    }
}
