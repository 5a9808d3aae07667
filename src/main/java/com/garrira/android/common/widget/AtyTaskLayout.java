/*
 * Debug panel row that, on a toggle tap, gathers one of three reports picked by its tag text and
 * shows it in a collapsible details area: the app's activity task from a root shell activity dump,
 * the tracked analytics events, or the cached H5 pages. A worker thread runs collectTaskInfo,
 * whose Message goes through the handler to showTaskInfo and then setExpanded, which slides the
 * details and rotates the toggle. tagName and expanded are the shared state, and expanded flips
 * only when the slide ends. onFinishInflate must bind the child views before setTag or a click
 * uses them.
 */
package com.garrira.android.common.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.app.h5.H5WebCache;
import com.garrira.android.v2.app.other.debug.DebugOverlay;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects a layout containing the indicator, toggle, remove, button bar and details views, with an
 * info text and a WrapViewList inside the details; onFinishInflate casts them without null checks.
 */
public class AtyTaskLayout extends LinearLayout {
    TextView indicatorView;
    TextView toggleView;
    View detailsView;
    WrapViewList detailsList;
    TextView detailsInfoView;
    LinearLayout buttonBar;
    /**
     * True while the details are shown; it is updated only in the slide animation's end callback,
     * not at the moment setExpanded is called.
     */
    boolean expanded = false;
    /**
     * Created for the first non-empty task list and refilled with setItems after that, so the list
     * keeps a single adapter.
     */
    TaskInfoAdapter adapter = null;

    public AtyTaskLayout(Context context) {
        super(context);
    }

    public AtyTaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtyTaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorView = (TextView) findViewById(R.id.aty_task_indicator);
        toggleView = (TextView) findViewById(R.id.aty_task_toggle);
        detailsView = findViewById(R.id.aty_task_details);
        buttonBar = (LinearLayout) findViewById(R.id.aty_task_button_bar);
        detailsInfoView = (TextView) detailsView.findViewById(R.id.aty_task_details_infs);
        detailsList = (WrapViewList) detailsView.findViewById(R.id.aty_task_details_list);
        findViewById(R.id.aty_task_remove).setOnClickListener(clickListener);
        setOnClickListener(clickListener);
        toggleView.setOnClickListener(clickListener);
        detailsList.setExpandAllItem(true);
        int[] screenSize = DensityUtil.getScreenSize(getContext().getResources().getDisplayMetrics());
        // Caps the details list at 70% of the second value from getScreenSize; for example 1920
        // gives 1344 pixels.
        detailsList.setMaxHeight((int)(screenSize[1] * 0.7f));
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        this.tagName = tag.toString();
        if (this.indicatorView != null) {
            indicatorView.setText(tagName);
        }
        if ("H5测试信息".equals(tag)) {
            Button reb = new Button(getContext());
            reb.setText("refresh");
            reb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // When get() returns null there is no page to reload and the tap does nothing.
                    if (H5WebCache.currentWebView.get() != null) {
                        H5WebCache.currentWebView.get().reload();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The button is 80 by 40 dp, converted to pixels.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DensityUtil.dpToPx(80.0f), DensityUtil.dpToPx(40.0f));
            this.buttonBar.addView(reb, lp);
        }
    }

    /**
     * Runs on the worker thread started by the toggle click and fills the given Message for the
     * handler. obj carries the report, and arg1 is set to 1 only for a non-empty activity dump,
     * which tells showTaskInfo to parse it into a list. Any other tag, or a null events or entries
     * list, returns the message with obj still null.
     */
    private Message collectTaskInfo(Message msg) throws Exception {
        if ("Activity Task信息".equals(tagName)) {
            // execShellCommand already trims the dump down to the app's own task record.
            String cmdResult = execShellCommand("dumpsys activity activities");
            if (StringUtils.isEmpty(cmdResult)) {
                // An empty dump leaves arg1 at 0, so this failure text is shown as plain text.
                msg.obj = "获取 Android Task 信息失败 !";
            } else {
                msg.obj = cmdResult;
                msg.arg1 = 1;
            }
        } else if ("埋点信息".equals(tagName)) {
            if (EventTracker.events == null){
                return msg;
            }
            int size = EventTracker.events.size();
            StringBuilder sb = new StringBuilder(128);
            // Walks from the end, so the last stored event is listed first.
            for (int i = size - 1;i>=0;i--){
                StreamEvent event = EventTracker.events.get(i);
                sb.append("type : " + event.getPointType() + ", data : " + event.getExtras());
                sb.append("\n\n");
            }
            SpanBuilder builder = new SpanBuilder(sb);
            // highlight "type :" and "data :" labels alternately
            int typeIndex = -2;
            int dataIndex = -1;
            int j = 0;
            while (j < sb.length()) {
                int i;
                // typeIndex starts at -2 and dataIndex at -1, so the first search is for "type :".
                // Each hit stores its index, which makes that index the larger one and switches
                // the search to the other label. For "type : a, data : b" it colors 0 to 6,
                // searches on from 7, colors "data :" at 10 to 16, then looks for "type :" again
                // from 17.
                if (typeIndex < dataIndex) {
                    i = sb.indexOf("type :", j);
                    typeIndex = i;
                } else {
                    i = sb.indexOf("data :", j);
                    dataIndex = i;
                }
                // A missing label ends the loop; this includes the final search for a "type :"
                // that has no match.
                if (i == -1) {
                    break;
                }
                builder.foregroundColor(i, i + 6, 0xfffc7946);
                // Skips the six-character label plus one more character before the next search.
                j = i + 6 + 1;
            }
            msg.obj = builder.into((TextView)null);
        } else if ("H5测试信息".equals(tagName)) {
            if (H5WebCache.entries == null){
                return msg;
            }
            int size = H5WebCache.entries.size();
            StringBuilder sb = new StringBuilder(128);
            // Last stored entry first, with each entry written as its title, a space and its URL.
            for (int i = size - 1;i>=0;i--) {
                H5WebCache.WebPageEntry entry = H5WebCache.entries.get(i);
                sb.append(entry.title + " " + entry.url);
                sb.append("\n\n");
            }
            SpanBuilder builder = new SpanBuilder(sb);
            int i = 0;
            while (i < sb.length()) {
                // Colors the ten characters starting at each '[' and resumes the search eleven
                // characters later.
                i = sb.indexOf("[", i);
                if (i == -1) {
                    break;
                }
                builder.foregroundColor(i, i + 10, 0xfffc7946);
                i = i + 10 + 1;
            }
            msg.obj = builder.into((TextView) null);
        }
        return msg;
    }

    /**
     * Runs on the handler's thread. With doTask the result is parsed into TaskInfo entries; a
     * non-empty list shows the list and a count line. A null or empty list, or doTask false, hides
     * the list and shows result as text: a CharSequence keeps its spans, and anything else goes
     * through String.valueOf, so a null result shows "null".
     */
    private void showTaskInfo(Object result, boolean doTask) {
        List<TaskInfo> infoList = null;
        if (doTask) {
            infoList = TaskInfo.parseTaskList(String.valueOf(result));
        }

        if (infoList != null && infoList.size() > 0) {
            ViewUtils.setVisibilityIfChanged(detailsList, View.VISIBLE);
            detailsInfoView.setText("当前Activity栈长度为" + infoList.size());
            if (adapter == null) {
                adapter = new TaskInfoAdapter(getContext(), infoList);
                detailsList.setAdapter(adapter);
            } else {
                adapter.setItems(infoList, true);
            }
        } else {
            ViewUtils.setVisibilityIfChanged(detailsList, View.GONE);
            if (result instanceof CharSequence) {
                detailsInfoView.setText((CharSequence) result);
            } else {
                detailsInfoView.setText(String.valueOf(result));
            }
        }
    }

    /**
     * Serves the layout itself, the toggle and the remove view, which it tells apart by identity.
     * A tap on the layout only collapses, and never expands.
     */
    final private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v == AtyTaskLayout.this) {
                if (expanded) {
                    setExpanded(!expanded);
                }
            } else if (v == toggleView) {
                // Expanding first collects the report on a new thread, because the shell command
                // blocks while it reads; the handler then does the expanding. Collapsing is done
                // directly.
                if (!expanded) {
                    //to expand details view
                    if (tagName == null) {
                        // Falls back to the current tag when setTag has not set tagName.
                        tagName = String.valueOf(AtyTaskLayout.this.getTag());
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            // what 1 marks a collected report; the catch switches it to 0 and
                            // carries the exception instead.
                            Message msg = handler.obtainMessage(1);
                            try {
                                msg = collectTaskInfo(msg);
                            } catch (Exception e) {
                                msg.what = 0;
                                msg.obj = e;
                            }
                            msg.sendToTarget();
                        }
                    }.start();
                } else {
                    setExpanded(!expanded);
                }
            } else {//remove atyTaskView
                // Any other registered view, here only the remove view, toggles this panel's float
                // view by tagName, but only when an Activity can be found from the context.
                Context context = GarriraUtils.findActivityContext(getContext());
                if (context instanceof Activity) {
                    DebugOverlay.toggleFloatView((Activity) context, tagName);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the view, and handleMessage runs there, where view updates are allowed. what 1
     * shows the report and then flips the expansion. what 0 shows a toast with the exception's
     * cause, which prints as null for an exception created without one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showTaskInfo(msg.obj, msg.arg1 == 1);
                setExpanded(!expanded);
            } else {
                if (msg.obj instanceof Exception) {
                    Exception e = (Exception) msg.obj;
                    Toasts.showText("exe cmd err:" + e.getCause());
                } else if (msg.obj != null) {
                    showTaskInfo(msg.obj, false);
                }
            }
        }
    };

    /**
     * Animates toward the requested state: slides detailsView over 350 ms, passing 0 to expand and
     * 1 to collapse, resizes the indicator and rotates the toggle. expanded is not set from expand
     * but inverted when the slide ends, so callers pass !expanded to keep the two in step.
     */
    public void setExpanded(boolean expand) {
        ViewSlideAnimation.slide(detailsView, expand ? 0 : 1, 350, 80, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                expanded = !expanded;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final LayoutParams lp = (LayoutParams) indicatorView.getLayoutParams();
        // Expanded, the indicator gets width 0 with weight 1 so it fills the row's remaining
        // width; collapsed, it wraps its text with no weight.
        if (expand) {
            lp.width = 0;
            lp.weight = 1;
        } else {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }

        rotateToggle(expand, 350);
    }

    /**
     * Turns the toggle about its center, 0 to 180 degrees on expand and 180 to 360 on collapse.
     * fillAfter keeps the end angle, and since 360 looks the same as 0, each collapse restores the
     * starting orientation. clearAnimation first drops any rotation still running.
     */
    protected void rotateToggle(boolean expand, int duration) {
        int fromDegree = expand ? 0 : 180;
        int toDegree = expand ? 180 : 360;
        RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        toggleView.clearAnimation();
        toggleView.startAnimation(rotate);
    }

    /**
     * Report selector shared by setTag, collectTaskInfo on the worker thread and the remove click.
     */
    private String tagName = null;

    /**
     * Runs cmd as root by writing su -c 'cmd' and then exit to a shell process started in /, and
     * reads its output line by line. Only the app's own task block is kept: collection starts at
     * the first TaskRecord line containing this package name and stops at the next TaskRecord
     * line. A dump without such a line returns an empty string.
     */
    public String execShellCommand(String cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder("/system/bin/sh");
        pb.directory(new File("/"));
        Process p = null;
        BufferedReader in = null;
        PrintWriter out = null;
        try {
            StringBuilder sbResult = new StringBuilder(256);
            p = pb.start();
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Autoflush makes each println reach the shell at once, so both commands are sent
            // before the read loop blocks.
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(p.getOutputStream())), true);
            out.println("su -c '" + cmd + "'");
            out.println("exit");
            String packageName = getContext().getPackageName();
            boolean foundStart = false;
            String line;
            while ((line = in.readLine()) != null) {
                // Matches a line that begins with any mix of spaces and asterisks followed by
                // TaskRecord.
                if (line.matches("[\\s\\*]*TaskRecord.*")) {
                    if (foundStart) {
                        break;
                    }
                    if (line.contains(packageName)) {
                        foundStart = true;
                    }
                }
                if (foundStart) {
                    sbResult.append(line).append("\n");
                }
            }
            return sbResult.toString();
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);

            if (p != null) {
                IoUtils.closeQuietly(p.getErrorStream());
                p.destroy();
            }
        }
    }

    /**
     * One activity record parsed from a slice of the task dump. A field stays null when its line
     * is absent or lacks the expected shape; the adapter reads the name, state and intent.
     */
    static class TaskInfo {
        private String raw = null;
        private String realAtyName = null;
        private Intent intent = null;
        private String state = null;
        private String packageName = null;
        private String launchMode = null;

        @Override
        public String toString() {
            return "TaskInf{" +
                    " mRealAtyName='" + realAtyName + '\'' +
                    ", mIntent=" + intent +
                    ", mAtyState='" + state + '\'' +
                    ", mPkName='" + packageName + '\'' +
                    ", mLaunchModel='" + launchMode + '\'' +
                    '}';
        }

        public TaskInfo(String raw) {
            this.raw = raw;
            // An empty slice skips parsing and leaves every field null.
            if (StringUtils.isNotEmpty(raw)) {
                parseRaw();
            }
        }

        public String getState() {
            return state;
        }

        public String getRealAtyName() {
            return realAtyName;
        }


        public Intent getIntent() {
            return intent;
        }

        /**
         * Reads the key=value tokens between the first '{' and the last '}' of the Intent line
         * into a new Intent, skipping tokens that do not split into exactly two parts. cmp becomes
         * a ComponentName whose package is the packageName parsed so far, or empty if there is
         * none yet. flg is read as hex, act sets the action, and cat has its brackets removed, so
         * cat=[a.b.LAUNCHER] adds a.b.LAUNCHER.
         */
        private void parseIntent(String intentPart) {
            final int start = intentPart.indexOf('{');
            final int end = intentPart.lastIndexOf('}');

            if (start != -1 && end != -1) {
                String[] fields = intentPart.substring(start + 1, end).split("\\s+");
                if (fields != null && fields.length > 0) {
                    this.intent = new Intent();
                    String pkg = this.packageName == null ? "" : this.packageName;
                    for (int i = 0; i < fields.length; ++i) {
                        String[] pairs = fields[i].split("=");
                        if (pairs.length != 2) {
                            continue;
                        }
                        String k = pairs[0];
                        String v = pairs[1];
                        if (pairs == null || pairs.length != 2) {
                            continue;
                        }
                        if ("cmp".equals(k)) {
                            this.intent.setComponent(new ComponentName(pkg, v));
                        } else if ("flg".equals(k)) {
                            if (v.startsWith("0x")) {
                                v = v.substring(2);
                                // For example 0x10000000 sets flags 0x10000000. A value above
                                // 7fffffff makes Integer.valueOf throw NumberFormatException, and
                                // parseRaw's catch then ends parsing.
                                this.intent.setFlags(Integer.valueOf(v, 16));
                            }
                        } else if ("act".equals(k)) {
                            this.intent.setAction(v);
                        } else if ("cat".equals(k)) {
                            int s = v.indexOf('[');
                            int e = v.lastIndexOf(']');
                            if (s != -1 && e != -1) {
                                v = v.substring(s + 1, e);
                            }
                            this.intent.addCategory(v);
                        }
                    }
                }
            }
        }

        /**
         * Takes the value of the first whitespace-separated token; for example "state=RESUMED
         * stopped=false" gives RESUMED. A line that holds only the state token leaves state null,
         * because at least two tokens are required.
         */
        private void parseState(String part) {
            String[] parts = part.split("\\s+");
            if (parts != null && parts.length > 1) {
                String[] pairs = parts[0].split("=");
                if (pairs != null && pairs.length == 2) {
                    this.state = pairs[1];
                }
            }
        }

        /**
         * Keeps everything after the first '='. With no '=', indexOf gives -1, startIndex is 0,
         * and nothing is set.
         */
        private void parseRealAtyName(String part) {
            int startIndex = part.indexOf("=") + 1;
            if (startIndex > 0) {
                this.realAtyName = part.substring(startIndex);
            }
        }

        /**
         * Splits the text from the last launchMode to the end of the line and needs exactly two
         * parts. So "... launchMode=2" gives 2, while "launchMode=2 x=1" leaves the field null.
         */
        private void parseLaunchMode(String part) {
            int startIndex = part.lastIndexOf("launchMode");
            if (startIndex != -1) {
                String[] parts = part.substring(startIndex).split("=");
                if (parts != null && parts.length == 2) {
                    this.launchMode = parts[1];
                }
            }
        }

        /**
         * Same rule as parseState: the first token of a line with at least two tokens, so
         * "packageName=a.b processName=a.b" gives a.b.
         */
        private void parsePackageName(String part) {
            String[] parts = part.split("\\s+");
            if (parts != null && parts.length > 1) {
                String[] pairs = parts[0].split("=");
                if (pairs != null && pairs.length == 2) {
                    this.packageName = pairs[1];
                }
            }
        }

        /**
         * Trims each line and dispatches on its prefix, in dump order, so an Intent line read
         * before the packageName line builds its component with an empty package. An exception
         * stops the loop but keeps the fields parsed so far.
         */
        private void parseRaw() {
            BufferedReader reader = new BufferedReader(new StringReader(raw));
            System.out.println(raw);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("Intent")) {//Intent
                        parseIntent(line);
                    } else if (line.startsWith("realActivity")) {//realActivity
                        parseRealAtyName(line);
                    } else if (line.startsWith("fullscreen")) {//launchMode
                        parseLaunchMode(line);
                    } else if (line.startsWith("state=")) {//state
                        parseState(line);
                    } else if (line.startsWith("packageName")) {//packageName
                        parsePackageName(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }

        /**
         * Splits the dump at each space or asterisk followed by Hist and whitespace, drops the
         * text before the first split, and turns each piece starting with '#' into one TaskInfo.
         * Returns null for an empty dump and an empty list when no piece qualifies; showTaskInfo
         * treats both as no list.
         */
        public static List<TaskInfo> parseTaskList(String taskInfo) {
            List<TaskInfo> infoList = null;
            if (StringUtils.isEmpty(taskInfo)) {
                return infoList;
            }
            infoList = new ArrayList<TaskInfo>(4);
            String[] temp = taskInfo.split("[\\s\\*]Hist\\s+");
            if (temp.length > 1) {
                for (int i = 1; i < temp.length; ++i) {
                    String curr = temp[i].trim();
                    if (StringUtils.isNotEmpty(curr) && curr.startsWith("#")) {
                        infoList.add(new TaskInfo(curr));
                    }
                }
            }
            return infoList;
        }
    }

    /**
     * Binds TaskInfo items to list_aty_inf_item rows through the ArrayListAdapter view-holder
     * hooks.
     */
    static class TaskInfoAdapter extends ArrayListAdapter<TaskInfo> {
        public TaskInfoAdapter(Context context, List<TaskInfo> items) {
            super(context, items);
        }

        @Override
        protected View createView(int type, ViewGroup parent, LayoutInflater inflater) {
            // Inflated without a parent, so the layout parameters set on the row's root in XML are
            // not applied.
            return inflater.inflate(R.layout.list_aty_inf_item, null);
        }

        @Override
        protected ViewHolder<TaskInfo> createViewHolder(int type) {
            return new TaskInfoViewHolder(type);
        }

        static class TaskInfoViewHolder extends ViewHolder<TaskInfo> {
            TextView titleView;
            TextView statusView;
            TextView descView;

            public TaskInfoViewHolder(int type) {
                super(type);
            }

            @Override
            protected void initView(View view, int type) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
                statusView = (TextView) view.findViewById(R.id.tv_status);
                descView = (TextView) view.findViewById(R.id.tv_des);
            }

            @Override
            protected void updateView(TaskInfo info, boolean newView) {
                String realAtyName = info.getRealAtyName();
                int a = -1;
                if (realAtyName != null) {
                    a = realAtyName.lastIndexOf('.');
                }
                a++;
                realAtyName = a > 0 ? realAtyName.substring(a) : realAtyName;
                this.titleView.setText(realAtyName);

                this.statusView.setText(info.getState());
                if (info.getIntent() != null) {
                    descView.setText(Logger.describe(info.getIntent()).toString());
                } else {
                    descView.setText(null);
                }
            }

        }
    }
}
