/*
 * Route kinds for table entries; RouteTable registers only ROUTER and JUMPAGE.
 */
package com.garrira.inject;

public enum RouteType {
    ROUTER,
    JUMPAGE,
    CONTROLLER,
    CLASS,
}
