/*
 * WebChromeClient that grants web databases more storage when a quota is exceeded, and asks the
 * user before a page may read the location.
 */
package com.garrira.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.garrira.android.R;
import com.garrira.android.common.component.GlobalApp;

public class QuotaChromeClient extends WebChromeClient {
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size, so a 5 MB estimate yields a 10 MB quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		// The page gets the location only after the user allows it on the resumed activity.
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Allows access only on the positive button; the false last argument means the
				// answer is not remembered for later requests.
				callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			}
		};
		// Uses GlobalApp.topActivity as the dialog's context, so it must be non-null when the page
		// asks.
		new AlertDialog.Builder(GlobalApp.topActivity)
				.setMessage(GlobalApp.topActivity.getString(R.string.geolocation_prompt, origin))
				.setPositiveButton(R.string.geolocation_allow, answer)
				.setNegativeButton(R.string.geolocation_deny, answer)
				.show();
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}
}
