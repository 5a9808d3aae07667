/*
 * Builds the dream-plan input form from server data and routes the user onward. init reads the
 * plan name and type from the arguments, wires the submit button and asks DreamFinancePresenter to
 * load the plan rows. onSuccess then inflates one row per DreamPlansDetail through
 * DreamPlanViewHelper, so row views and dreamPlansDetailDTOList share the same positions, which
 * validateInputs and the submit methods rely on. On submit the keyboard is hidden and the rows are
 * checked. The entered values are then packed into a JSON string under "para" and sent either to
 * DreamFinanceQuestionFragment, when showType is "1", or to the result activity. A load failure
 * shows a retry frame whose click reloads the rows.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.component.SoftKeyboardListener;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceInputModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.dreamfinance.input.DreamPlanViewHelper;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinancePresenter;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceResultActivity;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONObject;

public class DreamFinanceInputFragment extends GarriraBaseFragmentV2 implements EmbedDynamicFrame.ClickInterceptor, LoadCallback
{
    private TitleView titleView;
    private LinearLayout contentLayout;
    private Button submitButton;
    private RelativeLayout inputLayout;

    /**
     * Creates and reads the row views; every lookup of a row's EditText, value or amount check
     * goes through it.
     */
    private DreamPlanViewHelper itemHelper;
    /**
     * Last model delivered by onSuccess; null until the first successful load, and read by
     * validation, routing and submit.
     */
    private DreamFinanceInputModel inputModel;
    private DreamFinancePresenter presenter;

    /**
     * Read from "plans_name" and "plans_type", defaulting to empty strings when a key is absent;
     * both stay null if the fragment has no arguments at all.
     */
    private String plansName, plansType;

    @Override
    public String getScreenName()
    {
        return "dream_free";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dream_finance_input_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.input_content);
        submitButton = (Button) view.findViewById(R.id.input_final_submit);
        inputLayout = (RelativeLayout) view.findViewById(R.id.input_rl);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // init runs after the views are found because it sets the title and click listener on
        // them.
        init();
        return view;
    }

    private void init()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            plansName = args.getString("plans_name", "");
            plansType = args.getString("plans_type", "");
        }

        // On a failed check, updateSubmitEnabled disables the button while any row is still empty;
        // on success the showType test here picks the same route that onSuccess used for the
        // button label.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboard();
                if (!validateInputs())
                {
                    updateSubmitEnabled();
                    return;
                }
                if ("1".equals(inputModel.showType))
                {
                    goToQuestionnaire();
                }
                else
                {
                    goToResult();
                }
            }
        });
        titleView.setTitle(plansName);
        itemHelper = new DreamPlanViewHelper(this);
        presenter = new DreamFinancePresenter(this, getActivity());
        presenter.setListener(this);
        // The fragment registers itself both as listener and as the load callback, so the
        // LoadCallback methods below handle the outcome of this request.
        presenter.loadInputPlans(this);
    }
    
    /**
     * Public accessor for the plan type read in init; null if the fragment had no arguments.
     */
    public String getPlansType() {
        return this.plansType;
    }

    public void onNoData()
    {
        // Intentionally empty.
    }

    @Override
    public void onFinished(boolean success, String msg)
    {
        // Shows the shared loading indicator; onComplete dismisses it.
        LoadingHelper.getInstance().show(getActivity());
    }

    @Override
    public void onComplete()
    {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel model)
    {
        if (model == null)
        {
            return;
        }
        // The cast expects the presenter to deliver a DreamFinanceInputModel; an empty row list
        // returns early and leaves the form and the submit button as they were.
        inputModel = (DreamFinanceInputModel) model;
        if (inputModel == null || inputModel.dreamPlansDetailDTOList == null
                || inputModel.dreamPlansDetailDTOList.size() == 0)
        {
            return;
        }
        // Clearing first keeps a reload after a retry from duplicating rows.
        contentLayout.removeAllViews();
        for (int i = 0; i < inputModel.dreamPlansDetailDTOList.size(); i++)
        {
            DreamFinanceInputModel.DreamPlansDetail detail = inputModel.dreamPlansDetailDTOList.get(i);

            // set drop down default value index
            detail.defaultIndex = 0;
            // Picks the option whose numeric value equals planDefault, compared as floats so "5"
            // matches "5.0": for planDefault "5" and options ["1","5.0","10"], defaultIndex
            // becomes 1. With no break, the last equal option wins, and an unparsable entry ends
            // the scan, keeping the index found so far (0 if none).
            try
            {
                if (StringUtils.isNotEmpty(detail.planDefault) && detail.plansList != null && detail.plansList.size() > 0)
                {
                    for (int ii = 0; ii < detail.plansList.size(); ii++)
                    {
                        if (Float.valueOf(detail.planDefault).floatValue() == Float.valueOf(detail.plansList.get(ii)).floatValue())
                        {
                            detail.defaultIndex = ii;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            }

            View v = itemHelper.createView(inputModel.dreamPlansDetailDTOList.get(i));
            contentLayout.addView(v);
        }
        // showType "1" gives the button the label for the questionnaire step, any other value the
        // label for the final action.
        if ("1".equals(inputModel.showType))
        {
            submitButton.setText("下一步");
        }
        else
        {
            submitButton.setText("实现梦想");
        }
        submitButton.setVisibility(View.VISIBLE);
        // Watchers are bound only after the rows exist, since bindInputWatchers walks
        // contentLayout's children.
        bindInputWatchers();
    }

    @Override
    public void onFailure2(JsonModel model)
    {
        // Shows an embedded frame of type 3 over the input area with this fragment as click
        // interceptor; onEmbedClick reloads on that same type.
        EmbedFrameBuilder.of(3).setListener(this).into(inputLayout);
    }

    @Override
    public boolean onEmbedClick(View view, int type, String s)
    {
        if (type == 3)
        {
            presenter.loadInputPlans(this);
        }
        return false;
    }

    /**
     * For each row that has an EditText, binds a SoftInputScroller between the field and the
     * submit button with a 20dp gap; rows without a text field are skipped, and the keyboard
     * callback registered here does nothing. The null guard returns before init has created the
     * views and the helper.
     */
    public void bindInputWatchers()
    {
        if (contentLayout == null || itemHelper == null || submitButton == null)
        {
            return;
        }
        for (int i = 0; i < contentLayout.getChildCount(); i++)
        {
            EditText text = itemHelper.getEditText(contentLayout.getChildAt(i));
            if (text != null)
            {
                SoftInputScroller softInputScroller = SoftInputScroller.bind(text, submitButton,
                        DensityUtil.dip2px(20.0F));
                if (softInputScroller == null)
                {
                    continue;
                }
                softInputScroller.addKeyboardListener(new SoftKeyboardListener.KeyboardListener()
                {
                    @Override
                    public void onKeyboardVisibilityChanged(View keyboardRootView, boolean isVisible, int result)
                    {
                    }
                });
            }
        }
    }

    /**
     * Scans the rows in order and disables the button at the first empty value; the button is
     * enabled only when every row has a value, which also holds when there are no rows.
     */
    public void updateSubmitEnabled()
    {
        for (int i = 0; i < contentLayout.getChildCount(); i++)
        {
            String value = itemHelper.getValue(contentLayout.getChildAt(i));
            if (StringUtils.isEmpty(value))
            {
                submitButton.setEnabled(false);
                return;
            }
        }
        submitButton.setEnabled(true);
    }

    @Override
    public boolean onKeyBack(boolean isHit)
    {
        hideKeyboard();
        return super.onKeyBack(isHit);
    }

    /**
     * Hides the soft keyboard through the submit button and hides the cursor in each row's text
     * field; the null guard makes it a no-op before the views exist.
     */
    public void hideKeyboard()
    {
        if (contentLayout == null || itemHelper == null || submitButton == null)
        {
            return;
        }
        ViewUtils.toggleSoftInput(submitButton, false);
        for (int i = 0; i < contentLayout.getChildCount(); i++)
        {
            EditText text = itemHelper.getEditText(contentLayout.getChildAt(i));
            if (text != null)
            {
                text.setCursorVisible(false);
            }
        }
    }

    /**
     * Finds the investment row (planType "2") and the expected-amount row (planType "5") by
     * position, relying on rows and dreamPlansDetailDTOList sharing indexes. A missing or
     * unparsable value becomes -1, which skips that row's checks. Validation fails when
     * itemHelper.checkAmount returns true for either positive amount, or when the expectation does
     * not exceed the investment. For example, an investment of 10000 with an expectation of 8000
     * shows a toast, clears the expectation field and its planDefault, and fails, while 12000
     * passes.
     */
    public boolean validateInputs()
    {
        // 验证期望投资金额>投资金额
        float input = -1;
        int investIndex = 0;
        float expect = -1;
        int expectIndex = 0;
        for (int i = 0; i < contentLayout.getChildCount(); i++)
        {
            if ("2".equals(inputModel.dreamPlansDetailDTOList.get(i).planType))
            {
                try
                {
                    input = Float.valueOf(itemHelper.getValue(contentLayout.getChildAt(i)));
                    investIndex = i;
                }
                catch (Exception ex)
                {
                    input = -1;
                }
            }
            if ("5".equals(inputModel.dreamPlansDetailDTOList.get(i).planType))
            {
                try
                {
                    expect = Float.valueOf(itemHelper.getValue(contentLayout.getChildAt(i)));
                    expectIndex = i;
                }
                catch (Exception ex)
                {
                    expect = -1;
                }
            }
        }

        if ((input > 0 && investIndex < contentLayout.getChildCount()
                && itemHelper.checkAmount(input, contentLayout.getChildAt(investIndex)))
                || (expect > 0 && expectIndex < contentLayout.getChildCount()
                && itemHelper.checkAmount(expect, contentLayout.getChildAt(expectIndex))))
        {
            return false;
        }
        if (expect > 0 && expect <= input)
        {
            Toasts.showText("您的预期收入必须大于投资金额");
            itemHelper.setValue(contentLayout.getChildAt(expectIndex), "");
            inputModel.dreamPlansDetailDTOList.get(expectIndex).planDefault = "";
            return false;
        }
        return true;
    }

    /**
     * Keys the JSON by each row's planAttribute, taken from the DreamPlansDetail stored as the row
     * view's tag. The JSON goes into the fragment's own argument bundle, so "plans_type" and the
     * other incoming arguments travel on to the questionnaire with the question list. An exception
     * while filling stops the loop and sends whatever was collected.
     */
    public void goToQuestionnaire()
    {
        Bundle args = getArguments();
        JSONObject json = new JSONObject();
        try
        {
            for (int i = 0; i < contentLayout.getChildCount(); i++)
            {
                View v = contentLayout.getChildAt(i);
                DreamFinanceInputModel.DreamPlansDetail detail = (DreamFinanceInputModel.DreamPlansDetail) v.getTag();
                String value = itemHelper.getValue(v);
                json.put(detail.planAttribute, value);
            }
        }
        catch (Exception ex)
        {
        }
        args.putString("para", json.toString());
        args.putString("plans_name", plansName);
        args.putSerializable("questionItemList", inputModel.questionItemList);

        JumpRouter.with(getActivity()).setArguments(args).setTag(DreamFinanceQuestionFragment.class.getSimpleName()).addFragment(DreamFinanceQuestionFragment.class);
    }

    /**
     * Unlike goToQuestionnaire, keys each value by a fixed name derived from planType. It then
     * opens DreamFinanceResultActivity hosting DreamFinanceResultFragment with the same argument
     * bundle and records an "achieve" tracking event.
     */
    public void goToResult()
    {
        JSONObject json = new JSONObject();
        try
        {
            for (int i = 0; i < contentLayout.getChildCount(); i++)
            {
                View v = contentLayout.getChildAt(i);
                DreamFinanceInputModel.DreamPlansDetail detail = (DreamFinanceInputModel.DreamPlansDetail) v.getTag();
                String attribute = mapPlanTypeToAttribute(detail.planType);
                String value = itemHelper.getValue(v);
                json.put(attribute, value);
            }
        }
        catch (Exception ex)
        {
        }
        Bundle args = getArguments();
        args.putString("para", json.toString());
        args.putString("plans_name", plansName);

        JumpRouter.with(getActivity()).setArguments(args).setFragment(DreamFinanceResultFragment.class).startActivity(DreamFinanceResultActivity.class);

        TrackingHelper.trackStyle("dream_free", "achieve", plansType);
    }

    /**
     * Maps planType codes "1" to "5" to request field names, e.g. "2" gives "investmentAmount";
     * any other code yields an empty key. A null planType makes the string switch throw, which
     * goToResult's catch absorbs by stopping its loop.
     */
    private String mapPlanTypeToAttribute(String planType)
    {
        String attr = "";
        switch (planType)
        {
            case "1":
                attr = "userAge";
                break;
            case "2":
                attr = "investmentAmount";
                break;
            case "3":
                attr = "expectInterestRate";
                break;
            case "4":
                attr = "investmentPeriod";
                break;
            case "5":
                attr = "expectAmount";
                break;
        }
        return attr;
    }
}
