/*
 * Activity host for the transfer contract screen, with no members of its own.
 */
package com.garrira.android.fragment;

public class TransferContractDetailActivity extends CommonActivity {


}
