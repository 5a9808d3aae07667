/*
 * Overlays one state layout (loading, network error, request-limit error, service error or
 * no-data) on top of this frame's own children and turns taps on it into a retry callback. Each
 * show method records a MaskViewType and calls showLayoutView, which removes the previous overlay,
 * inflates the new layout, attaches it with maskLayoutParams or full-size params, and makes this
 * view its click listener. A click, or for the network-error state a down-touch inside the mask,
 * reaches onRetryClicked. That method clears the service set, swaps in the loading layout and then
 * notifies the OnMaskClickListener with the type that was showing. When inScrollView is set, the
 * nearest ScrollView ancestor has fillViewport forced on while a mask is shown.
 */
package com.garrira.android.v2.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashSet;

public class GarriraMaskView extends FrameLayout implements View.OnClickListener {
    /**
     * Type of the mask now shown; callers set it before inflating so bindNoDataViews can see it,
     * and removeCurrentShowView leaves it at its last value.
     */
    private MaskViewType currentShowViewType;
    /**
     * Overlay currently added as a child, or null when none is shown; hasCurrentShowView tests
     * this.
     */
    private View currentShowView;

    /**
     * Layout ids for each state, filled by initAttributes from XML or the library defaults; an id
     * of 0 makes showLayoutView remove the old mask without adding a new one.
     */
    private int networkErrorLayout;
    private int limitErrorLayout;
    private int mappFailLayout;
    private int serverFailLayout;
    private int loadingLayout;
    private int noDataLayout;

    /**
     * Per-state switches: when one is false the matching show method does nothing and leaves any
     * existing mask in place.
     */
    private boolean needShowNetworkError = true;
    private boolean needShowLimitError = true;
    private boolean needShowMappError = true;
    private boolean needShowDefaultLayout = true;
    private boolean needShowServerError = true;

    /**
     * Only when true does setScrollFillViewport search the parents for a ScrollView.
     */
    private boolean inScrollView = false;
    /**
     * The scroll parent's fillViewport as read just before it was forced on.
     */
    private boolean savedFillViewport;
    private NoDataViews noDataViews = new NoDataViews();
    /**
     * When null, masks are added at MATCH_PARENT in both directions; its margins also define the
     * pass-through strip checked by isTouchOutsideMask.
     */
    FrameLayout.LayoutParams maskLayoutParams;
    private OnMaskClickListener retryListener;
    /**
     * Names registered by addService; cleared on every retry and emptied one by one through
     * MaskViewHelper.removeService, which hides the mask once it is empty.
     */
    private HashSet<String> serviceList = new HashSet<String>();
    private int currentRequestId = -1;

    /**
     * Read by MaskViewHelper to decide whether an error may show a mask; showLoadingLayout sets it
     * back to true.
     */
    private boolean retryEnabled = true;
    /**
     * When true, onClick retries even if the mask view itself is not clickable.
     */
    private boolean clickableOverride = false;
    private boolean autoRetry = true;

    public GarriraMaskView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public GarriraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GarriraMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public void setMaskViewLayoutParams (FrameLayout.LayoutParams lp) {
        maskLayoutParams = lp;
    }

    public void setCurrentRequestID(int requestID) {
        currentRequestId = requestID;
    }

    public int getCurrentRequestID() {
        return currentRequestId;
    }

    /**
     * Each attribute falls back to the field's current value for switches or to a library layout
     * for ids; without attrs only the layout ids are set and the switches keep their initial
     * values.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GarriraMaskView);
            needShowNetworkError = a.getBoolean(R.styleable.GarriraMaskView_mask_view_need_show_network_error, needShowNetworkError);
            needShowLimitError = a.getBoolean(R.styleable.GarriraMaskView_mask_view_need_show_limit_error, needShowLimitError);
            needShowMappError = a.getBoolean(R.styleable.GarriraMaskView_mask_view_need_show_mapp_error, needShowMappError);
            needShowServerError = a.getBoolean(R.styleable.GarriraMaskView_mask_view_need_show_server_error, needShowServerError);
            needShowDefaultLayout = a.getBoolean(R.styleable.GarriraMaskView_mask_view_need_show_default_layout, needShowDefaultLayout);
            inScrollView = a.getBoolean(R.styleable.GarriraMaskView_mask_view_is_in_scrollview, inScrollView);
            networkErrorLayout = a.getResourceId(R.styleable.GarriraMaskView_mask_view_network_error_layout, R.layout.error_network_layout);
            limitErrorLayout = a.getResourceId(R.styleable.GarriraMaskView_mask_view_limit_error_layout, R.layout.error_request_limit_layout);
            mappFailLayout = a.getResourceId(R.styleable.GarriraMaskView_mask_view_mapp_fail_layout, R.layout.error_mapp_fail_layout);
            serverFailLayout = a.getResourceId(R.styleable.GarriraMaskView_mask_view_server_fail_layout, R.layout.error_server_fail_layout);
            loadingLayout = a.getResourceId(R.styleable.GarriraMaskView_mask_view_default_layout, R.layout.loading_normal);
            noDataLayout = a.getResourceId(R.styleable.GarriraMaskView_mask_view_no_data_layout, R.layout.error_loading_no_data_layout);
            // Recycling must follow the last read, since the TypedArray cannot be used afterwards.
            a.recycle();
        } else {
            networkErrorLayout = R.layout.error_network_layout;
            limitErrorLayout = R.layout.error_request_limit_layout;
            mappFailLayout = R.layout.error_mapp_fail_layout;
            serverFailLayout = R.layout.error_server_fail_layout;
            loadingLayout = R.layout.loading_normal;
            noDataLayout = R.layout.error_loading_no_data_layout;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public GarriraMaskView setNeedShowNetworkError(boolean needShownNetworkError) {
        this.needShowNetworkError = needShownNetworkError;
        return this;
    }

    public void showNetworkError() {
        showNetworkErrorLayout(networkErrorLayout);
    }

    /**
     * Goes through showStateLayout, so repeated calls while the network error is already shown do
     * not inflate it again.
     */
    public void showNetworkErrorLayout(int layoutResId) {
        if (needShowNetworkError) {
            showStateLayout(layoutResId, MaskViewType.ERROR_HTTP_FAIL_NETWORK);
        }
    }

    public GarriraMaskView setNeedShowMappError(boolean needShownMappError) {
        this.needShowMappError = needShownMappError;
        return this;
    }

    public GarriraMaskView setNeedShowDefaultLayout(boolean needShowDefaultLayout) {
        this.needShowDefaultLayout = needShowDefaultLayout;
        return this;
    }

    public void showLoading() {
        showLoadingLayout(loadingLayout);
    }

    /**
     * Unlike the error variants, this stores layoutResId as the new default loading layout,
     * re-inflates even when loading is already shown, and re-enables retry.
     */
    public void showLoadingLayout(int layoutResId) {
        this.loadingLayout = layoutResId;
        if (needShowDefaultLayout) {
            currentShowViewType = MaskViewType.LOADING;
            setRetryEnabled(true);
            showLayoutView(loadingLayout);
        }
    }

    public void showLimitError() {
        showLimitErrorLayout(limitErrorLayout);
    }

    public void showLimitErrorLayout(int layoutResId) {
        if (needShowLimitError) {
            showStateLayout(layoutResId, MaskViewType.ERROR_HTTP_FAIL_LIMIT);
        }
    }

    public void showMappError() {
        showMappErrorLayout(serverFailLayout);
    }

    /**
     * Shown under ERROR_MAPP_FAIL_9999, the type MaskViewHelper.handleServiceError reaches for
     * error code "9999".
     */
    public void showMappErrorLayout(int layoutResId) {
        if (needShowMappError) {
            showStateLayout(layoutResId, MaskViewType.ERROR_MAPP_FAIL_9999);
        }
    }

    public NoDataViews showNoData() {
        return showNoDataLayout(noDataLayout);
    }

    /**
     * Has no need-show switch and always re-inflates; the returned holder carries the text and
     * image found by id in the new layout, or nulls where the layout lacks them.
     */
    public NoDataViews showNoDataLayout(int layoutResId) {
        currentShowViewType = MaskViewType.ERROR_NO_DATA;
        showLayoutView(layoutResId);

        return noDataViews;
    }

    public void setInScrollView(boolean inScrollView) {
        this.inScrollView = inScrollView;
    }

    public View getCurrentShowView(){
        return currentShowView;
    }

    public MaskViewType getCurrentShowViewType(){
        return currentShowViewType;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public GarriraMaskView setRetryEnabled(boolean enable) {
        this.retryEnabled = enable;
        return this;
    }

    public boolean hasCurrentShowView(){
        return currentShowView != null;
    }

    /**
     * Re-inflates only when nothing is shown or another type is shown; for example
     * showNetworkError twice inflates once, while network error then limit error swaps the layout.
     */
    private void showStateLayout(int layoutResId, MaskViewType requiredType) {
        if (!hasCurrentShowView() || requiredType != currentShowViewType) {
            currentShowViewType = requiredType;
            showLayoutView(layoutResId);
        }
    }

    private void showLayoutView(int layoutResId) {
        FrameLayout.LayoutParams lp;
        if (currentShowView != null) {
            removeView(currentShowView);
        }

        if (layoutResId != 0) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no root leaves layout params to be supplied at addView.
            currentShowView = inflater.inflate(layoutResId, null);
            // In the layout editor the view is inflated but not attached.
            if (!isInEditMode()) {
                if (currentShowView != null) {
                    // Must run after currentShowView is replaced, and relies on the caller having
                    // set currentShowViewType already.
                    bindNoDataViews();
                    setScrollFillViewport(true);
                    lp = maskLayoutParams;
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    }

                    addView(currentShowView, lp);
                    // Routes taps on the mask to onClick below.
                    currentShowView.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Clearing first means the holder only points into a layout of type ERROR_NO_DATA; for any
     * other mask both references are null.
     */
    private void bindNoDataViews() {
        if (noDataViews == null) {
            noDataViews = new NoDataViews();
        }

        noDataViews.clear();
        if (currentShowView != null && currentShowViewType == MaskViewType.ERROR_NO_DATA) {
            View textView = currentShowView.findViewById(R.id.error_no_data_tv);
            if (textView != null && textView instanceof TextView) {
                noDataViews.setTextView((TextView)textView);
            }

            View imageView = currentShowView.findViewById(R.id.error_no_data_iv);
            if (imageView != null && imageView instanceof ImageView) {
                noDataViews.setImageView((ImageView)imageView);
            }
        }
    }

    /**
     * Recurses up the parent chain and returns the nearest ScrollView ancestor, or null for a
     * detached view or once a parent is not a View, as at the view root.
     */
    private ScrollView findScrollParent(View child, int maxDepth) {
        ScrollView scrollParent = null;
        if (child != null && child.getParent() != null) {
            if (child.getParent() instanceof ScrollView) {
                scrollParent = (ScrollView)child.getParent();
            } else if (child.getParent() instanceof View) {
                --maxDepth;
                scrollParent = findScrollParent((View)child.getParent(), maxDepth);
            }
        }

        return scrollParent;
    }

    /**
     * On true remembers the parent's current fillViewport and forces it on; on false restores the
     * remembered value. Does nothing unless inScrollView is set and a ScrollView ancestor exists.
     */
    private void setScrollFillViewport(boolean fillViewport) {
        if (inScrollView) {
            ScrollView scrollParent = findScrollParent(this, 10);
            if (scrollParent != null) {
                if (fillViewport) {
                    savedFillViewport = scrollParent.isFillViewport();
                    scrollParent.setFillViewport(true);
                } else {
                    scrollParent.setFillViewport(savedFillViewport);
                }
            }
        }
    }

    /**
     * Removes and clears the overlay reference; the recorded type is kept.
     */
    public void removeCurrentShowView() {
        if (currentShowView != null) {
            removeView(currentShowView);
            currentShowView = null;
            setScrollFillViewport(true);
        }
    }

    public GarriraMaskView setMaskClickListener(OnMaskClickListener listener) {
        this.retryListener = listener;
        return this;
    }

    /**
     * Retries only when a listener is set and the mask is clickable or clickableOverride is on;
     * the trace engine enter and exit calls bracket the handler.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (retryListener != null) {
            if (currentShowView != null && (currentShowView.isClickable() || clickableOverride)) {
                onRetryClicked(v);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * For the network-error mask with a listener, a down-touch is handled here rather than by the
     * click path. A touch inside the mask retries at once and returns false, so the rest of that
     * gesture does not reach this view. Touches in the margin strip, or any touch when no mask
     * view exists, are dispatched normally, as are all other types and actions.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        if (ev.getAction()==MotionEvent.ACTION_DOWN && currentShowViewType==MaskViewType.ERROR_HTTP_FAIL_NETWORK
                && retryListener != null) {
            result = currentShowView == null || isTouchOutsideMask(ev);
            if (result) {
                result = super.dispatchTouchEvent(ev);
            } else {
                onRetryClicked(currentShowView);
                result = false;
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    // Whether the touch lies in the margin area left free by the mask's layout params
    private boolean isTouchOutsideMask(MotionEvent event) {
        // Only the first positive margin is checked, in the order top, bottom, left, right; for
        // example with topMargin 48 and paddingTop 0 a touch at y=30 is outside and one at y=60
        // inside. With no params or all margins zero every touch counts as inside.
        if (maskLayoutParams != null && event != null) {
            float touchX = event.getX();
            float touchY = event.getY();

            int topMargin = maskLayoutParams.topMargin;
            int leftMargin = maskLayoutParams.leftMargin;
            int rightMargin = maskLayoutParams.rightMargin;
            int bottomMargin = maskLayoutParams.bottomMargin;
            if (topMargin > 0) {
                return (touchY < (getPaddingTop() + topMargin));
            } else if (bottomMargin > 0) {
                return (touchY > (getHeight() - bottomMargin - getPaddingBottom()));
            } else if (leftMargin > 0) {
                return (touchX < (getPaddingLeft() + leftMargin));
            } else if (rightMargin > 0) {
                return (touchX > (getWidth() - getPaddingRight() - rightMargin));
            }
        }

        return false;
    }

    private void onRetryClicked(View v) {
        // Captured before showLoading overwrites the type, so the listener receives the failed
        // state rather than LOADING; callers must make sure retryListener is not null.
        MaskViewType showViewType = currentShowViewType;
        serviceList.clear();

        removeCurrentShowView();
        showLoading();
        retryListener.onMaskClick(v, showViewType);
    }

    /**
     * Returns the live set; MaskViewHelper removes names from it directly.
     */
    public HashSet<String> getServiceList() {
        return serviceList;
    }

    public void addService(String service) {
        this.serviceList.add(service);
    }

    public static interface OnMaskClickListener {
        public void onMaskClick(View v, MaskViewType viewType);
    }

    public static enum MaskViewType {
        LOADING,
        ERROR_HTTP_FAIL_NETWORK,
        ERROR_HTTP_FAIL_LIMIT,
        ERROR_MAPP_FAIL_OTHER,
        ERROR_MAPP_FAIL_9999,
        ERROR_NO_DATA,
    }

    /**
     * Holder for the text and image of the current no-data layout; its setters are package-private
     * so only the mask view fills it.
     */
    public static class NoDataViews {
        private TextView textView;
        private ImageView imageView;

        public void clear() {
            setTextView(null);
            setImageView(null);
        }

        void setTextView(TextView textView) {
            this.textView = textView;
        }

        void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
