/*
 * Opens a test web page in RootControllerActivity with a tester-chosen UI plugin class and any
 * number of task plugin classes. ensureUI wires five buttons to onClick and fills the UI plugin
 * field with a default. The add and delete buttons keep taskPluginInputs and the container's child
 * rows in step. The jump button writes a local HTML playground into the cache directory and
 * resolves every typed class name with Class.forName. It then starts RootControllerActivity with
 * the page URL and the resolved classes in one bundle; a name that cannot be resolved stops the
 * jump and shows a toast instead.
 */
package com.garrira.android.v2.app.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.garrira.android.R;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * Ui /task plugin 跳转
 */
public class GarriraTestPluginFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * Offered only as completions for the UI plugin field. Since these are package names, the
     * tester still has to finish the class name, because Class.forName needs a full class name.
     */
    private static final String[] uiPluginPackages = new String[] {
            "com.garrira.android.v2.app.finance.ui.fragment",
            "com.garrira.android.v2.app.finance.ui.plugin",
            "com.garrira.android.v2.app.h5.uiplugin",
            "com.garrira.android.v2.app.messagecenter.plugin",
            "com.garrira.android.v2.app.myaccount.ui.fragment",
            "com.garrira.android.stock.page.plugin",
            "com.garrira.android.v2.fund.uiplugin",
            "com.garrira.android.v2.fund.viewmodel",
            "com.garrira.android.v2.privateequity"
    };

    /**
     * Suggestion list given to each task plugin row added later; two of these packages also appear
     * in the UI list.
     */
    private static final String[] taskPluginPackages = new String[] {
            "com.garrira.android.v2.app.h5.taskplugin",
            "com.garrira.android.stock.page.plugin",
            "com.garrira.android.v2.fund.taskplugin",
            "com.garrira.android.v2.fund.viewmodel"};

    private AutoCompleteTextView uiPluginClassInput;

    private LinearLayout taskPluginContainer;

    /**
     * Holds one entry per task plugin row, in the same order as the rows in taskPluginContainer.
     * Delete removes the last of both, and the jump branch reads class names from this list, not
     * from the container's views.
     */
    private List<AutoCompleteTextView> taskPluginInputs = new ArrayList<>();

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup contentLayout) {
        // The layout is attached to contentLayout, so the views below are found in the inflated
        // tree.
        View rootView = inflater.inflate(R.layout.fragment_test_plugin, contentLayout);
        taskPluginContainer = (LinearLayout) rootView.findViewById(R.id.ll_task_plugin_container);
        uiPluginClassInput = (AutoCompleteTextView) rootView.findViewById(R.id.actv_ui_plugin_class);

        ArrayAdapter<String> uiPluginAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.test_plugin_text_view, uiPluginPackages);
        uiPluginClassInput.setAdapter(uiPluginAdapter);

        View button = rootView.findViewById(R.id.btn_add_task);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_del_task);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_reset);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_set_default);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btn_jump);
        button.setOnClickListener(this);
        titleView.setTitle("Plugin跳转");
        // Runs after uiPluginClassInput has been found; calling it earlier would hit a null field.
        applyDefaultUiPlugin();
    }

    @Override
    public void onClick(View v) {
        // Opens the click-tracing pair; the matching exit runs after the switch on every branch,
        // including a failed class lookup, because that exception is caught inside the branch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_reset: {
                // Clears only the UI plugin field; existing task plugin rows stay.
                uiPluginClassInput.setText("");
                break;
            }
            case R.id.btn_set_default: {
                applyDefaultUiPlugin();
                break;
            }
            case R.id.btn_add_task: {
                // Inflated with a null parent, so the layout_* attributes of the row's root are
                // dropped, and addView later gives the row the container's default layout params.
                View taskLayout = LayoutInflater.from(getActivity()).inflate(R.layout.test_plugin_actv, null);
                AutoCompleteTextView taskPluginInput = ((AutoCompleteTextView) taskLayout.findViewById(R.id.actv_task_plugin_class));
                ArrayAdapter<String> taskPluginAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.test_plugin_text_view, taskPluginPackages);
                taskPluginInput.setAdapter(taskPluginAdapter);
                // The list and the container grow together, which keeps their sizes equal; the
                // delete branch depends on that.
                taskPluginInputs.add(taskPluginInput);
                taskPluginContainer.addView(taskLayout);
                break;
            }
            case R.id.btn_del_task: {
                // The child count guards the empty case: with no rows the click does nothing.
                // Because both collections change together, the list is also non-empty here, so
                // removing its last entry cannot go out of range.
                if (taskPluginContainer.getChildCount() > 0) {
                    taskPluginInputs.remove(taskPluginInputs.size() - 1);
                    taskPluginContainer.removeViewAt(taskPluginContainer.getChildCount() - 1);
                }
                break;
            }
            case R.id.btn_jump: {
                Class<?> uiPluginClass;
                try {
                    // Fixed name in the app cache directory, so each jump overwrites the copy from
                    // the previous one.
                    File testHtml = new File(getActivity().getCacheDir(), "test_plugin.html");
                    try {
                        if (!testHtml.exists()) {
                            testHtml.createNewFile();
                        }
                        // FileWriter opened this way replaces the old content; append here only
                        // writes to the stream, and close flushes it. The page's go() collects the
                        // task field plus each key/value pair into one JSON object and calls
                        // window.AndroidBridge.jvWebViewDidCallFromJS with it. If writing fails,
                        // the exception is printed and the jump still goes ahead with whatever
                        // file is there.
                        new FileWriter(testHtml).append(
                                "<head>\n" +
                                "  <meta charset=\"UTF-8\">\n" +
                                "  <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0\">\n" +
                                "</head>\n" +
                                "<script>\n" +
                                "  function go() {\n" +
                                "    var params = {}\n" +
                                "    params[\"task\"] = document.getElementById(\"task\").value;\n" +
                                "    var keyArr = document.getElementsByName(\"key\");\n" +
                                "    var valueArr = document.getElementsByName(\"value\");\n" +
                                "    for (var i = 0; i < keyArr.length; i++) {\n" +
                                "      params[keyArr[i].value] = valueArr[i].value;\n" +
                                "    }\n" +
                                "    console.log(JSON.stringify(params));\n" +
                                "    window.AndroidBridge.jvWebViewDidCallFromJS(JSON.stringify(params));\n" +
                                "  }\n" +
                                "\n" +
                                "  function reset() {\n" +
                                "    document.getElementById(\"task\").value = \"\"\n" +
                                "    while (document.getElementById(\"container\").lastChild) {\n" +
                                "      remove()\n" +
                                "    }\n" +
                                "  }\n" +
                                "\n" +
                                "  function add() {\n" +
                                "    var inputGroup = document.createElement(\"div\");\n" +
                                "    inputGroup.appendChild(createKeyInput())\n" +
                                "    inputGroup.appendChild(createValueInput())\n" +
                                "    document.getElementById(\"container\").appendChild(inputGroup);\n" +
                                "  }\n" +
                                "\n" +
                                "  function remove() {\n" +
                                "    var container = document.getElementById(\"container\");\n" +
                                "    if (container.lastChild) {\n" +
                                "      container.removeChild(container.lastChild)\n" +
                                "    }\n" +
                                "  }\n" +
                                "\n" +
                                "  function createKeyInput() {\n" +
                                "    var element = document.createElement(\"input\");\n" +
                                "    addAttr(element, \"name\", \"key\")\n" +
                                "    addAttr(element, \"style\", \"width: 50%;font-size: 2em\");\n" +
                                "    addAttr(element, \"placeholder\", \"key\")\n" +
                                "    return element;\n" +
                                "  }\n" +
                                "\n" +
                                "  function createValueInput() {\n" +
                                "    var element = document.createElement(\"input\");\n" +
                                "    addAttr(element, \"name\", \"value\")\n" +
                                "    addAttr(element, \"style\", \"width: 50%;font-size: 2em\");\n" +
                                "    addAttr(element, \"placeholder\", \"value\")\n" +
                                "    return element;\n" +
                                "  }\n" +
                                "\n" +
                                "  function addAttr(element, attr, value) {\n" +
                                "    var attr = document.createAttribute(attr);\n" +
                                "    attr.nodeValue = value;\n" +
                                "    element.setAttributeNode(attr)\n" +
                                "  }\n" +
                                "</script>\n" +
                                "\n" +
                                "<body>\n" +
                                "  <label style=\"font-size: 1.5em\">task</label>\n" +
                                "  <input id=\"task\" type=\"text\" style=\"width: 100%;font-size: 2em\" value=\"login\"></input>\n" +
                                "  <label style=\"font-size: 1.5em\">其他字段</label>\n" +
                                "  <div id=\"container\" style=\"width: 100%;float:left\"></div>\n" +
                                "  <div id=\"container\" style=\"width: 100%;float:left\">\n" +
                                "    <button onclick=\"add()\" style=\"width: 100%;font-size: 1.5em\">加字段</button>\n" +
                                "    <button onclick=\"remove()\" style=\"width: 100%;font-size: 1.5em\">去字段</button>\n" +
                                "  </div>\n" +
                                "  <button onclick=\"reset()\" style=\"width: 100%;font-size: 1.5em\">清空</button>\n" +
                                "  <button onclick=\"go()\" style=\"width: 100%;font-size: 1.5em\">GO!</button>\n" +
                                "  <label>\n" +
                                "</body>\n"
                        ).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Bundle jumpBundle = new Bundle();
                    // File.toURI gives a file: URI for the cached page. The config uses
                    // refreshType "0" and an empty lastPageData, and the receiving controller
                    // reads it as a whole from LAST_PAGE_DATA.
                    String data = String.format("{" +
                            "\"webUrl\":\"%s\"," +
                            "\"naviBarTitle\":\"PluginPlayground\"," +
                            "\"refreshType\":\"0\" ," +
                            "\"lastPageData\":{}" +
                            "}", testHtml.toURI());
                    jumpBundle.putString("LAST_PAGE_DATA", data);
                    // The page is hosted by GarriraRootViewController. The chosen plugins go in as
                    // Class objects, which are Serializable.
                    jumpBundle.putString("fragment_instace", GarriraRootViewController.class.getName());
                    // Resolved only after the HTML is written, so a bad name still leaves the file
                    // updated but stops before any activity starts. An empty field after reset
                    // also ends in the catch below.
                    uiPluginClass = Class.forName(uiPluginClassInput.getText().toString());
                    jumpBundle.putSerializable("key_ui_plugin", uiPluginClass);
                    ArrayList<Class<?>> taskPlugins = new ArrayList<>();
                    // Rows are resolved in order, and the first unknown name aborts the whole
                    // jump, so a partial plugin list is never sent.
                    for (AutoCompleteTextView taskPluginInput : taskPluginInputs) {
                        taskPluginInput.getText();
                        taskPlugins.add(Class.forName(taskPluginInput.getText().toString()));
                    }
                    // With no rows the key is left out instead of being sent as an empty list.
                    if (taskPlugins.size() > 0) {
                        jumpBundle.putSerializable("key_task_plugin_list", taskPlugins);
                    }
                    // Runs only when every class name resolved; the bundle then carries the page
                    // config, the host controller name and the plugin classes.
                    JumpRouter.with(getActivity()).putExtras(jumpBundle).start(RootControllerActivity.class);
                } catch (ClassNotFoundException e) {
                    // The exception message from Class.forName carries the name that failed, so
                    // the toast shows which field to correct.
                    Toasts.showText("未找到类:" + e.getMessage());
                }
                break;
            }
            default: {

                break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shared by ensureUI and the set-default button, so both put the same base H5 UI plugin class
     * into the field.
     */
    private void applyDefaultUiPlugin() {
        uiPluginClassInput.setText("com.garrira.android.v2.base.h5.AbstractH5UiPlugin");
    }

}
