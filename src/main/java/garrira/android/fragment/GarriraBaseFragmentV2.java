package garrira.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackModelHolder;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.backtag.BackTargetFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import jv.util.JVUtility;

/**
 * Base page of the app: logs its screen and calls onViewAppear each time it comes into view, goes
 * back by its BackModel (set, or passed in its arguments) when the back key reaches it, answers to
 * its back tag, and shows and closes the loading dialog of its activity.
 */
public class GarriraBaseFragmentV2 extends BaseFragment2 implements BackTargetFragment, BackModelHolder {
    protected String mScreenName;
    protected boolean isAfterOnCreate;
    protected JVUtility.JV_FRAGMENT_STATUS fragmentStatus;
    private BackModel backModel;
    private String backCustomTag;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentStatus = JVUtility.JV_FRAGMENT_STATUS.CREATE;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            appear();
        }
        isAfterOnCreate = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            appear();
        }
    }

    private void appear() {
        if (!requestDisallowLogScreen()) {
            EventTracker.trackScreen(getScreenName());
        }
        onViewAppear();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (!interceptOnDestroyCancelProgress()) {
            closeProgress();
        }
        fragmentStatus = JVUtility.JV_FRAGMENT_STATUS.DEALLOC;
        super.onDestroy();
    }

    /** Called each time the page comes into view. */
    public void onViewAppear() {
    }

    public String getScreenName() {
        return mScreenName != null ? mScreenName : getClass().getSimpleName();
    }

    /** @return true to keep this page's screen from being logged */
    public boolean requestDisallowLogScreen() {
        return false;
    }

    /** @return true to keep the loading dialog open when this page is destroyed */
    protected boolean interceptOnDestroyCancelProgress() {
        return false;
    }

    /**
     * Goes back by the BackModel when one is set.
     */
    @Override
    public boolean onKeyBack(boolean isSystem) {
        BackModel model = getBackModel();
        return model != null && getActivity() != null && BackStackManager.handleBack(getActivity(), model);
    }

    /** @return true when the change from the old to the new network type was handled here */
    public boolean onNetChanged(int oldStatus, int newStatus) {
        return false;
    }

    @Override
    public void onBackToTarget(BackModel model) {
    }

    @Override
    public void setBackModel(BackModel model) {
        this.backModel = model;
    }

    @Override
    public BackModel getBackModel() {
        return backModel != null ? backModel : BackModel.fromBundle(getArguments());
    }

    @Override
    public String getBackCustomTag() {
        return backCustomTag;
    }

    @Override
    public void setBackCustomTag(String backTag) {
        this.backCustomTag = backTag;
    }

    public void startProgress() {
        if (getActivity() != null) {
            LoadingHelper.getInstance().show(getActivity());
        }
    }

    public void closeProgress() {
        if (getActivity() != null) {
            LoadingHelper.getInstance().dismiss(getActivity());
        }
    }

    public void postRunable(Runnable runnable) {
        handler.post(runnable);
    }

    public void postRunable(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancleRunable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
