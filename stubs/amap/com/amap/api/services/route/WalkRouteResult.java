/*
 * Stand-in for AMap's com.amap.api.services.route.WalkRouteResult (search SDK). The stand-in RouteSearch
 * plans only ride routes, so this is just the callback's parameter type.
 */
package com.amap.api.services.route;

public class WalkRouteResult extends RouteResult {
}
