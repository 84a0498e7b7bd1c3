/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery (search SDK): a place name and the
 * city it lies in, for the stand-in GeocodeSearch.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
