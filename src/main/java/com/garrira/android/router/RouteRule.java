package com.garrira.android.router;

import android.text.TextUtils;

import com.garrira.android.util.helper.StringUtils;

/**
 * 路由规则
 */
public class RouteRule{
    /** 路由正则标识 */
    protected static String regularKey = "router-regular";
    /** 目标页面关键字 */
    protected static String targetKey = "router-target";
    /** 路由标识关键字 */
    protected static String patternKey = "patter";
    /** 路由处理类 */
    protected static String handlerKey = "handler";
    /** 目标页面碎片 */
    protected static String fragmentKey = "fragment";
    /** 目标页面 */
    protected static String activityKey = "activity";
    /** 处理类（未指定时使用解析出来的模块名） */
    String handler = null;

    /** 原始表达式 */
    private String pattern;

    /** 表达式的前段，不含固定key和#之后的部分；正则匹配时为正则表达式 */
    String patternPrefix;
    /** 处理模块 */
    String patternModule;
    /** pattern的碎片 */
    String patternFragment;
    /** 路由的固定查询参数 */
    String patternFixkey;
    /** 目标页面信息 */
    RouteTarget routerTarget;

    /**
     * True when the module part is written as {regex}. Only parsePattern sets it.
     */
    private boolean regularType = false;

    //=================================================================================
    //  CONSTRUCTOR
    //=================================================================================
    public RouteRule(String pattern, String handler) {
        this.handler = handler;
        // An empty pattern leaves patternPrefix null, so isValid reports false.
        parsePattern(pattern);
    }

    public RouteRule(String pattern) {
        this(pattern, null);
    }

    public RouteRule setRouterTarget(RouteTarget routerTarget) {
        this.routerTarget = routerTarget;
        return this;
    }

    /**
     * Returns a new object, so a handler can change the target without touching the rule's. A null
     * routerTarget yields an empty target.
     */
    protected RouteTarget copyTarget() {
        return new RouteTarget(routerTarget);
    }

    //=================================================================================
    //  PUBLIC_ACCESS
    //=================================================================================

    /**
     * 获取自有的表达式
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * 将表达式分解为 scheme://module/path:fixedkey#fragment 的形式
     */
    public void parsePattern(String pattern) {
        this.pattern = pattern;
        boolean pass = StringUtils.isNotEmpty(this.pattern);
        try {
            if (pass) {
                String ptn = this.pattern.trim();
                this.pattern = ptn;

                //find fragment
                int frag = ptn.lastIndexOf('#');
                if (frag > 0 && frag < ptn.length()) {
                    this.patternFragment = ptn.substring(frag + 1).trim();
                    ptn = ptn.substring(0, frag);
                } else if (this.pattern.endsWith("/")) {// tail / removed
                    this.pattern = this.pattern.substring(0, this.pattern.length() - 1);
                    ptn = this.pattern;
                }

                int unused = ptn.indexOf(':');
                //find fixedquery key
                if (unused >= 0) {
                    // A second ':' starts the fixed keys. Everything from it on, e.g. ":id/:name",
                    // becomes patternFixkey and is cut from the prefix.
                    int diff = ptn.indexOf(':', unused + 1);
                    if (diff > 0 && ptn.length() > diff) {
                        this.patternFixkey = ptn.substring(diff).trim();
                        ptn = ptn.substring(0, diff);
                    }
                }

                // find fixed prefix
                if (ptn.endsWith("/")) {// tail / removed
                    this.patternPrefix = ptn.substring(0, ptn.length() - 1).trim();
                } else {
                    this.patternPrefix = ptn.trim();
                }

                // The module is read only when the scheme ':' sits past index 0 and more than
                // three characters follow it in the prefix, so the module text starting after
                // "://" is never empty.
                if (unused > 0 && unused < this.patternPrefix.length() - 3) {
                    //find module
                    patternModule = this.patternPrefix.substring(unused + 3);// aaa://x split to module and query
                    int firstTextSplitIndex = patternModule.indexOf('/');
                    if (firstTextSplitIndex > 0) {
                        patternModule = patternModule.substring(0, firstTextSplitIndex);
                    } else {
                        regularType = patternModule.charAt(0) == '{' && patternModule.charAt(patternModule.length() - 1) == '}';
                        if (regularType) {
                            // A bare "{}" leaves the module null and turns regular mode off.
                            // Otherwise the braces are stripped, e.g. to "us.*".
                            patternModule = patternModule.length() < 3 ? null : patternModule.substring(1, patternModule.length() - 1);
                            regularType = patternModule != null;
                            if (regularType) {
                                patternPrefix = this.pattern.substring(0, this.pattern.indexOf('{')) + patternModule;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A parse failure is only logged; fields set before the exception keep their values.
            e.printStackTrace();
        }
    }

    public String getHandler() {
        // An explicit handler name wins. Otherwise the module, e.g. "user", serves as the handler
        // key.
        return StringUtils.isEmpty(handler) ? patternModule : handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public boolean isValid() {
        // patternPrefix is set for any non-empty pattern unless parsing throws before reaching it.
        return patternPrefix != null ;
    }

    //=================================================================================
    //  PROTECTED
    //=================================================================================
    /**
     * 匹配路径和碎片，匹配成功时markers[0]和markers[1]置为1
     */
    int match(String path, String frag, int[] markers) {
        // Router passes a shared array cleared before each rule. A null argument gets a local
        // array so the return value still works. Index 2 is never written here.
        if (markers == null) {
            markers = new int[]{0, 0, 0};
        }
        boolean result = false;
        if (this.regularType) {//正则书写在module的地方如:{xxx}
            // Regex mode ignores the fragment and the fixed keys. The whole path, query included,
            // must match.
            result = path.matches(this.patternPrefix);
        } else if (TextUtils.equals(frag, this.patternFragment) && path.startsWith(this.patternPrefix)) {  //首先要在首位置匹配
            String subpath = null;
            if (path.length() > this.patternPrefix.length()) {
                subpath = path.substring(this.patternPrefix.length());
            }
            // subcount is the remainder's length after the prefix. It is 0 when there is no
            // remainder or it begins with '?', e.g. "?x=1".
            int subcount = subpath == null ? 0 : ((subpath.indexOf('?') == 0) ? 0 : subpath.length());
            if (subcount == 0 && this.patternFixkey == null){//全部长度或剩余没有查询参数
                result = true;
            }
            if (!result && subcount > 0 && this.patternFixkey != null) {//有固定key时按'/'分段比较
                int qindex = subpath.lastIndexOf('?');
                // The query is cut only when '?' comes after at least one character, i.e. after a
                // segment.
                if (qindex > 0) {//把查询参数剔除，只看'/'占位查询参数
                    subpath = subpath.substring(0, qindex);
                }
                int firedctrsubcount = 1;
                boolean fired = true;
                int diff1 = this.patternFixkey.indexOf('/', firedctrsubcount);
                int diffpath = subpath.indexOf('/', 1);
                // Walks the '/' positions of both strings in lockstep. It ends true when both run
                // out together and false when one has more. For ":id/:name" and "/7/abc" the
                // positions are 3 and 2, then -1 and -1, so it matches. For "/7" they are 3 and
                // -1, so it does not.
                while (fired = (diff1 > 0 && diffpath > 0) || (diff1 < 0 && diffpath < 0)) {
                    if (fired && diff1 >= 0 && diffpath >= 0) {
                        diff1 = this.patternFixkey.indexOf('/', diff1 + firedctrsubcount);
                        diffpath = subpath.indexOf('/', diffpath + 1);
                    } else {
                        break;
                    }
                }
                result = fired;
            }
        }
        // Success sets both markers, and Router stops at the first rule with markers[1] set, so
        // list order decides between overlapping rules.
        if (result) {//结束
            markers[1] = 1;
            markers[0] = 1;
        }
        return markers[0];
    }

    //=================================================================================
    //  ARGMENT_HANDLING
    //=================================================================================
    /** 根据规则生成路由参数 */
    public static RouteArgument buildArgument(RouteRule rule, String safepath, String frag, String originalpath) {
        // Plain rules use the stored prefix and module as they are.
        String realm = rule.patternPrefix;
        String module = rule.patternModule;

        if (rule.regularType) {//规则是正则表达式，module 和 realm 由路径得到
            int diff = safepath.indexOf('?');
            if (diff < 0) {
                realm = safepath;
            } else {
                realm = safepath.substring(0, diff);
            }
            diff = realm.indexOf(':') + 3;
            int mindex = realm.indexOf('/', diff);
            if (mindex < 0) {
                module = realm.substring(diff);
            } else {
                module = realm.substring(diff, mindex);
            }
        }
        // The full original string becomes url, realm becomes fixedUrl, and the fixed keys drive
        // segment binding in bindParams.
        return RouteArgument.create(originalpath, module, realm, frag).bindParams(safepath, rule.patternFixkey); //绑定查询参数
    }

    //=================================================================================
    //  OVERRIDE
    //=================================================================================
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("regular{");
        sb.append("handler='").append(handler).append('\'');
        sb.append(",patter='").append(pattern).append('\'');
        sb.append(",patterModule='").append(patternModule).append('\'');
        sb.append(",patterPrefix='").append(patternPrefix).append('\'');
        sb.append(",patterFixkey='").append(patternFixkey).append('\'');
        sb.append(",routerTarget=").append(routerTarget);
        sb.append(",regularType=").append(regularType);
        sb.append('}');
        return sb.toString();
    }
}
