/*
 * Hosts an H5 risk survey page. createArguments builds the Bundle naming DeprecatedH5Fragment and
 * RiskEstimateH5UiPlugin. onKeyBack closes the activity when that fragment cannot go back.
 */
package garrira.android.view.riskestimate;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.RiskEstimateH5UiPlugin;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

import garrira.android.fragment.H5PageData;

public class RiskEstimateActivity extends GarriraBaseActivityV2 {

    @Override
    public boolean onKeyBack(boolean consumed) {
        if (!consumed) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                // The fragment is found by its simple class name used as tag. The back key
                // finishes the activity only when the fragment is visible and its canGoBack flag
                // is false; otherwise the superclass handles it.
                DeprecatedH5Fragment kycFragment = (DeprecatedH5Fragment) manager.findFragmentByTag(DeprecatedH5Fragment.class.getSimpleName());
                if (kycFragment != null && kycFragment.isVisible()) {
                    if (!kycFragment.canGoBack) {
                        finish();
                        return true;
                    }
                }
            }
        }
        return super.onKeyBack(consumed);
    }

    public static Bundle createArguments() {
        H5PageData pageData = new H5PageData();
        // The survey URL is the local webapp root plus a fixed path, and the three mode fields are
        // passed as the string "1".
        pageData.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/v8_risk_survey.html";
        pageData.title = "专业投资人测试问卷";
        pageData.backText = "返回";
        pageData.titleBarMode = "1";
        pageData.backMode = "1";
        pageData.pageMode = "1";

        Bundle arguments = new Bundle();
        arguments.putSerializable("LAST_PAGE_DATA", pageData);
        arguments.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        arguments.putSerializable("key_ui_plugin", RiskEstimateH5UiPlugin.class);

        return arguments;
    }

}
