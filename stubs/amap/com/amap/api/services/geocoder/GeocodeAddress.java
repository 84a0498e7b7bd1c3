/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeAddress (search SDK): one place found by the
 * stand-in GeocodeSearch.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Unlike the SDK's GeocodeAddress, this class carries no adcode, level or township.
 */
public class GeocodeAddress {
    private final LatLonPoint latLonPoint;
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;

    public GeocodeAddress(LatLonPoint latLonPoint, String formatAddress, String province, String city, String district) {
        this.latLonPoint = latLonPoint;
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
