/*
 * Adapts StringCallback results for screen code: a result is delivered only if the callback is not
 * canceled and, when an activity was given, that activity still exists and is not finishing.
 * Successes become NetResponse objects with status 200 and the raw URL. Failures are turned into a
 * NetResponse with status, message and body, offered to beforeOnFailure, and unless it returns
 * true, passed through mask-view retry handling, a toast or HTTP status handling, and finally
 * onFailure(NetResponse). An optional mask view shows loading up front and is told each request
 * code when retry is enabled.
 */
package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.http.converter.StringConverter;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.android.v2.base.ui.widget.MaskViewHelper;

import java.lang.ref.WeakReference;

import retrofit.mime.TypedInput;

public abstract class ContextAwareCallback<T> extends StringCallback<T>{

    /**
     * Weak references let the activity and mask view be collected while a request is still in
     * flight.
     */
    protected WeakReference<Activity> activityWeakReference;

    protected WeakReference<GarriraMaskView> maskViewWeakReference;

    /**
     * When true, results are dropped once the activity is cleared or finishing; when false, they
     * are always delivered unless canceled.
     */
    protected boolean isInActivityContext;

    protected boolean isShowTip;
    protected int toastTop;

    public ContextAwareCallback(Activity activity) {
            // Defaults are set first so the constructor's own values override them.
            ensureDefault();
        if (activity != null) {
            isInActivityContext = true;
            activityWeakReference = new WeakReference<Activity>(activity);
        }
    }


    /**
     * Null options keep the defaults: tips shown, top offset 0, no activity context.
     */
    public ContextAwareCallback(LoadingOptions loadingOptions){
        ensureDefault();
        if (loadingOptions != null) {
            if(loadingOptions.getActivity() != null){
                this.isInActivityContext = true;
                this.activityWeakReference = new WeakReference<Activity>(loadingOptions.getActivity());
            }
            this.isShowTip = loadingOptions.isEnabled();
            this.toastTop = loadingOptions.getStyle();

            if(loadingOptions.getMaskView() != null){
                GarriraMaskView maskView = loadingOptions.getMaskView();
                // Loading is shown only on masks that support retry.
                if(maskView.isRetryEnabled()){
                    maskView.showLoading();
                }
                maskViewWeakReference = new WeakReference<GarriraMaskView>(maskView);
            }
        }
    }

    private void ensureDefault(){
        this.isShowTip = true;
        this.toastTop = 0;
        this.isInActivityContext = false;
    }

    @Override
    public void setRequestCode(String requestCode) {
        super.setRequestCode(requestCode);
        // The mask learns the request code only while it still exists and has retry enabled.
        if (maskViewWeakReference != null &&
                maskViewWeakReference.get() != null &&
                maskViewWeakReference.get().isRetryEnabled())
        maskViewWeakReference.get().addService(requestCode);
    }

    @Override
    protected final void onSuccess(T response, HttpResponse2 rawResponse) {
        // Null-checks the weak reference before reading it, because the activity may have been
        // collected since the request started.
        if(!isCanceled() && (!isInActivityContext || (activityWeakReference != null && activityWeakReference.get() != null && !activityWeakReference.get().isFinishing()))) {
            // A null raw response yields an empty URL.
            NetResponse netResponse = new NetResponse(rawResponse == null ? "":rawResponse.getUrl(), 200, "");
            onSuccess(response, netResponse);
        }
    }

    @Override
    protected final void onFailure(HttpError error) {
        if(!isCanceled() && (!isInActivityContext || (activityWeakReference != null && activityWeakReference.get() != null && !activityWeakReference.get().isFinishing()))) {
            NetResponse netResponse = new NetResponse();
            // -101 marks a failure with no HTTP response at all.
            netResponse.setStatusCode(error.getResponse() == null ? -101 : error.getResponse().getStatus());
            netResponse.setMessage(error.getMessage());
            // The body is kept first, so beforeOnFailure and onFailure can read it too.
            if (error.getResponse() != null) {
                try {
                    netResponse.setContent((String) new StringConverter().fromBody(error.getResponse().getBody(), String.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true from beforeOnFailure skips the mask handling, the toast, the status
            // handling and onFailure(NetResponse).
            if(!beforeOnFailure(netResponse)) {
                // Detect Mask retry
                boolean isMaskRetry = MaskViewHelper.handleRequestError(maskViewWeakReference, netResponse);
                // When the mask takes over the retry, tips are turned off; this also stays off for
                // later failures on the same callback.
                isShowTip = !isMaskRetry && isShowTip;

                if (error.getResponse() == null) {
                    // Without a response only a fixed toast text is shown, and only if tips are
                    // enabled.
                    if (isShowTip) {
                        Toasts.showText("\u7f51\u7edc\u8fde\u63a5\u6709\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u8054\u7f51");
                    }
                } else {
                    try {
                        int statusCode = error.getResponse().getStatus();
                        netResponse.setStatusCode(statusCode);
                        TypedInput input = error.getResponse().getBody();
                        String body = (String) new StringConverter().fromBody(input, String.class);
                        // Falls back to the application context when no activity is available;
                        // errors while reading the body are printed and do not stop onFailure
                        // below.
                        HttpErrorHandler.handleHttpStatus(activityWeakReference == null || activityWeakReference.get() == null ? GlobalApp.getApp() : activityWeakReference.get(), statusCode, body, isShowTip, error.getUrl(), getRequestCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFailure(netResponse);
              }
        }
    }

    @Override
    public void afterResponse() {
        super.afterResponse();
    }

    /**
     * Default lets normal failure handling run.
     */
    protected boolean beforeOnFailure(NetResponse response) {
        return false;
    }

    public void onFailure(NetResponse response) {
    }

    /**
     * The result returned here
     */
    public abstract void onSuccess(T response, NetResponse netResponse);

}
