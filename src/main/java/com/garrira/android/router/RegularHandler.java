/*
 * Base for the objects that act on a matched route. Router creates one per registered name,
 * attaches its path patterns and calls execute with the request, the matched rule and the parsed
 * argument. execute builds a target from a copy of the rule's target and falls back to the
 * subclass's createTarget when that copy is empty, then passes it to handle. The request and rule
 * sit in fields only while execute runs, and any exception is reported to the request's
 * interceptor as a failed result.
 */
package com.garrira.android.router;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由规则匹配后的处理基类
 */
public abstract class RegularHandler {
    private String routeName;
    /**
     * Patterns attached to this handler, each held once.
     */
    private List<String> paths = new ArrayList<String>(3);
    private boolean executing;
    private RouteRule rule = null;
    private RouteRequest request = null;

    //=================================================================================
    //  SETTER_PROTECTED
    //=================================================================================
    void setName(String name) {
        this.routeName = name;
    }

    /**
     * 添加一条规则
     */
    public void addPath(String pattern) {
        // A duplicate pattern is ignored, so removePath drops the single copy.
        if (!paths.contains(pattern)) {
            paths.add(pattern);
        }
    }

    /**
     * 删除一条规则
     */
    public void removePath(String pattern) {
        paths.remove(pattern);
    }

    /**
     * 清除所有的规则
     */
    public void clearPaths() {
        paths.clear();
    }

    //=================================================================================
    //  EXECUTOR_PROTECTED
    //=================================================================================
    /**
     * 创建一个默认target，规则中的target为空时使用
     */
    protected abstract RouteTarget createTarget();

    /**
     * 处理路由结果
     */
    protected abstract boolean handle(RouteRequest request, RouteTarget target, RouteArgument argument);

    /**
     * 执行路由处理
     */
    protected final boolean execute(RouteRequest request, RouteRule rule, RouteArgument argument) {
        executing = true;
        boolean result = false;
        RouteTarget target = null;
        try {
            // 记录状态
            this.request = request;
            this.rule = rule;
            // 生成目标
            target = this.rule.copyTarget();
            // 执行
            result = handle(request, target.isEmpty() ? new RouteTarget(createTarget()) : target, argument);
        } catch (Exception e) {
            executing = false;
            e.printStackTrace();
            // 分发结果
            if (request != null) {
                // The failure result has success=false and carries the exception as its extra.
                // result stays false, so execute returns false.
                request.dispatchResult(this, (new RouteInterceptor.RouteResult(argument, false)).setExtra(e));
            }
        }
        // 状态复原
        this.request = null;
        this.rule = null;
        executing = false;
        return result;
    }

    //=================================================================================
    //  PUBLIC_OVERRIDE
    //=================================================================================
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{regular=" + rule + "}";
    }
}
