/*
 * Hosts the security-question screens as fragments in one container. initViews reads
 * SkipIntoIndex, from and flowId from the intent. showFragment adds the fragment for an index with
 * those values as arguments, and onKeyBack chooses between the base back handling, popping a
 * fragment and finishing.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garrira.android.R;
import com.garrira.android.activity.fragments.SecurityQuestionListFragment;
import com.garrira.android.activity.fragments.SecurityQuestionModConfirmFragment;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public class SecurityProtectionActivity extends GarriraBaseActivityV2 {
	
	private static final String TAG = SecurityProtectionActivity.class.getSimpleName();

	private Intent intent;
	private Bundle extras;
	private String from;
	/**
	 * Starts at 0 and stays 0 when the extra is missing, since getInt returns 0 for an absent key.
	 */
	private int skipIntoIndex = 0;
	private String flowId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a recreation the FragmentManager restores its fragments, so adding one again would
		// stack a duplicate.
		if (savedInstanceState == null) {
			showFragment(skipIntoIndex);
		}
	}

	public void showFragment(int index) {
		Logger.debug(TAG, "add security index type = " + index);
		Bundle bundle = new Bundle();
		// Indexes 0 and 2 share a fragment class, so the index in the arguments is what tells them
		// apart.
		bundle.putInt("SkipIntoIndex", index);
		// flowId is passed only when it is non-empty.
		if (StringUtils.isNotEmpty(flowId)) {
			bundle.putString("flowId", flowId);
		}
		final FragmentManager fm = getSupportFragmentManager();
		switch (index) {
		case 0:
		case 2:
			SecurityQuestionListFragment securityQuestionListFragment = new SecurityQuestionListFragment();
			securityQuestionListFragment.setArguments(bundle);
			// Added without a back-stack entry, so this first fragment is not counted in
			// onKeyBack's back-stack size.
			fm.beginTransaction()
					.add(R.id.layout_security_protection_container, securityQuestionListFragment)
					.commit();
			break;
		case 1:
			SecurityQuestionModConfirmFragment securityQuestionModConfirmFragment = new SecurityQuestionModConfirmFragment();
			securityQuestionModConfirmFragment.setArguments(bundle);
			fm.beginTransaction()
					.add(R.id.layout_security_protection_container,	securityQuestionModConfirmFragment)
					.commit();
			break;
		// Any other index adds no fragment and leaves the container empty.
		default:
			break;
		}
	}

	@Override
	protected void initViews() {

		setContentView(R.layout.activity_security_protection);
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				skipIntoIndex = extras.getInt("SkipIntoIndex");
				from = extras.getString("from");
				flowId = extras.getString("flowId");
			}
		}
	}

	@Override
	public boolean onKeyBack(boolean longClick) {
		int size = getSupportFragmentManager().getBackStackEntryCount();
		Logger.debug(TAG, "size = " + size);
		if(size > 0){
			// When opened from AccountSettingsFragment, the base back handling runs whatever the
			// stack size. Otherwise one fragment is popped if any remain, else the activity
			// finishes.
			if(AccountSettingsFragment.class.getSimpleName().equals(from)){
				return super.onKeyBack(longClick);
			}else{
				getSupportFragmentManager().popBackStack();
			}
		}
		else{
			if(AccountSettingsFragment.class.getSimpleName().equals(from)){
				return super.onKeyBack(longClick);
			}else{
				finish();
			}
		}
		// Returning true marks the key as handled on the pop and finish paths.
		return true;
	}

}
