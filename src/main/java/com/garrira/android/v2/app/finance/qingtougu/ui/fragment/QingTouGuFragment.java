/*
 * Builds a sectioned list screen where a tab strip (IndexLayout) drives and mirrors a RecyclerView
 * (IndexableListView) whose rows come from a QingTouGuAdapter wrapped in a HeaderFooterAdapter.
 * The presenter gets JSON request parameters from buildParams and reports back through the
 * LoadCallback methods: onFinished shows the loading dialog and onComplete dismisses it. onSuccess
 * fills the tabs and the rows, then selects the tab given by the "panelId" argument. onFailure2
 * puts an error frame into the container, and that frame's reload click comes back through
 * onEmbedClick and requests the data again. The presenter and the argument values exist only after
 * initViews has run.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.garrira.android.account.UserSession;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.HeaderFooterAdapter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.qingtougu.presenter.QingTouGuPresenter;
import com.garrira.android.v2.app.finance.qingtougu.ui.adapter.QingTouGuAdapter;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.QingTouGuItemFactory;
import com.garrira.android.v2.app.finance.qingtougu.ui.viewholder.QingTouGuViewHolderFactory;
import com.garrira.android.v2.app.finance.qingtougu.ui.widget.IndexLayout;
import com.garrira.android.v2.app.finance.qingtougu.ui.widget.IndexableListView;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONObject;

public class QingTouGuFragment extends GarriraBaseFragmentV2 implements EmbedDynamicFrame.ClickInterceptor, LoadCallback {

    private QingTouGuPresenter presenter;
    private IndexableListView listView;
    private IndexLayout headerLayout;
    private TitleView titleView;
    private RelativeLayout container;
    private QingTouGuAdapter dataAdapter;
    /**
     * Sent as "filterid" in the request; it stays null when there are no arguments or when parsing
     * "panelId" throws first.
     */
    private String filterId;
    private QingTouGuModel model;
    /**
     * Section id selected once data arrives; it stays 0 when the argument is missing or not
     * numeric.
     */
    private int panelId = 0;
    private HeaderFooterAdapter recyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContent = inflater.inflate(R.layout.qingtougu_layout, null);
        headerLayout = (IndexLayout) viewContent.findViewById(R.id.qingtougu_header);
        listView = (IndexableListView) viewContent.findViewById(R.id.qingtougu_listview);
        this.container = (RelativeLayout) viewContent.findViewById(R.id.qingtougu_continer);
        titleView = (TitleView) viewContent.findViewById(R.id.title_view);
        // initViews must run before loadData, because it creates the presenter and reads filterId,
        // which buildParams sends.
        initViews();
        presenter.loadData(this, buildParams());
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        return viewContent;
    }

    private void initViews() {
        presenter = new QingTouGuPresenter(this, getActivity());
        dataAdapter = new QingTouGuAdapter(new QingTouGuViewHolderFactory());
        recyclerAdapter = new HeaderFooterAdapter(dataAdapter);
        dataAdapter.setFragment(this);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The index layout must be set before setAdapter below, because
        // IndexableListView.setAdapter only passes the SectionIndex adapter on when an index
        // layout is already attached.
        listView.setIndexLayout(headerLayout);
        // The footer spacer follows the data rows, so positions of data rows are unchanged by it.
        recyclerAdapter.addFooter(createSpacer());
        listView.setAdapter(recyclerAdapter);
        headerLayout.setListView(listView);
        headerLayout.setClickLog(new IndexLayout.TitleClickListener() {
            @Override
            public void onTitleClick(View view, String title) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "adviser_list");
                map.put("title", title);
                EventTracker.trackEvent(null, null, null, null,map);
            }
        });
        if (getArguments() != null) {
            try {
                // "2" gives 2; a non-numeric value throws, the exception is swallowed, and
                // filterId on the next line is then never read.
                panelId = Integer.parseInt(getArguments().getString("panelId", "0"));
                filterId = getArguments().getString("filterid", "");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String getScreenName() {
        return "adviser_list";
    }

    private View createSpacer() {
        View spacer = new View(getContext());
        // The spacer is a fixed 20dp strip in the page background color, so the last row is not
        // flush with the bottom.
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(20.0F)));
        spacer.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_edf2f6)));
        return spacer;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onEmbedClick(View view, int operateCode, String s) {
        switch (operateCode) {
            // operation code 3 triggers a reload
            case 3:
                presenter.loadData(this, buildParams());
                break;
        }
        return false;
    }

    @Override
    public void onFinished(boolean b, String s) {
        // Despite its name, this callback shows the loading dialog; showLoading just forwards
        // here.
        LoadingHelper.getInstance().show(getActivity());
    }

    public void showLoading(boolean b, String s) {
        onFinished(b, s);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel jsonModel) {
        // A null model is ignored, so the tabs and rows from any earlier load stay on screen.
        if (jsonModel != null) {
            model = (QingTouGuModel) jsonModel;
            // The presenter turns the model into the tab titles, and QingTouGuItemFactory turns
            // the same model into the list rows.
            headerLayout.setTitles(presenter.buildItems(model));
            dataAdapter.setItems(QingTouGuItemFactory.buildItems(model));
            // Selection is posted with a 150 ms delay rather than run at once, so it happens after
            // the new items reach the adapter; setListSelction only scrolls when the layout
            // manager already reports more items than the target position.
            postRunable(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setTitleSelectAndList(panelId);
                }
            }, 150);

        }
    }

    @Override
    public void onFailure2(JsonModel jsonModel) {
        // Passing this as the listener routes the error frame's clicks to onEmbedClick.
        EmbedFrameBuilder.of(3)
                .setListener(this)
                .into(container);
    }

    private String buildParams() {
        JSONObject object = new JSONObject();
        try {
            // A null filterId makes JSONObject.put drop the key, so the request then has no
            // "filterid" field.
            object.put("filterid", filterId);
            String encUserName = UserSession.getTrackingId(false);
            // A missing or empty tracking id is sent as an empty string, so the key is always
            // present.
            object.put("encUserName", StringUtils.isEmpty(encUserName) ? "" : encUserName);
        } catch (Exception e) {

        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    @Override
    public boolean onKeyBack(boolean flag) {
        // Back presses are logged as a "return" event in the same category as tab clicks, then
        // handled normally.
        Map<String, Object> map = new HashMap<>();
        map.put("category", "adviser_list");
        map.put("title", "return");
        EventTracker.trackEvent(null, null, null, null,map);
        return super.onKeyBack(flag);
    }

}
