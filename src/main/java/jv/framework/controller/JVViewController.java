package jv.framework.controller;

import android.os.Bundle;
import android.view.View;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import jv.framework.model.JVActionModel;
import jv.util.JVUtility;

import org.json.JSONObject;

/**
 * A page built from JSON: the argument "LAST_PAGE_DATA" holds the page's JSON, which initModel
 * reads when the page is created. getBundle makes the arguments that start a page of this kind.
 * A click that reaches the page (its title's back button) runs doLeftBtn, which goes back.
 */
public abstract class JVViewController extends GarriraBaseFragmentV2 implements View.OnClickListener {
    public static final String KEY_LAST_PAGE_DATA = "LAST_PAGE_DATA";

    public TitleView titleView;

    /** The arguments that start this page with lastPageData. */
    public abstract Bundle getBundle(String lastPageData);

    public abstract void initModel(JSONObject jsonObject);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageData = getArguments() != null ? getArguments().getString(KEY_LAST_PAGE_DATA) : null;
        initModel(pageData != null ? JVUtility.STRING_TO_JSON_OBJECT(pageData) : new JSONObject());
    }

    /** The page data handed to the page's JS functions after their first argument. */
    public String getJSParameter() {
        return "null";
    }

    /** The title's left button goes back; any other view this page listens to goes to onSubClick. */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.garrira.android.component.R.id.title_bar_left_container) {
            doLeftBtn();
        } else {
            onSubClick(v);
        }
    }

    /** Clicks on the page's own views. */
    public void onSubClick(View v) {
    }

    /** The title's back button: goes back. */
    public void doLeftBtn() {
        goBack();
    }

    /** Runs a native action: actionId "0" goes back; other ids have no native action. */
    public void doJVAction(JVActionModel actionModel) {
        if (actionModel != null && "0".equals(actionModel.actionId)) {
            goBack();
        } else {
            JVUtility.DLOG_DEBUG("JVViewController", "no native action " + (actionModel == null ? null : actionModel.actionId));
        }
    }

    private void goBack() {
        if (!onKeyBack(false) && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
