/*
 * Loads the list of supported banks and shows it in a dialog fragment. Each call cancels any
 * pending request and shows a cancellable loading view whose cancel also cancels that request,
 * then starts the fetch. On success, loading is dismissed and the new fragment replaces any dialog
 * already shown; on failure, loading is dismissed and the server message is toasted.
 */
package com.garrira.android.v2.app.user.navigation;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.app.user.remote.CommonApi;
import com.garrira.android.v2.app.user.ui.fragment.SupportBankFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;

public class SupportBankPresenter {
    private ResponseCallback<SupportBankDataModel> request;
    private SupportBankFragment fragment;

    public void open(Activity activity) {
        showSupportBanks(activity);
    }

    public void showSupportBanks(final Activity activity) {

        // Canceling the previous request means only the latest call's result can reach
        // showFragment.
        if (request != null) {
            request.cancel();
        }

        // Loading is dismissed inside both handlers because the fetch itself does not close it.
        request = new ResponseCallback<SupportBankDataModel>(activity) {

            @Override
            public void onMappFailure(SupportBankDataModel model, ResponseInfo response) {
                handleFailure(model, response);
            }

            @Override
            public void onMappSuccess(SupportBankDataModel model, ResponseInfo response) {
                handleSuccess(model, response);
            }

            public void handleSuccess(SupportBankDataModel model, ResponseInfo response) {
                LoadingHelper.getInstance().dismiss(activity);

                showFragment(activity, model);
            }

            public void handleFailure(SupportBankDataModel model, ResponseInfo response) {
                LoadingHelper.getInstance().dismiss(activity);
                if (response != null) {
                    Toasts.showText(response.getMessage());
                }
            }
        };

        // The cancel listener reads the request field when it fires, so it always cancels the
        // latest request.
        LoadingHelper.getInstance().show(activity, "", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        CommonApi.getSupportBankList(request);
    }

    private void showFragment(Activity activity, SupportBankDataModel model) {
        // Closes the previous dialog first so repeated calls never stack two bank lists.
        if (fragment != null) {
            fragment.dismissDialog();
        }

        // A host that is not a FragmentActivity gets no dialog, but loading has already been
        // dismissed.
        if (activity instanceof FragmentActivity) {
            synchronized (activity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                fragment = new SupportBankFragment(model);
                fragment.showDialog(fragmentActivity.getSupportFragmentManager(), "");
            }
        }
    }

}
