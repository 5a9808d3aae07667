/*
 * Defines the callbacks through which callers watch routing. A listener is consulted before a path
 * is parsed and again before a matched handler runs, and either call can stop the route by
 * returning true. A result callback is what RegularHandler.execute uses to report failures.
 * RouteResult carries the success flag, the argument and an optional extra, such as an exception.
 */
package com.garrira.android.router;

/**
 * 路由结果的处理接口
 * <p/>
 * 可通过实现这个接口来处理路由状态
 */
public interface RouteInterceptor {
    /**
     * 对路由路径进行拦截
     */
    public static interface RouteListener {
        /**
         * 解析前拦截，返回true时不再继续解析
         */
        public boolean onPath(String path);

        /**
         * 解析成功、交给handler执行前回调，返回true时不再执行
         */
        public boolean onRoute(RegularHandler handler, RouteArgument argument);
    }

    /**
     * 路由处理结果
     */
    public static class RouteResult {
        /**
         * Package-visible fields with no getters, so code outside the package sees them only
         * through toString.
         */
        boolean success;
        RouteArgument argument;
        Object extra;

        public RouteResult(RouteArgument argument, boolean result) {
            this.argument = argument;
            this.success = result;
        }

        /**
         * Returns this, so a result can be built and given its extra in one expression.
         */
        public RouteResult setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "sccess=" + success +
                    ",argument=" + argument +
                    ",extra=" + extra +
                    '}';
        }
    }

    /**
     * 处理回调的统一接口
     */
    public boolean intercept(RegularHandler handler, RouteResult result);
}
