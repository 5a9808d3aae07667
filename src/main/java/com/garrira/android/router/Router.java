/*
 * Holds the process-wide routing tables in static fields: registered handlers by name, an ordered
 * list of rules, and a fallback DelegatingHandler for rules whose handler is unknown. register
 * builds handlers from injection info and turns each path string into a rule, and addRule adds a
 * rule or replaces one with the same pattern. open wraps the caller in a RouteRequest. dispatch
 * then splits off the fragment, lets the request's listener veto the path, takes the first
 * matching rule, builds the argument, lets the listener veto again and runs the handler's execute.
 */
package com.garrira.android.router;

import android.support.v4.app.Fragment;

import com.garrira.android.router2.DelegatingHandler;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.inject.InjectInfo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 路由解析类
 */
public class Router {
    /**
     * Handles rules whose handler name is not registered, both in addRule and in dispatch.
     */
    private static final DelegatingHandler interceptor = new DelegatingHandler();
    /**
     * Matching follows list order.
     */
    private static final List<RouteRule> rules = new ArrayList<RouteRule>(16);
    /**
     * Keyed by handler name, which is the key RouteRule.getHandler returns.
     */
    private static final HashMap<String, RegularHandler> handlers = new HashMap<String, RegularHandler>(8);

    public static void register(List<InjectInfo> infos, boolean reset) {
        // reset drops all rules, handlers and the fallback's paths before loading.
        if (reset) {
            interceptor.clearPaths();
            rules.clear();
            handlers.clear();
        }
        if (infos != null && infos.size() > 0) {
            for (InjectInfo info : infos) {
                String handlerName = info.getName();
                // The first info for a name wins. Later infos with that name, and infos with a
                // blank name, are skipped along with their paths.
                if (StringUtils.isBlank(handlerName) || handlers.containsKey(handlerName)) {
                    continue;
                }
                Class<?> handlerCls = info.getInjectClass();
                // Only concrete RegularHandler subclasses are accepted.
                if (handlerCls == null || !RegularHandler.class.isAssignableFrom(handlerCls) || Modifier.isAbstract(handlerCls.getModifiers())) {
                    continue;
                }
                try {
                    // newInstance needs an accessible no-argument constructor. On failure the
                    // exception is logged and the info skipped.
                    RegularHandler handler = (RegularHandler) handlerCls.newInstance();
                    handler.setName(handlerName);
                    handlers.put(handlerName, handler);
                    String[] pathRules = info.getMsg();
                    if (pathRules != null && pathRules.length > 0) {
                        for (String pathRule : pathRules) {
                            if (!StringUtils.isBlank(pathRule)) {
                                handler.addPath(pathRule);
                                // Each path becomes a rule bound to this handler name, so
                                // getHandler resolves to this handler whatever the pattern's
                                // module.
                                rules.add(new RouteRule(pathRule, handlerName));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static RouteRule findRule(String pattern) {
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            // Both sides are parsed patterns from getPattern, compared as exact strings; the first
            // equal rule is returned.
            if (pattern.equals(rules.get(i).getPattern())) {
                return rules.get(i);
            }
        }
        return null;
    }

    /**
     * 添加路由规则
     *
     * @param rule 路由规则
     */
    public static boolean addRule(RouteRule rule) {
        // Rejected when null or when parsing left no prefix, e.g. for an empty pattern.
        if (rule != null && rule.isValid()) {
            RouteRule old = findRule(rule.getPattern());
            // Looked up by the explicit handler name or else by the module. An unknown name
            // assigns the path to the fallback handler.
            RegularHandler handler = handlers.get(rule.getHandler());
            if (handler == null) {
                handler = interceptor;
            }
            boolean needupdate = true;
            // A rule with the same pattern is replaced. Its path moves off the old handler only
            // when the handler changes.
            if (old != null) {
                rules.remove(old);
                RegularHandler oldhandler = handlers.get(old.getHandler());
                if (oldhandler != handler) {
                    needupdate = true;
                } else {
                    needupdate = false;
                }
                if (needupdate && oldhandler != null) {
                    oldhandler.removePath(old.getPattern());
                }
            }
            if (needupdate) {
                handler.addPath(rule.getPattern());
            }
            // Appended after any removal, so a replaced pattern loses its earlier place in the
            // matching order.
            rules.add(rule);
            return true;
        }
        return false;
    }


    /**
     * 打开
     *
     * @param pathWithFragment 跳转的路径
     */
    public static boolean open(Fragment fragment, String pathWithFragment, Object argument, DelegatingInterceptor delegating) {
        // A null delegating gets an empty DelegatingInterceptor inside RouteRequest, so no
        // listener vetoes and results go nowhere.
        return dispatch(new RouteRequest(fragment, argument, delegating), pathWithFragment);
    }

    /**
     * 匹配路由规则并交给对应的handler执行
     *
     * @param request          路由请求
     * @param pathWithFragment 路由路径,#分开以前的信息会被解析
     */
    static boolean dispatch(RouteRequest request, String pathWithFragment) {
        String path;
        String frag;
        boolean result = false;
        // 路径过滤
        String[] uri = splitPath(pathWithFragment);
        // A null or empty input is not split and returns false before any listener is called.
        if (uri == null) {
            return result;
        }
        try {
            path = uri[0];
            frag = uri[1];
            // 不拦截则进行匹配
            if ((request == null || !request.interceptPath(path)) && !shouldIntercept(request, pathWithFragment)) {
                // 遍历处理结果
                int[] markers = {0, 0, 0};
                RouteRule routeRule = null;
                int listsize = rules.size();
                for (int i = 0; i < listsize; i++) {
                    // Markers are cleared for each rule. A match sets markers[0] and markers[1]
                    // together, so the loop stops at the first matching rule.
                    markers[0] = markers[1] = markers[2] = 0;
                    if (rules.get(i).match(path, frag, markers) == 1) {
                        routeRule = rules.get(i);
                        if (markers[1] == 1) {
                            break;
                        }
                    }
                }
                // 有规则则进行处理
                if (routeRule != null) {
                    // 执行
                    RegularHandler reg = handlers.get(routeRule.getHandler());
                    // Built from the path without the fragment, the fragment itself and the full
                    // original string, before the listener sees it.
                    RouteArgument routerArgument = RouteRule.buildArgument(routeRule, path, frag, pathWithFragment);
                    // A null request skips both listener checks. A listener returning true stops
                    // execution and dispatch returns false.
                    if (request == null || !request.dispatchRoute(reg, routerArgument)) {
                        // Runs the fallback handler when the rule's handler is not registered.
                        // execute returns false on an exception after reporting it to the request.
                        result = reg == null ? interceptor.execute(request, routeRule, routerArgument) // 规则没有对应的handler时交给默认handler
                                : reg.execute(request, routeRule, routerArgument);
                    }
                }
                // Returns false for no match, a listener veto or a failed handler. A path vetoed
                // by onPath skips this block and also ends false.
                if (!result)
                    return false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 路径过滤
     *
     * @param path 路由路径
     * @return 路径和#之后的部分
     */
    static String[] splitPath(String path) {
        String[] paths = null;
        if (StringUtils.isNotEmpty(path)) {
            paths = new String[2];
            paths[0] = null;
            paths[1] = null;
            path = path.trim();
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            int frag = path.lastIndexOf('#');
            if (frag > 0) {// 有效#截断,不允许#在首位置开始
                paths[0] = path.substring(0, frag);
                if (paths[0].endsWith("/")) { // 尾部/去除,不允许/结尾
                    paths[0] = paths[0].substring(0, paths[0].length() - 1);
                }
                paths[1] = path.substring(frag + 1);
            } else {// 没有#
                paths[0] = path;
            }
        }
        return paths;
    }

    /**
     * 预留的路径拦截，当前总是返回false
     */
    static boolean shouldIntercept(RouteRequest request, String pathWithFragments) {
        // Always false, so only the request's onPath listener can stop a path before matching.
        boolean should = false;
        return should;
    }
}
