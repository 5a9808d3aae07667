package com.garrira.android.myaccount;

import com.garrira.android.fragment.CommonActivity;

/**
 * The host of the security settings page: the account settings fragment that its launchers name
 * runs in it as in CommonActivity, under its own activity so that CLEAR_TOP returns to it.
 */
public class SecurityActivity extends CommonActivity {
}
