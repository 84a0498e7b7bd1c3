/*
 * Stand-in for AMap's com.amap.api.services.route.RideRouteResult (search SDK): the ride paths
 * answered by the stand-in RouteSearch.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RideRouteResult extends RouteResult {
    private List<RidePath> paths = new ArrayList<>();

    public List<RidePath> getPaths() {
        return paths;
    }

    public void setPaths(List<RidePath> paths) {
        this.paths = paths;
    }
}
