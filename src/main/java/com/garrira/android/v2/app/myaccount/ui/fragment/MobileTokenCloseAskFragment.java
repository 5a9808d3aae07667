/*
 * Asks why the mobile token is being closed before the close is submitted. The options arrive as
 * JSON in the "arg.options" argument and are shown in a RecyclerView with a title header and a
 * free-text footer. Checked option ids go into selectedOptions; the last option counts as "other",
 * tracked by otherSelected, and typing in the footer checks it. fillUserTitle enables the next
 * button only while an option is chosen and the text is at most 100 characters. On submit, the ids
 * and, for "other", the typed text are joined with "|" into closeReason before the parent class
 * sends the request.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrira.android.common.component.SoftKeyboardListener;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.recycler.adapter.BaseListAdapter;
import com.garrira.android.recycler.adapter.HeaderFooterAdapter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenCloseOptionModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.util.Params2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import extra.view.TitleView;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileTokenCloseAskFragment extends MobileTokenDisplayFragment implements View.OnClickListener {

    private TitleView titleView2;
    private Button nextButton;
    private RecyclerView optionsView;
    private TextView textCountView;
    private EditText reasonInput;
    private TokenCloseOptionModel closeOptions;
    private HeaderFooterAdapter<OptionAdapter> optionsAdapter;
    /**
     * Mirrors the check state of the last option; only while it is set is the typed text part of
     * the reason.
     */
    private boolean otherSelected = false;
    /**
     * The order of ids in the reason string follows this set's iteration.
     */
    private HashSet<Integer> selectedOptions = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_token_display_close, null);
        bindViews(rootView);

        initActionHelper();

        // 软键盘弹出时把按钮移出可见区域
        new SoftKeyboardListener(DensityUtil.dipToPixels(100)) {
            @Override
            protected void onKeyboardChanged(View changedView, boolean shown, int keyBoardHeight) {
                nextButton.setTranslationY(shown ? 1000 : 0);
            }
        }.attach(getActivity());
        return rootView;
    }

    @Override
    public String getScreenName() {
        return "mobile_token_close_reason";
    }

    @Override
    protected void submitCloseToken(JSONObject params) {
        try {
            // The reason is added to the params the parent class sends. A JSONException is only
            // printed, and the request still goes out.
            params.put("closeReason", renderTokenStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.submitCloseToken(params);
    }

    @Override
    protected void navigateToOpenPage() {
        getActivity().finish();
        JumpRouter.from(getActivity()).to(MobileTokenOpenFragment.class).popTo(CommonActivity.class);
    }

    private void bindViews(View v) {
        titleView2 = ((TitleView) v.findViewById(R.id.title_view));
        titleView2.setTitle("关闭原因");
        ViewUtils.setDefaultTitleBarStyle(getContext(), titleView2);

        // Arguments must be present and hold the options JSON. Gson maps it to
        // TokenCloseOptionModel, whose data list fills the adapter.
        String optionModel = getArguments().getString("arg.options");
        closeOptions = new Gson().fromJson(optionModel, TokenCloseOptionModel.class);

        optionsAdapter = new HeaderFooterAdapter<>(new OptionAdapter(getActivity(), new OptionCheckListener() {
            @Override
            public void onOptionChecked(int id, boolean checked, boolean isOther) {
                // Only the "other" option updates otherSelected. Every option, "other" included,
                // adds or removes its id, and then the button state is checked again.
                if (isOther) otherSelected = checked;
                if (checked) selectedOptions.add(id);
                else selectedOptions.remove(id);
                fillUserTitle();
            }
        }));
        optionsAdapter.getInnerAdapter().addItems(closeOptions.data);
        optionsAdapter.addHeader(createHeaderView(closeOptions));
        // The footer is built here, before fillUserTitle runs at the end of this method, since
        // that method reads reasonInput.
        optionsAdapter.addFooter(loadTokenStatus());
        optionsView = (RecyclerView) v.findViewById(R.id.rv_options);
        optionsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        optionsView.setAdapter(optionsAdapter);

        nextButton = (Button) v.findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);

        // Nothing is selected yet, so this starts the button disabled.
        fillUserTitle();
    }

    private View createHeaderView(TokenCloseOptionModel model) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mobile_token_display_close_header, null);
        ((TextView) v.findViewById(R.id.tv_title)).setText(model.reasonTitle);
        return v;
    }

    private View loadTokenStatus() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mobile_token_display_close_footer, null);
        textCountView = (TextView) v.findViewById(R.id.tv_text_count);
        reasonInput = (EditText) v.findViewById(R.id.et_edit_text);
        // Shows 100 minus the current length; for example, 30 typed characters show 70.
        textCountView.setText(String.valueOf(100 - reasonInput.getText().length()));
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCountView.setText(String.valueOf(100 - reasonInput.getText().length()));
                fillUserTitle();
                // Any insertion checks the "other" box, which fires its listener and sets
                // otherSelected; deleting text leaves it checked. otherCheckBox stays null until
                // the last row has been bound.
                if (count > 0 && optionsAdapter.getInnerAdapter().otherCheckBox != null) {
                    optionsAdapter.getInnerAdapter().otherCheckBox.setChecked(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    private String renderTokenStatus() {
        // Builds "|id|id|text" and drops the leading '|'. For example, ids 2 and 9, where 9 is
        // "other", with text "slow" give "2|9|slow".
        StringBuilder builder = new StringBuilder();
        for (Integer id : selectedOptions) {
            builder.append('|').append(id);
        }
        if (otherSelected) {
            builder.append('|').append(reasonInput.getText().toString());
        }
        // The next button is enabled only with a non-empty set, so when called from onClick there
        // is a leading '|' to remove.
        builder.deleteCharAt(0);
        return builder.toString();
    }

    private void fillUserTitle() {
        if (selectedOptions.isEmpty()) {
            nextButton.setEnabled(false);
        } else if (reasonInput.getText().length() > 100) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next_step) {

            EventTracker.trackEvent(getScreenName(), "next_step", Params2.of("reason", renderTokenStatus()).build());

            showCloseDialog();
        }
    }

    private interface OptionCheckListener {
        void onOptionChecked(int id, boolean checked, boolean isOther);
    }

    private static class OptionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout containerLayout;
        CheckBox checkBox;
        TextView contentText;
        View dividerView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_check_box_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check_box);
            contentText = (TextView) itemView.findViewById(R.id.txt_option);
            dividerView = itemView.findViewById(R.id.divider_bottom);
        }
    }

    private static class OptionAdapter extends BaseListAdapter {

        CheckBox otherCheckBox;
        private OptionCheckListener listener;
        private final HashSet<Integer> checkedIds = new HashSet<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder viewHolder, Object dataObject, int position) {
            bindOption((OptionViewHolder) viewHolder, (TokenCloseOptionModel.OptionModel) dataObject, position);
        }

        public OptionAdapter(Context context, OptionCheckListener listener) {
            super(context);
            this.listener = listener;
        }

        public OptionViewHolder createHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(View.inflate(getContext2(), R.layout.fragment_mobile_token_display_close_item, null));
        }

        public void bindOption(final OptionViewHolder holder, final TokenCloseOptionModel.OptionModel model, int position) {
            // The row at position getItemCount() - 1 is the "other" option; with four options that
            // is position 3. Its divider is hidden and its check box is kept for the footer.
            final boolean isOther = position == getItemCount() - 1;
            holder.contentText.setText(model.content);
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the check box through its own click.
                    holder.checkBox.performClick();
                }
            });
            // The listener is detached before setChecked, so restoring a recycled row does not
            // report a change. checkedIds, not the view, holds the state across recycling.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedIds.contains(model.id));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) checkedIds.add(model.id);
                    else checkedIds.remove(model.id);
                    listener.onOptionChecked(model.id, isChecked, isOther);
                }
            });
            if (isOther) {
                holder.dividerView.setVisibility(View.GONE);
                // Rebinding the last row replaces this reference, so the footer reaches the most
                // recently bound check box.
                otherCheckBox = holder.checkBox;
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
