/*
 * Each load method sends one request and passes only a successful answer to the Callback given
 * with that call; failures fall to ResponseCallback's own handling, and the Callback hears
 * nothing. The activity reaches the response callback only when loading is true. Category rows go
 * into the container set by setContainer, and fast invest special rows go into the layout passed
 * with the call. The callback field serves only the special rows' clicks. The two tracker
 * factories send one exposure event per visible report.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.visibility.ViewVisibilityTracker;
import com.garrira.android.v2.app.api.entity.finance.CategoryInvestListDateModel;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.NewUserInvestModel;
import com.garrira.android.v2.app.api.entity.finance.OldUserInvestModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.remote.FinanceProductRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the blocks of the finance tab (fast invest, new / old user products, categories) and binds
 * the fast invest entries; FinanceFragment and the home page get the results through Callback.
 */
public class InvestListPresenter {

    /** Each page implements the parts it shows. */
    public interface Callback {
        /**
         * Every method has an empty or forwarding default, so a page overrides only the blocks it
         * shows.
         */
        default void setFastInvestData(FastInvestDataModel model) { }

        default void setNewUserData(NewUserInvestModel model) { }

        default void setOldUserData(OldUserInvestModel model) { }

        /**
         * By default this forwards to onSpecialItemClick, so a page may override either one;
         * overriding this one without calling the other leaves onSpecialItemClick unused.
         */
        default void onSpecialClick(FastInvestDataModel.SpecialEntity entity) { onSpecialItemClick(entity); }

        default void onSpecialItemClick(FastInvestDataModel.SpecialEntity entity) { }
    }

    private final Activity activity;
    /**
     * Read at click time, not at bind time, so rows bound earlier use whatever setCallback stored
     * last.
     */
    private Callback callback;
    /**
     * Holds the category rows only; while it is null, category results are dropped.
     */
    private ViewGroup container;

    public InvestListPresenter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void loadFastInvest(final Callback cb, boolean loading, final LinearLayout layout) {
        FinanceProductRequests.loadFastInvestData("", new ResponseCallback<FastInvestDataModel>(loading ? activity : null) {
            @Override
            public void onMappSuccess(FastInvestDataModel model, ResponseCallback.ResponseInfo info) {
                // The model is passed on even when null, and the special rows are rebuilt after
                // it; a null model or specialData clears the layout.
                cb.setFastInvestData(model);
                bindSpecialList(model == null || model.specialData == null ? null : model.specialData.special, layout);
            }
        });
    }

    public void loadNewUserInvest(final Callback cb, boolean loading) {
        FinanceProductRequests.loadNewUserInvest("{}", new ResponseCallback<NewUserInvestModel>(loading ? activity : null) {
            @Override
            public void onMappSuccess(NewUserInvestModel model, ResponseCallback.ResponseInfo info) {
                cb.setNewUserData(model);
            }
        });
    }

    public void loadOldUserInvest(final Callback cb, boolean loading) {
        FinanceProductRequests.loadOldUserInvest("{}", new ResponseCallback<OldUserInvestModel>(loading ? activity : null) {
            @Override
            public void onMappSuccess(OldUserInvestModel model, ResponseCallback.ResponseInfo info) {
                cb.setOldUserData(model);
            }
        });
    }

    /** Category entries go into the container, one row each; a row opens its schemaLink. */
    public void loadInvestList(Callback cb, boolean loading) {
        FinanceProductRequests.loadCategoryInvestList("{}", new ResponseCallback<CategoryInvestListDateModel>(loading ? activity : null) {
            @Override
            public void onMappSuccess(CategoryInvestListDateModel model, ResponseCallback.ResponseInfo info) {
                // With no container the answer is discarded and the old rows stay.
                if (container == null) {
                    return;
                }
                // Cleared before the null check, so an answer without data leaves the container
                // empty rather than showing the old rows.
                container.removeAllViews();
                if (model == null || model.data == null) {
                    return;
                }
                for (final CategoryInvestListDateModel.DataEntity entity : model.data) {
                    container.addView(createRow(entity.name, entity.introduce, entity.schemaLink));
                }
            }
        });
    }

    /** One row per entry; a click goes to the callback. An empty list leaves the layout empty. */
    public void bindSpecialList(List<FastInvestDataModel.SpecialEntity> list, LinearLayout layout) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (list == null) {
            return;
        }
        for (final FastInvestDataModel.SpecialEntity entity : list) {
            // The null link means createRow attaches no jump listener, so the listener set below
            // is the row's only click handler.
            View row = createRow(entity.investPeriodDesc, entity.investRateDesc, null);
            // Each row keeps its entity as the tag, so it can be read back from the view.
            row.setTag(entity);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onSpecialClick(entity);
                    }
                }
            });
            layout.addView(row);
        }
    }

    /**
     * Reports under the block name "oldUser"; the new user tracker uses "newUser".
     */
    public ViewVisibilityTracker createProductTracker(ViewGroup parent, View target, float threshold) {
        return createTracker(parent, target, threshold, "oldUser");
    }

    public ViewVisibilityTracker createNewUserTracker(ViewGroup parent, View target, float threshold) {
        return createTracker(parent, target, threshold, "newUser");
    }

    private ViewVisibilityTracker createTracker(ViewGroup parent, View target, float threshold, final String block) {
        // A null target makes the parent itself the tracked view.
        return new ViewVisibilityTracker<View>(parent, target != null ? target : parent, threshold) {
            @Override
            public void onVisible(int index, View view) {
                // index and view are unused; each report sends the same event with only the block
                // name as its address.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("address", block);
                EventTracker.trackEvent("investmenttab", "exposure", map);
            }
        };
    }

    private View createRow(String title, String desc, final String link) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        row.addView(titleView);
        TextView descView = new TextView(activity);
        descView.setText(desc);
        row.addView(descView);
        // A null or empty link leaves the row without a click listener.
        if (StringUtils.isNotEmpty(link)) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpRouter.jump(activity, link);
                }
            });
        }
        return row;
    }
}
