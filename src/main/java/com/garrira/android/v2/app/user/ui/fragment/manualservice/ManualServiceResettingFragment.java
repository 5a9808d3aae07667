/*
 * Screen that collects a new login password, answers to security questions, or both, and then
 * resubmits the request body handed over from the previous page. createArguments turns the upload
 * model's check status into flag bits (1 means a new login password is needed, 2 means security
 * questions are needed), and onCreate reads those bits back into stepFlags, which every later step
 * consults. Tapping confirm validates the password and copies the answers into a list. If only
 * questions are needed it submits at once; otherwise it passes the password to the web view
 * bridge, whose callback triggers the submission. submitReset merges the new fields into
 * lastPageJson, calls applyService, and on success opens the success page. The question picker and
 * the text watchers share selectedIndexes, where 0 means the placeholder row is still chosen.
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.user.ManualServiceApplyModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.user.navigation.ManualServiceApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks so that the confirm button can route its taps to onClick; the other clickable
 * views get their own anonymous listeners.
 */
public class ManualServiceResettingFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private LinearLayout securityLayout;
    private LinearLayout loginLayout;

    private BasicEditPasswordItem passwordItem;

    private List<TextView> questionViews;
    private List<ClearEditText> answerEdits;
    private List<RelativeLayout> questionLayouts;
    /**
     * Rebuilt on every confirm tap in the same row order as answerEdits, and read by position in
     * buildRequestJson, so the two lists must stay aligned.
     */
    private List<String> answers;
    private ManualServiceUploadModel uploadModel;
    private Button confirmButton;

    /**
     * Bit 1 marks the new-login-password step and bit 2 the security-question step, as set up by
     * createArguments.
     */
    private BitFlags stepFlags;

    /**
     * Request body from the previous page; the new fields are merged into it, and nothing is sent
     * while it is null.
     */
    private String lastPageJson;
    /**
     * One entry per question row; 0 is the placeholder, and a value k refers to
     * questionDescs.get(k), which is seqQuestions.get(k - 1).
     */
    private int[] selectedIndexes;
    /**
     * Number of rows the text watchers check before enabling confirm; initSecurityQuestions sets
     * it to the row count.
     */
    private int questionCount;
    /**
     * Picker labels, with the placeholder at index 0 followed by each question description in
     * seqQuestions order, so every real question sits one position later than in seqQuestions.
     */
    private List<String> questionDescs;
    private View rootView;
    private ManualServiceApi manualServiceApi;
    private WebView rsaWebView;
    private JsBridge webViewBridge;

    /**
     * Builds the bundle read by onCreate; the keys here must match those used there, and
     * model.checkStatus must be non-null. For example, when both checks are true, bit 1 and then
     * bit 2 are combined into the flag value stored under "flag".
     */
    public static Bundle createArguments(ManualServiceUploadModel model, String lastPageJson) {
        int flags = 0;
        if (model.checkStatus.needNewLoginPwd) {
            flags = BitFlags.combine(flags, 1);
        }
        if (model.checkStatus.needSeqQuestion) {
            flags = BitFlags.combine(flags, 2);
        }

        Bundle result = new Bundle();
        result.putInt("flag", flags);
        result.putSerializable("ManualServiceUploadModel", model);
        result.putString("lastPageJson", lastPageJson);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Every later step consults stepFlags, so it has to be restored here before ensureUI
            // runs.
            stepFlags = new BitFlags(args.getInt("flag"));
            lastPageJson = args.getString("lastPageJson");
            uploadModel = (ManualServiceUploadModel) args.getSerializable("ManualServiceUploadModel");
        }
        manualServiceApi = new ManualServiceApi();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Keeps the keyboard hidden when the screen opens and resizes the window while it is
        // shown, so the input rows stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.fragment_manual_service_resetting, container);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("重新设置");

        rootView = view.findViewById(R.id.root_view);
        // Tapping the background dismisses the keyboard; the focus check is needed because
        // getCurrentFocus returns null when no view holds focus.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
            }
        });

        securityLayout = (LinearLayout) view.findViewById(R.id.security_layout);
        loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        passwordItem = (BasicEditPasswordItem) view.findViewById(R.id.login_pwd);
        // Simulates one tap on the password item's visibility toggle during setup, so the field
        // starts in the state that tap produces.
        passwordItem.getSeePwdTextView().performClick();
        // The bridge has to exist before the user can tap confirm, and setupInputs needs the views
        // located above.
        setupWebView(view);
        setupInputs(view);
    }

    public void setupWebView(View view) {
        rsaWebView = (WebView) view.findViewById(R.id.rsa_webview);
        rsaWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is turned on because the bridge runs script in this web view; results come
        // back asynchronously through the callback below.
        rsaWebView.getSettings().setJavaScriptEnabled(true);
        rsaWebView.setWebViewClient(new WebViewClient());
        webViewBridge = new JsBridge(rsaWebView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String methodName, String resultKey) {
                // Only results tagged with the "login_pwd" key that onClick passes to the bridge
                // lead to a submission, and the first callback value is used as the password
                // placed in the request.
                if ("login_pwd".equals(resultKey)) {
                    submitReset(methodName);
                }
            }
        });
    }

    /**
     * Parses the previous page's JSON and adds loginPassword when bit 1 is set, plus numbered
     * question and answer pairs when bit 2 is set. If parsing or a put throws JSONException, the
     * original string is returned unchanged.
     */
    private String buildRequestJson(String originalJson, String desPassword) {
        String newJson = originalJson;
        try {
            JSONObject json = new JSONObject(originalJson);
            if (stepFlags.contains(1)) {
                //need new login password
                json.put("loginPassword", desPassword);
            }
            if (stepFlags.contains(2)) {
                //回答密保问题
                int total = selectedIndexes.length;
                for (int i = 0; i < total; i++) {
                    // For example, if selectedIndexes is {2,1,3}, then row 0 gives index 1, so
                    // "question1" is the id of seqQuestions.get(1) and "answer1" is
                    // answers.get(0).
                    int index = selectedIndexes[i] - 1 /*为了屏蔽"请选择"这一项*/;
                    int serialNo = i + 1;
                    json.put("question" + serialNo, uploadModel.seqQuestions.get(index).id);
                    json.put("answer" + serialNo, answers.get(i));
                }
            }
            newJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newJson;
    }

    /**
     * Called with null when only questions are required; since bit 1 is then clear,
     * buildRequestJson adds no loginPassword field.
     */
    private void submitReset(String desPassword) {
        if (lastPageJson != null) {
            manualServiceApi.applyService(buildRequestJson(lastPageJson, desPassword), new ManualServiceApi.ResultCallback<ManualServiceApplyModel, Activity>() {
                @Override
                public void notifyResult(ManualServiceApplyModel model, boolean success) {
                    if (success) {
                        // Navigation happens only when the call succeeds; nothing here handles a
                        // failed result.
                        JumpRouter.from(ManualServiceResettingFragment.this.getActivity())
                                .add(ManualServiceSuccessFragment.createArguments(model.title, model.successTips))
                                .show(ManualServiceSuccessFragment.class);
                    }
                }

                @Override
                public Activity getActivity() {
                    return ManualServiceResettingFragment.this.getActivity();
                }
            });
        }
    }

    private void setupInputs(View view) {
        boolean needNewLoginPwd = stepFlags.contains(1);
        if (needNewLoginPwd) {
            loginLayout.setVisibility(View.VISIBLE);
            EditText passwordEdit = passwordItem.getEditText();
            passwordEdit.requestFocus();
            if (passwordEdit instanceof ClearEditText) {
                ((ClearEditText) passwordEdit).setTextChangeWatcher(new ClearEditText.TextChangeWatcher() {
                    @Override
                    public void onBeforeTextChange(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChange(CharSequence s, int start, int before, int count) {
                        // Enables confirm only when the password is non-empty and, if questions
                        // are also required, every row has both a chosen question and an answer.
                        // answerEdits and selectedIndexes are filled later in this method and in
                        // initSecurityQuestions.
                        if (stepFlags.contains(1) && s.length() == 0) {
                            confirmButton.setEnabled(false);
                            return;
                        }
                        if (stepFlags.contains(2)) {
                            for (int index = 0; index < questionCount; index++) {
                                if (StringUtils.isEmpty(answerEdits.get(index).getText()) || selectedIndexes[index] == 0) {
                                    confirmButton.setEnabled(false);
                                    return;
                                }
                            }
                        }
                        confirmButton.setEnabled(true);
                    }

                    @Override
                    public void onAfterTextChange(Editable s) {

                    }
                });
            }
        } else {
            loginLayout.setVisibility(View.GONE);
        }
        boolean needQuestions = stepFlags.contains(2);
        if (needQuestions) {
            securityLayout.setVisibility(View.VISIBLE);
            questionViews = new ArrayList<TextView>();
            answerEdits = new ArrayList<ClearEditText>();
            questionLayouts = new ArrayList<RelativeLayout>();

            // The layout provides exactly three fixed question rows, and initSecurityQuestions
            // sizes its arrays from this list.
            RelativeLayout q1 = (RelativeLayout) view.findViewById(R.id.question_rl_1);
            questionLayouts.add(q1);
            TextView q1View = (TextView) view.findViewById(R.id.question_tv_1);
            questionViews.add(q1View);
            ClearEditText q1Edit = (ClearEditText) view.findViewById(R.id.answer_et_1);
            answerEdits.add(q1Edit);

            RelativeLayout q2 = (RelativeLayout) view.findViewById(R.id.question_rl_2);
            questionLayouts.add(q2);
            TextView q2View = (TextView) view.findViewById(R.id.question_tv_2);
            questionViews.add(q2View);
            ClearEditText q2Edit = (ClearEditText) view.findViewById(R.id.answer_et_2);
            answerEdits.add(q2Edit);

            RelativeLayout q3 = (RelativeLayout) view.findViewById(R.id.question_rl_3);
            questionLayouts.add(q3);
            TextView q3View = (TextView) view.findViewById(R.id.question_tv_3);
            questionViews.add(q3View);
            ClearEditText q3Edit = (ClearEditText) view.findViewById(R.id.answer_et_3);
            answerEdits.add(q3Edit);
            // The first answer field takes focus only when no password field has already claimed
            // it.
            if (!needNewLoginPwd) {
                answerEdits.get(0).requestFocus();
            }

            // This must run after the three lists are filled, because it indexes them by row.
            initSecurityQuestions();
        } else {
            securityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyBack(boolean fromToolBar) {
        // Hides the keyboard before the default back handling runs.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        return super.onKeyBack(fromToolBar);
    }

    @Override
    public void onClick(View v) {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        if (v.getId() == R.id.confirm_btn) {
            // Records an analytics event for every confirm tap, before validation, so taps that
            // fail validation are counted too.
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("category", "manual_mode_refix");
            attributes.put("title", "next");
            EventTracker.trackEvent("category", "title", null, null, attributes);
            // validatePassword returns true whenever bit 1 is clear, so question-only flows always
            // pass this point.
            if (!validatePassword()) {
                return;
            }
            // Takes a fresh snapshot of all answer fields at tap time, so buildRequestJson sends
            // exactly what was shown when confirm was tapped.
            if (stepFlags.contains(2)) {
                if (answers != null) {
                    answers.clear();
                    answers = null;
                }
                answers = new ArrayList<String>();
                for (int index = 0, count = answerEdits.size(); index < count; ++index) {
                    answers.add(answerEdits.get(index).getText().toString());
                }
                // With no password step there is nothing to hand to the bridge, so the request is
                // submitted directly.
                if (!stepFlags.contains(1)) {
                    submitReset(null);
                    return;
                }
            }
            if (stepFlags.contains(1)) {
                // The submission continues asynchronously in the bridge callback set up in
                // setupWebView. Trimming does not change any input that passed validation, because
                // validation already rejects whitespace.
                webViewBridge.call(passwordItem.getEditString().trim(), "login_pwd");
            }
        }
    }

    /**
     * Checks the rules in order and shows a toast for the first one that fails: length 6 to 16,
     * then no whitespace, then StringUtils.isStrongPassword. For example, "abc12" fails on length,
     * and "abc 1234" fails on the whitespace check. A null input passes.
     */
    private boolean validatePassword() {
        if (stepFlags.contains(1)) {
            String input = passwordItem.getEditString();
            if (input != null) {
                if (input.length() < 6 || input.length() > 16) {
                    Toasts.showText("登录密码必须位6～16位字符");
                    return false;
                }

                Pattern pattern = Pattern.compile("^.*\\s+.*$");
                Matcher matcher = pattern.matcher(input);
                if (matcher.matches()) {
                    Toasts.showText("登录密码不能包含空格");
                    return false;
                }
                if (!StringUtils.isStrongPassword(input)) {
                    Toasts.showText("登录密码至少包含数字、字母（区分大小写）、符号中的2种");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets every row to the placeholder with an empty answer, then attaches a picker listener
     * and a text watcher to each row. The row count comes from questionLayouts, which holds three
     * rows. When the model has no questions the whole method is skipped, so selectedIndexes and
     * questionDescs stay null.
     */
    private void initSecurityQuestions() {
        if (uploadModel != null && uploadModel.seqQuestions != null && uploadModel.seqQuestions.size() != 0) {
            int totalQuestions = uploadModel.seqQuestions.size();
            totalQuestions = questionLayouts.size();
            selectedIndexes = new int[totalQuestions];
            questionCount = 0;
            int counter = 0;
            for (int i = 0; i < totalQuestions; i++) {
                counter++;
                questionCount = counter;
                selectedIndexes[i] = 0;
                final RelativeLayout questionLayout = questionLayouts.get(i);
                final TextView selector = questionViews.get(i);
                final ClearEditText answerEdit = answerEdits.get(i);
                questionLayout.setVisibility(View.VISIBLE);
                // The tag stores the row position, which the click listener reads back to know
                // which row's picker to open.
                questionLayout.setTag(i);
                questionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity().getCurrentFocus() != null) {
                            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                        }
                        int position = (int) v.getTag();
                        showQuestionPicker("安全保护问题", position);
                    }
                });
                selector.setText("请选择");
                answerEdit.setVisibility(View.VISIBLE);
                answerEdit.setText("");
                answerEdit.setTag(i);
                answerEdit.setTextChangeWatcher(new ClearEditText.TextChangeWatcher() {
                    @Override
                    public void onBeforeTextChange(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChange(CharSequence s, int start, int inserted, int deleted) {
                        if (stepFlags.contains(1) && passwordItem.getEditString() ==null) {
                            confirmButton.setEnabled(false);
                            return;
                        }
                        if (stepFlags.contains(2)) {
                            // For the row being edited, s is the new text, because the field may
                            // not yet hold it; the other rows are read from their fields.
                            int currentPosition = (int) answerEdit.getTag();
                            if (s.length() == 0 || selectedIndexes[currentPosition] == 0) {
                                confirmButton.setEnabled(false);
                                return;
                            }
                            for (int index = 0; index < questionCount; index++) {
                                if (index != currentPosition) {
                                    if (StringUtils.isEmpty(answerEdits.get(index).getText()) || selectedIndexes[index] == 0) {
                                        confirmButton.setEnabled(false);
                                        return;
                                    }
                                }
                            }
                        }
                        confirmButton.setEnabled(true);
                    }

                    @Override
                    public void onAfterTextChange(Editable s) {
                    }
                });
            }//end of for
            // Built once after the loop; the picker refuses to open while this is null.
            questionDescs = getQuestionDescriptions();
        }

    }

    /**
     * Returns null when there are no questions; otherwise, for example, questions [A,B,C] become
     * [placeholder, A, B, C].
     */
    private List<String> getQuestionDescriptions() {
        List<String> questions = null;
        if (uploadModel != null) {
            if (uploadModel.seqQuestions != null && uploadModel.seqQuestions.size() != 0) {
                questions = new ArrayList<String>();
                questions.add("请选择");
                for (ManualServiceUploadModel.SeqQuestionsEntity question : uploadModel.seqQuestions) {
                    questions.add(question.questionDesc);
                }
            }
        }
        return questions;
    }

    /**
     * Keeps the placeholder and the row's current choice, and drops questions already chosen by
     * other rows. For example, with labels [P,A,B,C,D], selectedIndexes {2,0,3} and row 0 (current
     * 2), the result is [P,A,B,D]: C is excluded because row 2 holds it.
     */
    private List<String> getAvailableQuestions(int currentSelected) {
        List<String> itemDescriptions = new ArrayList<String>();
        int count = selectedIndexes.length;
        int total = questionDescs.size();
        for (int index = 0; index < total; index++) {
            if (index == 0) {
                itemDescriptions.add(questionDescs.get(index));
            } else {
                if (index != currentSelected) {
                    boolean contains = false;
                    for (int loop = 0; loop < count; loop++) {
                        if (index == selectedIndexes[loop]) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        itemDescriptions.add(questionDescs.get(index));
                    }
                } else {
                    itemDescriptions.add(questionDescs.get(currentSelected));
                }
            }
        }
        return itemDescriptions;
    }

    private void showQuestionPicker(String title, int position) {
        if (rootView != null && questionDescs != null) {
            // The picker list is filtered, so the current choice is found by its text to get its
            // position in the shortened list.
            int currentSelected = selectedIndexes[position];
            String currentSelectedQuestion = questionDescs.get(currentSelected);
            List<String> options = getAvailableQuestions(currentSelected);
            int selectedIndex = options.indexOf(currentSelectedQuestion);
            PickerHelper.create(getActivity(), rootView)
                    .setTitle(title)
                    .setSelectedIndex(selectedIndex)
                    .setOptions(options)
                    .setCallback(new PickerHelper.PickerCallback() {
                        @Override
                        public Map<Integer, List<String>> getOptions(final PickerHelper.PickerColumn column, final int firstOptionIndex) {
                            // The picker has a single column, so there are no dependent columns to
                            // supply.
                            return null;
                        }

                        @Override
                        public void onConfirm(int first, int second, int third) {
                            // The chosen label is mapped back to its index in the full
                            // questionDescs list. The answer is cleared because it belonged to the
                            // previously chosen question.
                            String question = options.get(first);
                            int realSelected = questionDescs.indexOf(question);
                            selectedIndexes[position] = realSelected;
                            questionViews.get(position).setText(question);
                            answerEdits.get(position).setText("");
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    @Override
    public String getScreenName() {
        // Matches the category reported in the confirm-tap analytics event.
        return "manual_mode_refix";
    }
}
